/*
 * Drives the app's tab screen under Robolectric against the server that AppHost runs, checking
 * where each tab, row, grid cell and button sends the user. Most tests build a user with user(),
 * seed that user's collections or cart with post(), open the tab screen through base(), click
 * views and read the Intent the activity started next. Content loaded over the network is awaited
 * through until() and shows(), which poll AppHost.waitFor. The static city and community fields in
 * Contacts are read by the app and set by some tests, so they are reset around every test.
 */
package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brinetro.activity.BaseActivity;
import com.brinetro.activity.WelcomeActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.PopMyOrderDay;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.SharedPreferencesUtil;
import com.brinetro.view.ViewFlow;

/** The tab shell and its first four tabs: home, category, steward and cart. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * View ids that tab() clicks: the five tab buttons and, for BADGE, the cart count TextView
	 * whose text and visibility the cart tests read.
	 */
	private static final int HOME = com.baidu.navisdk.R.string.nsdk_string_rg_space_search_failed;
	private static final int CLASSIFY = com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_dest2_deviate;
	private static final int STEWARD = com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_dest3_deviate;
	private static final int CART = com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_dest4_deviate;
	private static final int ME = com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_too_close;
	private static final int BADGE = com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_dest5_deviate;

	/**
	 * Runs both before and after every test, because Contacts keeps city and community in static
	 * fields that outlive a single activity.
	 */
	@Before
	@After
	public void noCityOrCommunity() throws Exception {
		AppHost.server(); // first: Contacts reads the stand-in's address once
		Contacts.cityName = "";
		Contacts.cityId = "";
		Contacts.communityId = "";
	}

	/**
	 * Walks the launch path from the router through the welcome guides to the tab screen. It then
	 * shows that the steward and cart tabs send a logged-out user to login without switching the
	 * visible tab, and that Back must be pressed twice to leave.
	 */
	@Test
	public void tabShellSwitchesTabsGatesStewardAndCartAndLeavesOnTheSecondBack() throws Exception {
		Activity router = AppHost.open(new Intent().setClassName("com.dravanix.activity", "com.brinetro.activity.FirstStart1Activity"));
		assertTrue(router.isFinishing()); // no action: not started by the launcher
		// getNextStartedActivity answers null when the router queued no start.
		assertNull(next(router));
		Activity welcome = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		assertFalse(welcome.findViewById(R.id.btn_enter).isShown());
		((AdapterView<?>) welcome.findViewById(R.id.guide_gallery)).setSelection(2); // the last guide
		// Lets the gallery's selection callback run before the enter button is checked again.
		AppHost.idle(300);
		assertTrue(welcome.findViewById(R.id.btn_enter).isShown());
		welcome.findViewById(R.id.btn_enter).performClick();
		assertEquals(BaseActivity.class.getName(), next(welcome).getComponent().getClassName());

		Activity a = base();
		// No user is logged in and no cart exists yet, so the badge starts hidden.
		assertEquals(View.GONE, a.findViewById(BADGE).getVisibility());
		tab(a, CLASSIFY);
		assertTrue(AppHost.screenText(a).contains("社区文化"));
		tab(a, STEWARD);
		// Each gated click queues one LoginActivity intent, and next() consumes it so the
		// following check sees only later starts.
		assertEquals("com.brinetro.activity.my.LoginActivity", next(a).getComponent().getClassName());
		tab(a, CART);
		assertEquals("com.brinetro.activity.my.LoginActivity", next(a).getComponent().getClassName());
		// The category text still on screen shows that the gated cart click left the previous tab
		// in place.
		assertTrue(AppHost.screenText(a).contains("社区文化"));
		tab(a, ME);
		assertTrue(AppHost.screenText(a).contains("登录/注册"));
		assertFalse(AppHost.screenText(a).contains("社区文化"));
		tab(a, HOME);
		assertTrue(AppHost.screenText(a).contains("餐饮美食"));

		// The first Back only shows the toast and keeps the activity; the second, sent right
		// after, finishes it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/**
	 * Covers home tab routing for ads, shortcut rows, search and scan, then two city changes that
	 * reload the ads: three by default, two for the first new city and none for the second.
	 */
	@Test
	public void homeTabRoutesItsAdsRowsSearchAndScanAndReloadsAdsForANewCity() throws Exception {
		MyApplication.getInstance().getSharedPreferences().setString("msgnum", "2"); // unread messages
		Activity a = base();
		// The unread-message marker, expected visible once msgnum holds a count.
		assertTrue(a.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_lack_of_some_data).isShown());
		ViewFlow ads = (ViewFlow) a.findViewById(com.baidu.navisdk.R.string.nsdk_string_common_alert_notification);
		// Ads arrive asynchronously from the server, so the count is polled rather than read once.
		until(() -> ads.getViewsCount() == 3);
		// Clicks only the child whose left edge equals the flow's scroll offset, that is, the ad
		// currently in view.
		for (int i = 0; i < ads.getChildCount(); i++) {
			if (ads.getChildAt(i).getLeft() == ads.getScrollX()) {
				ads.getChildAt(i).performClick();
			}
		}
		Intent n = next(a);
		assertEquals("com.brinetro.activity.nearby.ProductActivity", n.getComponent().getClassName());
		assertEquals("S1001", n.getStringExtra("shop_id"));
		// row() looks up the row first because the same cell ids, such as tv_right1 and tv_right2,
		// are reused across rows.
		row(a, R.id.ll_home3, R.id.ll_left);
		assertEquals("S1010", next(a).getStringExtra("shopId"));
		row(a, R.id.ll_home3, R.id.tv_right2);
		assertEquals("com.brinetro.activity.my.LoginActivity", next(a).getComponent().getClassName());
		// Without a community, the notice row lands on the community list with the classify name
		// in param; once communityId is set, the intent carries classifyName instead.
		row(a, R.id.ll_home1, R.id.tv_right1);
		n = next(a);
		assertEquals("com.brinetro.community.CommunityListActivity", n.getComponent().getClassName());
		assertEquals("通告", n.getStringExtra("param"));
		Contacts.communityId = "CM1001";
		row(a, R.id.ll_home1, R.id.tv_right1);
		assertEquals("通告", next(a).getStringExtra("classifyName"));
		row(a, R.id.ll_home2, R.id.tv_right4);
		assertEquals("搬家搬运", ((PopMyOrderDay) next(a).getSerializableExtra("classify")).getName());
		// This cell opens a dialog instead of starting an activity.
		row(a, R.id.ll_home5, R.id.tv_right3);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_start_or_dest_invalid).performClick();
		assertEquals("", next(a).getStringExtra("keyword"));
		a.findViewById(R.id.ll_scan).performClick();
		assertEquals(2, next(a).getIntExtra("isReg", 0));

		// The city button opens the POI picker. The test sets Contacts as the picker would and
		// returns RESULT_CANCELED, which is enough for the home tab to reread the city and reload
		// its ads.
		a.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_close).performClick();
		n = next(a);
		assertEquals("com.brinetro.activity.other.SelectPoiActivity", n.getComponent().getClassName());
		Contacts.cityName = "深圳"; // as the city list sets it
		Contacts.cityId = "440300";
		shadowOf(a).receiveResult(n, Activity.RESULT_CANCELED, null);
		assertTrue(AppHost.screenText(a).contains("深圳"));
		// Two ads for this city, and the shop row now opens this city's shop instead of S1010.
		until(() -> ads.getViewsCount() == 2);
		row(a, R.id.ll_home3, R.id.ll_left);
		assertEquals("S2001", next(a).getStringExtra("shopId"));
		a.findViewById(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_close).performClick();
		Contacts.cityName = "上海"; // a city without ads
		Contacts.cityId = "310100";
		shadowOf(a).receiveResult(next(a), Activity.RESULT_CANCELED, null);
		until(() -> ads.getViewsCount() == 0);
		// Runs the main looper on the test thread with no ads loaded, so an exception from that
		// auto-flow tick fails the test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // past the 4.5 s auto-flow span
	}

	/**
	 * Community cells go to the list, or to the more screen once a community is set. Service cells
	 * carry their classify. Login cells go to login until a user exists, and one cell only shows a
	 * dialog.
	 */
	@Test
	public void categoryGridsOpenTheirScreensBehindTheCommunityAndLoginGates() throws Exception {
		Activity a = base();
		tab(a, CLASSIFY);
		// cell() answers the intent the click started, or null when it started nothing.
		Intent n = cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_data_not_exist, 3);
		assertEquals("com.brinetro.community.CommunityListActivity", n.getComponent().getClassName());
		assertEquals("文化", n.getStringExtra("param"));
		n = cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_data_not_exist, 5);
		// Without a community, this cell passes the screen it leads to in the classname extra.
		assertEquals("com.brinetro.community.CommunityNearbyActivity", n.getStringExtra("classname"));
		Contacts.communityId = "CM1001";
		n = cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_data_not_exist, 3);
		assertEquals("com.brinetro.community.CommunityMoreActivity", n.getComponent().getClassName());
		assertEquals("文化", n.getStringExtra("classifyName"));

		n = cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_alert_notification, 0);
		assertEquals("开锁换锁", ((PopMyOrderDay) n.getSerializableExtra("classify")).getName());
		n = cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_alert_confirm, 2);
		assertEquals("3", n.getStringExtra("type"));
		assertEquals("广州", n.getStringExtra("cityname"));
		n = cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_confirm, 0);
		assertTrue(n.getBooleanExtra("isHealth", false));
		assertEquals("医院", ((PopMyOrderDay) n.getSerializableExtra("classify")).getName());

		assertEquals("com.brinetro.activity.my.LoginActivity",
				cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_network_tip, 1).getComponent().getClassName());
		assertEquals("com.brinetro.activity.my.LoginActivity",
				cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_online_network_error, 2).getComponent().getClassName());
		// Even logged out, this cell starts nothing and shows a dialog instead.
		assertNull(cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_online_network_error, 4));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// After logging in, the same cells open their screens; the ticket cell passes
		// Contacts.AIR_TICKET with userId appended.
		String[] u = user("13966600005");
		n = cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_online_network_error, 2);
		assertEquals(Contacts.AIR_TICKET + "userId=" + u[0], n.getStringExtra("result"));
		n = cell(a, com.baidu.navisdk.R.string.nsdk_string_rp_network_tip, 1);
		assertTrue(n.getBooleanExtra("isSale", false));
	}

	/**
	 * A consultant collected with type 5 before the tab opens is shown with its phone number,
	 * which the call button dials and the booking button passes on as its shop.
	 */
	@Test
	public void stewardTabShowsTheCollectedConsultantAndDialsBooksOrListsThem() throws Exception {
		String[] u = user("13966600001");
		post(Contacts.COLLECT, "userId", u[0], "loginSign", u[1], "type", "5", "itemId", "HC1001");
		Activity a = base();
		tab(a, STEWARD);
		shows(a, "王顾问");
		assertTrue(AppHost.screenText(a).contains("电话：13700000001"));
		a.findViewById(com.baidu.navisdk.R.string.nsdk_string_route_option_anolog_navi).performClick();
		Intent n = next(a);
		assertEquals(Intent.ACTION_DIAL, n.getAction());
		assertEquals("tel:13700000001", n.getDataString());
		a.findViewById(R.id.tv_more_guanjia).performClick();
		assertEquals(3, next(a).getIntExtra("state", 0));
		a.findViewById(R.id.ll_yuyue).performClick();
		n = next(a);
		assertEquals("com.brinetro.activity.house.HouseMyYuyueActivity", n.getComponent().getClassName());
		assertEquals("S1005", n.getStringExtra("shopId"));
	}

	/**
	 * With nothing collected, the tab shows a default consultant whose booking goes through the
	 * community screen. After a type 6 collection and a pause and resume, booking opens a popup of
	 * services.
	 */
	@Test
	public void stewardWithoutConsultantShowsTheDefaultAndAServiceConsultantOffersServices() throws Exception {
		String[] u = user("13966600002");
		// Built here rather than through base() so the controller is kept for the pause and resume
		// below.
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
		Activity a = c.get();
		tab(a, STEWARD);
		shows(a, "小慧");
		assertTrue(AppHost.screenText(a).contains("电话：13800000000"));
		a.findViewById(R.id.ll_yuyue).performClick();
		assertEquals("com.brinetro.community.CommunityActivity", next(a).getStringExtra("classname"));

		post(Contacts.COLLECT, "userId", u[0], "loginSign", u[1], "type", "6", "itemId", "SC1001");
		// Resuming reloads the steward, picking up the collection posted after setup.
		c.pause().resume();
		shows(a, "黄阿姨");
		a.findViewById(R.id.ll_yuyue).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.ll_babysitter).performClick();
		Intent n = next(a);
		assertEquals("com.brinetro.community.CommunityServiceContentBoxActivity", n.getComponent().getClassName());
		assertEquals(0, n.getIntExtra("type", -1));
	}

	/**
	 * Seeds three goods over three shops with 2, 1 and 1 pieces, so the badge reads 4. It then
	 * checks selection against the shop minimum, count changes, checkout and a replaced session.
	 */
	@Test
	public void cartTabTicksChecksTheShopMinimumChangesCountsAndChecksOut() throws Exception {
		String[] u = user("13966600003");
		post(Contacts.CART_ADD, "userId", u[0], "loginSign", u[1], "goods[0].merchandiseId", "G1001", "goods[0].nums", "2",
				"goods[1].merchandiseId", "G1006", "goods[1].nums", "1", "goods[2].merchandiseId", "G1015", "goods[2].nums", "1");
		Activity a = base();
		tab(a, CART);
		shows(a, "日常保洁 2小时");
		assertEquals("4", ((TextView) a.findViewById(BADGE)).getText().toString());
		View water = item(a, 0), apple = item(a, 1);
		assertEquals("￥2.5", ((TextView) water.findViewById(R.id.org_price)).getText().toString());
		assertTrue(water.findViewById(R.id.org_price).isShown());
		assertFalse(item(a, 2).findViewById(R.id.select_item_product).isShown()); // the shop takes no orders
		shop(a, 0).findViewById(R.id.shop_in_btn).performClick();
		assertEquals("S1001", next(a).getStringExtra("shop_id"));

		// Ticking the two waters gives a subtotal of 4.00, which is 16.00 short of a 20.00
		// minimum, so confirming only shows a toast and starts nothing.
		water.findViewById(R.id.select_item_product).performClick();
		assertTrue(AppHost.screenText(a).contains("小计：￥4.00(还差16.00元起送)"));
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals("所选商品价格不能低于起送价", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
		// Unticks the water so it stays out of the next checkout.
		water.findViewById(R.id.select_item_product).performClick();

		// The badge goes from 4 to 5 at once, while the server's count is polled until the second
		// shop's first line reads 2.
		apple.findViewById(R.id.add).performClick();
		assertEquals("5", ((TextView) a.findViewById(BADGE)).getText().toString());
		until(() -> goods(u).getJSONObject(1).getJSONArray("goods").getJSONObject(0).getString("nums").equals("2"));
		// Selecting the whole apple shop gives 2 × 9.90 = 19.80, with no shortfall shown.
		shop(a, 1).findViewById(R.id.select_product).performClick();
		assertTrue(AppHost.screenText(a).contains("小计：￥19.80"));
		a.findViewById(R.id.confirm_btn).performClick();
		Intent n = next(a);
		assertEquals("com.brinetro.activity.nearby.ShoppingConfirmActivity", n.getComponent().getClassName());
		Activity confirm = AppHost.open(n);
		shows(confirm, "应付金额：￥22.8"); // 2 x 9.90 and the shop's 3.00 delivery

		// Going to home and back makes the cart tab reload with the loginSign the app saved before
		// this second login. The app answers with a login prompt and hides r2.
		post(Contacts.LOGIN, "userName", "13966600003", "password", "123456"); // on another phone
		tab(a, HOME);
		tab(a, CART);
		until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.findViewById(R.id.r2).isShown());
	}

	/**
	 * Decrementing an item that is at count 1 asks to delete it: No keeps both shops on the
	 * server, and Yes drops that shop. Edit mode then deletes nothing without a selection and
	 * everything after select-all, leaving the empty view with its link to the shops.
	 */
	@Test
	public void cartDeletesOnlyWhenConfirmedAndAnEmptyCartLinksToTheShops() throws Exception {
		String[] u = user("13966600004");
		post(Contacts.CART_ADD, "userId", u[0], "loginSign", u[1], "goods[0].merchandiseId", "G1001", "goods[0].nums", "150",
				"goods[1].merchandiseId", "G1015", "goods[1].nums", "1");
		Activity a = base();
		tab(a, CART);
		shows(a, "日常保洁 2小时");
		// 150 pieces show as 99+, and still do after the single G1015 piece is removed.
		assertEquals("99+", ((TextView) a.findViewById(BADGE)).getText().toString());

		item(a, 1).findViewById(R.id.dec).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertEquals(2, goods(u).length());
		item(a, 1).findViewById(R.id.dec).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		until(() -> ((ViewGroup) a.findViewById(R.id.shop_layout)).getChildCount() == 1);
		assertEquals(1, goods(u).length());
		assertEquals("99+", ((TextView) a.findViewById(BADGE)).getText().toString());

		a.findViewById(R.id.tv_shopcart_edit).performClick();
		a.findViewById(R.id.del_btn).performClick();
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.all_select).performClick();
		a.findViewById(R.id.del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		until(() -> a.findViewById(R.id.error_layout).isShown());
		assertEquals(0, goods(u).length());
		assertEquals(View.GONE, a.findViewById(BADGE).getVisibility());
		a.findViewById(R.id.shopping_btn).performClick();
		assertEquals("com.brinetro.activity.nearby.HomeActivity", next(a).getComponent().getClassName());
	}

	/**
	 * Once the first shop is deleted in edit mode, the remaining shop moves to index 0, and its
	 * enter button must still open that shop, S1007.
	 */
	@Test
	public void cartShopLeftAfterTheFirstShopIsDeletedStillOpens() throws Exception {
		String[] u = user("13966600006");
		post(Contacts.CART_ADD, "userId", u[0], "loginSign", u[1], "goods[0].merchandiseId", "G1001", "goods[0].nums", "1",
				"goods[1].merchandiseId", "G1015", "goods[1].nums", "1");
		Activity a = base();
		tab(a, CART);
		shows(a, "日常保洁 2小时");
		item(a, 1).findViewById(R.id.dec).performClick();
		ShadowDialog.getLatestDialog().cancel(); // Back: that item stays
		a.findViewById(R.id.tv_shopcart_edit).performClick();
		// Ticks only the first shop's item, so the delete removes that shop alone.
		item(a, 0).findViewById(R.id.select_item_product).performClick();
		a.findViewById(R.id.del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		until(() -> ((ViewGroup) a.findViewById(R.id.shop_layout)).getChildCount() == 1);
		shop(a, 0).findViewById(R.id.shop_in_btn).performClick();
		assertEquals("S1007", next(a).getStringExtra("shopId"));
	}

	// ------------------------------ helpers ------------------------------

	/** The tabs, as the splash screen opens them. */
	private Activity base() throws Exception {
		Activity a = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class));
		// Gives the tab screen's startup loading 300 ms on the looper before tests read it.
		AppHost.idle(300);
		return a;
	}

	private static void tab(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// The idle lets the tab switch and its first loading run before the caller inspects the
		// screen.
		AppHost.idle(300);
	}

	private static Intent next(Activity a) {
		// Pops the oldest start not yet read, or null; each call consumes one intent.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void row(Activity a, int row, int cell) {
		a.findViewById(row).findViewById(cell).performClick();
	}

	/**
	 * Builds a fresh item view from the adapter and reports it clicked with position and id both
	 * pos. This reaches the grid's item listener without needing a laid-out child.
	 */
	private static Intent cell(Activity a, int grid, int pos) {
		GridView g = (GridView) a.findViewById(grid);
		g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
		return next(a);
	}

	private static View shop(Activity a, int i) {
		// i counts shop rows in the order the cart lays them out.
		return ((ViewGroup) a.findViewById(R.id.shop_layout)).getChildAt(i);
	}

	/** The first item of the i-th shop of the cart. */
	private static View item(Activity a, int i) {
		return ((ViewGroup) shop(a, i).findViewById(R.id.product_layout)).getChildAt(0);
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		// Fails the test when AppHost.waitFor gives up before the condition turns true.
		assertTrue(AppHost.waitFor(condition));
	}

	private static void shows(Activity a, String text) throws Exception {
		until(() -> AppHost.screenText(a).contains(text));
	}

	/** Registers this mobile (password 123456) with the stand-in and logs in; answers {userId, loginSign}. */
	private String[] user(String mobile) throws Exception {
		// The validate code comes from AppHost.server().smsCode after the send-code call.
		// AppHost.login then stores userId and loginSign in the preferences read back below.
		post(Contacts.REG_SEND_CODE, "mobile", mobile);
		post(Contacts.REGISTER, "mobile", mobile, "validateCode", AppHost.server().smsCode(mobile), "password",
				MD5Util.createSign("123456"));
		SharedPreferencesUtil prefs = AppHost.login(mobile, "123456");
		return new String[] { prefs.getString("userId"), prefs.getString("loginSign") };
	}

	/** The user's cart by shop, as the stand-in now holds it. */
	private static JSONArray goods(String[] u) throws Exception {
		// Each element is one shop holding a goods array; the tests read its length and each
		// line's nums.
		return post(Contacts.CART_GOODS, "userId", u[0], "loginSign", u[1]).getJSONArray("data");
	}

	/** A form POST to the stand-in, as the app sends its requests. */
	private static JSONObject post(String url, String... kv) throws Exception {
		// kv alternates key and value. Only values are URL-encoded, and an odd count throws when
		// the missing value is read.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes the connection send the form body as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		// For an error status, getInputStream throws an IOException, which fails the calling test.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Collects raw bytes first and decodes the whole body as UTF-8 afterwards, so multi-byte
		// characters are never split.
		for (int n; (n = in.read()) >= 0;) {
			out.write(n);
		}
		in.close();
		// The body must parse as a JSON object; callers read fields such as data from it.
		return new JSONObject(out.toString("UTF-8"));
	}
}
