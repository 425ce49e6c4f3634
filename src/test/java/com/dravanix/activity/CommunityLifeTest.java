/*
 * Runs the app's community and life-service screens end to end under Robolectric. Each test starts
 * from the home tab or opens a screen directly through AppHost, clicks views, and then checks
 * screen text, toasts, started intents or dialogs. Every test first calls home(), centre() or
 * AppHost.server(), so the server is in place before any request. The helpers share one pattern:
 * next() opens whatever an activity last started, and await() and toast() poll through
 * AppHost.waitFor. user() registers a fresh mobile by posting straight to the server and then logs
 * in through the app. Contacts.communityId is static shared state, so it is cleared before each
 * community tile is clicked.
 */
package com.dravanix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.brinetro.activity.BaseActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.MyAddressActivity;
import com.brinetro.activity.other.WebBusinessActivity;
import com.brinetro.community.*;
import com.brinetro.dialog.NotFindDialog;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.lifeservice.*;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.SharedPreferencesUtil;
import com.brinetro.view.ViewFlow;

/** The community and life-service jobs, from the home tab's tiles against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CommunityLifeTest {

	/**
	 * Picks a community from the list, checks both sort orders and the letter sidebar, then
	 * follows the chosen community into its home page.
	 */
	@Test
	public void homeTileChoosesACommunitySortedByDistanceOrNameAndOpensItsHome() throws Exception {
		Activity home = home();
		SharedPreferencesUtil prefs = user();
		// With no community id, the tile opens CommunityListActivity rather than a remembered
		// community, which the next assertion relies on.
		Contacts.communityId = "";
		home.findViewById(R.id.ll_home1).findViewById(R.id.ll_left).performClick();
		Activity list = next(home);
		assertEquals(CommunityListActivity.class, list.getClass());
		await(list, "东山社区");
		// assertOrder compares first occurrences in the flattened screen text, so this checks row
		// order and not just presence.
		assertOrder(AppHost.screenText(list), "天河北花园社区", "珠江新城社区", "东山社区"); // nearest first
		list.findViewById(R.id.rb_name).performClick();
		AppHost.idle(100);
		assertOrder(AppHost.screenText(list), "天河北花园社区", "东山社区", "珠江新城社区"); // ↑, D, Z
		View bar = list.findViewById(R.id.sidebar);
		bar.layout(0, 0, 20, 280); // 28 letters, 10 px each: "Z" at 265
		// A down event at x 5, y 265 lands on the last letter band of the 280 px bar laid out
		// above; the list should then select the first row of that section.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 265, 0));
		ListView lv = rows(list, R.id.pull_community);
		AppHost.idle(100);
		assertEquals(3, lv.getSelectedItemPosition());

		tap(lv, "珠江新城社区");
		// The tap sets the static id at once, while the footprint is recorded on the server
		// asynchronously, so it is polled with the logged-in user's userId and loginSign.
		assertEquals("CM1002", Contacts.communityId);
		assertTrue(AppHost.waitFor(() -> "珠江新城社区".equals(post(Contacts.COMMUNITY_FOOTPRINT_HIS, "userId",
				prefs.getString("userId"), "loginSign", prefs.getString("loginSign")).optString("communityName"))));
		Activity c = next(list);
		assertEquals(CommunityActivity.class, c.getClass());
		await(c, "珠江新城社区", "社区服务热线：020-87651002", "邻里社区服务中心", "珠江新城图书馆", "珠江物业服务有限公司", "通告", "活动",
				"珠江新城社区消防演练通知");
		// Waits until the ViewFlow holds exactly two ad views.
		ads(c, R.string.nsdk_string_common_alert_notification, 2); // adPage "07"
		GridView orgs = (GridView) c.findViewById(R.string.nsdk_string_od_network_unconnected);
		orgs.performItemClick(null, 0, 0);
		assertEquals("OG1005", shadowOf(c).getNextStartedActivity().getStringExtra("orgId"));
		orgs.performItemClick(null, 3, 3); // a blank cell: 珠江新城 has one organisation
		// getNextStartedActivity consumes each intent, so the earlier organisation intent cannot
		// satisfy this null check.
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void infoTilesOpenTheCategoryListsAnArticleAndAnEvent() throws Exception {
		Activity home = home();
		// choose() clears the community id, clicks the tile, taps the named community and opens
		// what that starts.
		Activity more = choose(home, R.id.tv_right3, "天河北花园社区"); // 活动
		assertEquals(CommunityMoreActivity.class, more.getClass());
		await(more, "亲子运动会报名", "重阳节敬老活动");
		tap(rows(more, R.string.nsdk_string_od_province_and_city), "重阳节敬老活动");
		// The intent is only inspected, not opened, so the event detail screen never runs here.
		Intent ev = shadowOf(more).getNextStartedActivity();
		assertEquals(CommunityActivityDetailActivity.class.getName(), ev.getComponent().getClassName());
		assertEquals("IN1006", ev.getStringExtra("informationId"));

		// Switching the category tab reloads the list; the following assertion shows that the
		// previous category's rows are replaced, not appended.
		tap((AdapterView<?>) more.findViewById(R.string.nsdk_string_od_pause_all), "通告");
		await(more, "电梯年检通告");
		assertFalse(AppHost.screenText(more).contains("重阳节敬老活动"));
		tap(rows(more, R.string.nsdk_string_od_province_and_city), "电梯年检通告");
		Activity art = next(more);
		assertEquals(CommunityDetailActivity.class, art.getClass());
		await(art, "电梯年检通告", "来源：社区居委会", "2015-09-20 10:00");
	}

	@Test
	public void eventSignUpNeedsLoginThenCountsOnceAndStays() throws Exception {
		AppHost.server();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommunityActivityDetailActivity.class)
				.putExtra("informationId", "IN1005").putExtra("title", "活动");
		// Both instances load before anyone logs in, so twin keeps the pre-sign-up state that the
		// server later refuses.
		Activity ev = AppHost.open(i), twin = AppHost.open(i);
		await(ev, "亲子运动会报名", "已报名12人", "我要参加");
		// No user is logged in yet, so joining sends the user to the login screen instead.
		ev.findViewById(R.id.btn_activityjoin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(ev).getNextStartedActivity().getComponent().getClassName());

		// user() logs in through the app, and the same open screen picks up the login on its next
		// click.
		user();
		ev.findViewById(R.id.btn_activityjoin).performClick();
		await(ev, "已参加", "已报名13人");
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		twin.findViewById(R.id.btn_activityjoin).performClick(); // opened before the sign-up: the stand-in refuses
		await(twin, "我要参加");
		toast("您已报名");
		// A freshly opened instance reloads from the server: still 13 after the twin's refused
		// attempt, so the sign-up counted once.
		await(AppHost.open(i), "已参加", "已报名13人");
		// putExtra changes i itself, so from here on i carries IN1010.
		Activity over = AppHost.open(i.putExtra("informationId", "IN1010"));
		await(over, "中秋游园会", "已过期");
		assertFalse(over.findViewById(R.id.btn_activityjoin).isClickable());
	}

	@Test
	public void nearbyOrganisationsAndThePropertyCompany() throws Exception {
		Activity home = home();
		Activity near = choose(home, R.id.tv_right4, "天河北花园社区"); // 周边
		await(near, "天河北派出所", "天河北邮政所");
		View pull = near.findViewById(R.string.nsdk_string_dl_update_all);
		// Down, move and up at rising y with zero times act as a drag well past the header height,
		// which triggers a reload.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0)); // a pull down
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 900, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 1800, 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the reload runs behind the loading bar
		await(near, "天河北派出所", "天河北邮政所");
		tap(rows(near, R.string.nsdk_string_dl_update_all), "天河北派出所");
		Activity org = next(near);
		await(org, "天河北派出所", "分类：派出所", "辖区治安服务。");
		org.findViewById(R.string.nsdk_string_dl_state_paused).performClick();
		// The call button starts a dial intent whose data is the tel: URI of the organisation's
		// number.
		assertEquals("tel:020-38883333", shadowOf(org).getNextStartedActivity().getDataString());
		org.findViewById(R.string.nsdk_string_dl_tip_pc).performClick();
		// The web page extra is built from Contacts.IP1 plus the organisation's detail path.
		assertEquals(Contacts.IP1 + "detail/orgs/OG1003.html", shadowOf(org).getNextStartedActivity().getStringExtra("result"));

		home.findViewById(R.id.ll_home1).findViewById(R.id.tv_right2).performClick(); // 物业: the community is known now
		Activity pro = next(home);
		await(pro, "天河北物业管理有限公司", "广州市天河区天河北路300号物业管理处");
		pro.findViewById(R.id.ll_wuye_call).performClick();
		assertEquals("tel:020-87661001", shadowOf(pro).getNextStartedActivity().getDataString());
		Activity list = AppHost.open(new Intent(home, CommunityTenementActivity.class)); // nothing starts it
		tap((AdapterView<?>) list.findViewById(R.string.nsdk_string_rg_menu_its_switch), "万科物业公司");
		assertEquals(CommunityTenementDetailActivity.class, next(list).getClass());
	}

	@Test
	public void serviceCentresAdvisorsAndFollowing() throws Exception {
		Activity home = home();
		Activity c = choose(home, R.id.ll_left, "天河北花园社区");
		await(c, "邻里社区服务中心");
		// The click is on the centre section's more link, so the next started activity is the full
		// centre list.
		c.findViewById(R.string.nsdk_string_od_download_finish).performClick(); // more centres
		Activity centres = next(c);
		await(centres, "邻里社区服务中心", "康宁健康服务中心");
		tap(rows(centres, R.id.pull_community), "康宁健康服务中心");
		Activity centre = next(centres);
		await(centre, "康宁健康服务中心", "周护士");
		// Following needs a login: logged out, the button starts LoginActivity.
		centre.findViewById(R.string.nsdk_string_dl_newver_dlg_btn_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		user();
		centre.findViewById(R.string.nsdk_string_dl_newver_dlg_btn_confirm).performClick();
		toast("关注成功");

		ListView advisors = (ListView) centre.findViewById(R.id.pull_list);
		// Advisor rows are built through the adapter, and a view inside the row is clicked, not
		// the row itself.
		advisors.getAdapter().getView(0, null, advisors).findViewById(R.string.nsdk_string_navi_calc_mod_format).performClick();
		Activity con = next(centre);
		assertEquals(ConmunityConDetailActivity.class, con.getClass());
		await(con, "周护士", "健康管理师。");
		con.findViewById(R.string.nsdk_string_navi_calc_mod_format).performClick(); // the gallery
		assertEquals(View.GONE, con.findViewById(R.string.nsdk_string_navi_destination_desc_format).getVisibility());
		con.findViewById(R.string.nsdk_string_route_option_anolog_navi).performClick();
		assertEquals("tel:13700000013", shadowOf(con).getNextStartedActivity().getDataString());
		// Following toggles: the first click follows, the second unfollows, each with its own
		// toast.
		con.findViewById(R.string.nsdk_string_navi_destination_desc_format_night).performClick();
		toast("关注成功");
		con.findViewById(R.string.nsdk_string_navi_destination_desc_format_night).performClick();
		toast("取消关注");

		ads(AppHost.open(new Intent(c, CommunityServiceCenter.class)), R.id.vf_advert, 2); // nothing starts it
	}

	@Test
	public void centreBooksANannyThroughItsServicePopup() throws Exception {
		// centre() leaves a user logged in, so booking goes past the login gate.
		Activity centre = centre();
		centre.findViewById(R.id.ll_yuyue).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.ll_babysitter).performClick();
		Activity box = next(centre);
		assertEquals(CommunityServiceContentBoxActivity.class, box.getClass());
		await(box, "保姆");
		// Each submit stops at the first failing check, in order: price missing, start above end,
		// phone empty, phone malformed.
		submit(box, "请输入价格预期");
		type(box, R.id.et_babysitter_price1, "5000");
		type(box, R.id.et_babysitter_price2, "3000");
		submit(box, "开始价格不能超过结束价格");
		type(box, R.id.et_babysitter_price1, "2000");
		submit(box, "手机号码不能为空");
		type(box, R.id.et_phoneNum, "123");
		submit(box, "无效手机号码");
		type(box, R.id.et_name, "张三");
		box.findViewById(R.id.tv_address).performClick();
		// The address picker's result fills the form; the phone field takes the phone extra,
		// replacing the malformed 123 typed above.
		shadowOf(box).receiveResult(shadowOf(box).getNextStartedActivity(), MyAddressActivity.RESULT_CODE,
				new Intent().putExtra("name", "李四").putExtra("phone", "13912345678").putExtra("addressStr", "天河北路300号"));
		assertEquals("13912345678", ((TextView) box.findViewById(R.id.et_phoneNum)).getText().toString());
		box.findViewById(R.id.btn_submit).performClick();
		toast("预约成功");
		// A successful booking finishes the form screen.
		assertTrue(box.isFinishing());
	}

	@Test
	public void centreOrdersACleaningThatTheBillingStandInLeavesUnpaid() throws Exception {
		Activity centre = centre();
		centre.findViewById(R.id.ll_order).performClick();
		Activity yd = next(centre);
		assertEquals(CommunityServiceYudingActivity.class, yd.getClass());
		yd.findViewById(R.id.tv_address).performClick();
		shadowOf(yd).receiveResult(shadowOf(yd).getNextStartedActivity(), MyAddressActivity.RESULT_CODE,
				new Intent().putExtra("name", "李四").putExtra("phone", "13912345678").putExtra("addressStr", "天河北路300号"));
		// The address is set, so the first failing check is the duration.
		submit(yd, "请选择服务时长");
		((ViewGroup) yd.findViewById(R.id.lv_service_duration)).getChildAt(1).performClick(); // 3小时(75元)
		AppHost.idle(100);
		assertEquals("￥75", ((TextView) yd.findViewById(R.id.tv_cost)).getText().toString());
		submit(yd, "请选择服务时间");
		yd.findViewById(R.id.tv_service_time).performClick();
		// The time picker result is shown as typed: month extra 5 appears as 05, so month is not
		// zero-based here.
		shadowOf(yd).receiveResult(shadowOf(yd).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("year", 2030).putExtra("month", 5).putExtra("day", 1).putExtra("hour", 10));
		assertEquals("2030-05-01 10点", ((TextView) yd.findViewById(R.id.tv_service_time)).getText().toString());
		yd.findViewById(R.id.btn_submit).performClick();
		payDialog().findViewById(R.id.ll_pay2).performClick(); // Alipay
		// The server answers the payment request as unpaid, so the screen shows the failure toast.
		toast("支付失败");
	}

	@Test
	public void lifeServiceHubShowsItsAdsAndEntries() throws Exception {
		Activity home = home();
		home.findViewById(R.id.ll_home5).findViewById(R.id.ll_left).performClick(); // 便民
		Activity hub = next(home);
		assertEquals(LifeServiceActivity.class, hub.getClass());
		await(hub, "手机充值", "租车");
		// The hub's list adapter holds three rows.
		assertEquals(3, ((ListView) hub.findViewById(R.id.lv_service)).getAdapter().getCount()); // first 3 of fixedOne
		GridView grid = (GridView) hub.findViewById(R.id.gv_home_service);
		grid.performItemClick(null, 0, 0); // 线上保险: not open yet
		assertTrue(ShadowDialog.getLatestDialog() instanceof NotFindDialog);
		// The second cell needs a login, so while logged out it starts LoginActivity.
		grid.performItemClick(null, 1, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		SharedPreferencesUtil prefs = user();
		grid.performItemClick(null, 3, 3); // 酒店
		Intent web = shadowOf(hub).getNextStartedActivity();
		// The hotel URL is Contacts.HOTEL followed by userId= and the logged-in user's id from
		// prefs.
		assertEquals(Contacts.HOTEL + "userId=" + prefs.getString("userId"), web.getStringExtra("result"));
		assertTrue(AppHost.screenText(AppHost.open(web)).contains("酒店预订"));
	}

	@Test
	public void phoneTopUpFromTypedOrPickedNumberToTheBillingStandIn() throws Exception {
		Activity home = home();
		user();
		home.findViewById(R.id.ll_home5).findViewById(R.id.tv_right1).performClick(); // 手机充值
		Activity pr = next(home);
		assertEquals(PhoneRechargeActivity.class, pr.getClass());
		EditText ed = (EditText) pr.findViewById(R.id.phone_ed);
		// Appending one character at a time lets the field's text watcher regroup as it goes,
		// giving 3-4-4 spacing: 13812345678 becomes 138 1234 5678.
		for (char ch : "13812345678".toCharArray()) {
			ed.append(String.valueOf(ch));
		}
		assertEquals("138 1234 5678", ed.getText().toString());
		// The number's region and carrier come back from the server, together with the price of
		// the default amount.
		await(pr, "广东广州  中国移动", "售价:49.75元");
		pr.findViewById(R.id.btn_100).performClick();
		await(pr, "售价:99.50元");
		pr.findViewById(R.id.recharge_btn).performClick();
		payDialog().findViewById(R.id.ll_pay3).performClick(); // WeChat: no client here
		toast("您的手机未安装微信或微信版本过低");

		// Registers Phones under the contacts authority so the picked URI below resolves to its
		// single row.
		Robolectric.setupContentProvider(Phones.class, "com.android.contacts");
		pr.findViewById(R.id.contact_btn).performClick();
		shadowOf(pr).receiveResult(shadowOf(pr).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
		// The provider's row reads 139 1234 5678 and the field shows it without spaces.
		assertEquals("13912345678", ed.getText().toString());
		await(pr, "广东广州  中国移动");
		ed.setText("12345678901");
		// Eleven digits in the wrong form fail the local check right away, before any request.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		ed.setText("15012345678"); // the right form, but no carrier segment at the stand-in
		toast("暂不支持该号码充值");
	}

	@Test
	public void topUpConfirmationOrdersOnceAndGoesToUnionPay() throws Exception {
		AppHost.server();
		user();
		Activity info = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), PhoneRechargeInfoActivity.class)
				.putExtra("phone_num", "13812345678").putExtra("info", "广东广州 中国移动").putExtra("price_num", "50元")
				.putExtra("price", 49.75).putExtra("merchandiseId", "PC50")); // nothing starts it: the extras its code reads
		await(info, "49.75元", "13812345678", "50元");
		// The order button creates the order and then opens the payment chooser.
		info.findViewById(R.string.nsdk_string_route_plan_node_my_pos).performClick();
		payDialog().findViewById(R.id.ll_pay1).performClick(); // UnionPay
		// peek leaves the intent in place; the get on the next line then consumes it.
		assertTrue(AppHost.waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != null));
		Intent up = shadowOf(info).getNextStartedActivityForResult().intent;
		Activity pay = AppHost.open(up);
		// The payment screen's own result code and intent are fed back to info, as if the user had
		// returned from it.
		shadowOf(info).receiveResult(up, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertFalse(info.isFinishing()); // "cancel": still unpaid
		info.findViewById(R.string.nsdk_string_route_plan_node_my_pos).performClick();
		// A second order attempt on the same screen is refused with a toast, so the order is
		// created only once.
		assertEquals("您已经下过单，请返回“我的订单”继续支付！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void valueAddedServicesOpenTheirPagesAndStaticScreensClose() throws Exception {
		AppHost.server();
		Activity va = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ValueAddedServiceActivity.class));
		va.findViewById(R.id.insurance_layout).performClick();
		// Insurance is not available, so it shows a toast and starts nothing.
		assertEquals("本地业务未开通", ShadowToast.getTextOfLatestToast());
		va.findViewById(R.id.game_recharge_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(va).getNextStartedActivity().getComponent().getClassName());
		// user() both logs in and returns prefs, whose mobile goes into the payment URL.
		String mobile = user().getString("mobile");
		va.findViewById(R.id.payment_l).performClick();
		Intent web = shadowOf(va).getNextStartedActivity();
		assertEquals(Contacts.IP_ADDRESS + "api/app/allPeoPay/all_people_pay.jsp?mobile=" + mobile, web.getStringExtra("url"));
		assertEquals(WebBusinessActivity.class, AppHost.open(web).getClass());

		// Each listed screen must finish when the clicked view is pressed; the class name labels
		// the assertion that fails.
		for (Class<?> c : new Class<?>[] { CommunityNoticeActivity.class, CreditCardActivity.class, GameRechargeActivity.class,
				MovieActivity.class, UtilityBillsActivity.class }) {
			Activity a = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), c));
			a.findViewById(R.string.nsdk_string_rg_no_gps).performClick();
			assertTrue(c.getName(), a.isFinishing());
		}
	}

	// ---------------------------------------------------------------- helpers

	/** From the home tab: a community tile with no community yet opens the picker; picks name there and opens what it starts. */
	private static Activity choose(Activity home, int tile, String name) throws Exception {
		// Without this the tile could skip the picker and go straight to a remembered community.
		Contacts.communityId = "";
		home.findViewById(R.id.ll_home1).findViewById(tile).performClick();
		Activity list = next(home);
		await(list, name);
		tap(rows(list, R.id.pull_community), name);
		return next(list);
	}

	/** A new user registered with the stand-in, logged in through the app; the app's prefs. */
	private static SharedPreferencesUtil user() throws Exception {
		// An 11-digit mobile: 157 plus a zero-padded 8-digit random number; e.g. 0.01234567 times
		// 1e8 gives 1234567, padded to 01234567, giving 15701234567.
		String m = "157" + String.format("%08d", (int) (Math.random() * 1e8));
		post(Contacts.REG_SEND_CODE, "mobile", m);
		// Registers with the code the server texted for m and the password signed by MD5Util, then
		// logs in through the app with the plain password.
		post(Contacts.REGISTER, "mobile", m, "validateCode", AppHost.server().smsCode(m), "password", MD5Util.createSign("123456"));
		return AppHost.login(m, "123456");
	}

	/** A service centre's page, logged in, as HouseKeepingMerchantActivity opens it (extra shopId). */
	private static Activity centre() throws Exception {
		// home() brings up the server and the app before user() registers and logs in.
		home();
		user();
		Activity c = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), CommunityServiceCenterDetailActivity.class)
				.putExtra("shopId", "S1007"));
		await(c, "邻里社区服务中心");
		return c;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the form's submit button and expects the check's message. */
	private static void submit(Activity a, String message) {
		// Only the latest toast is compared, so the validation toast must be shown synchronously
		// on the click.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** The contacts app's phone data: one number, as a picked row. */
	public static class Phones extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * The single column data1 holds the number spaced as a contacts app might store it.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "data1" });
			c.addRow(new Object[] { "139 1234 5678" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Waits for the payment chooser that an order opens. */
	private static Dialog payDialog() throws Exception {
		// Polls until the latest dialog is a SelectPayDialog and is showing, since the order
		// request completes asynchronously.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectPayDialog && ShadowDialog.getLatestDialog().isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the ViewFlow shows n ads. */
	private static void ads(Activity a, int id, final int n) throws Exception {
		final ViewFlow f = (ViewFlow) a.findViewById(id);
		// Polls until the ViewFlow holds exactly n views; a different final count times out.
		assertTrue(AppHost.waitFor(() -> f.getViewsCount() == n));
	}

	/** Waits for the toast text, then forgets the toasts shown. */
	private static void toast(final String text) throws Exception {
		// The poll's result is ignored; the assertion that follows reports a mismatch with the
		// actual text.
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		// Clearing the shown toasts keeps a later toast() from matching the text of this one.
		ShadowToast.reset();
	}

	/** The launcher followed to the tabs (the welcome screen shows on the first run only). */
	private static Activity home() throws Exception {
		// The first launch may stop at the welcome screen; launching again then reaches the tabs.
		AppHost.server();
		Activity a = AppHost.follow(AppHost.launcherIntent());
		if (!(a instanceof BaseActivity)) {
			a = AppHost.follow(AppHost.launcherIntent());
		}
		assertEquals(BaseActivity.class, a.getClass());
		return a;
	}

	/** Opens the activity that a started last. */
	private static Activity next(Activity a) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call returns the one started
		// after it, or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return AppHost.open(i);
	}

	/**
	 * Polls until every text appears on the screen; on failure the message carries the screen text
	 * and the latest toast.
	 */
	private static void await(final Activity a, final String... texts) throws Exception {
		boolean ok = AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = AppHost.screenText(a);
				for (String s : texts) {
					if (!t.contains(s)) {
						return false;
					}
				}
				return true;
			}
		});
		assertTrue(AppHost.screenText(a) + "\ntoast: " + ShadowToast.getTextOfLatestToast(), ok);
	}

	/**
	 * For A, B, C it checks that A's first index is below B's and B's below C's.
	 */
	private static void assertOrder(String text, String... parts) {
		for (int i = 1; i < parts.length; i++) {
			assertTrue(text, text.indexOf(parts[i - 1]) < text.indexOf(parts[i]));
		}
	}

	private static ListView rows(Activity a, int pullId) {
		// The list rows sit in the refreshable inner ListView, not in the pull-to-refresh wrapper.
		return ((PullToRefreshListView) a.findViewById(pullId)).getRefreshableView();
	}

	/** Clicks the row of the list that shows text. */
	private static void tap(AdapterView<?> l, String text) {
		// Builds each row with getView and clicks the first whose collected text contains the
		// wanted text; fails when no row matches.
		Adapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, l);
			if (text(v).contains(text)) {
				l.performItemClick(v, i, i);
				return;
			}
		}
		fail("no row " + text);
	}

	/**
	 * Depth-first, appending each TextView's text followed by a newline; views that are neither
	 * contribute nothing.
	 */
	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** A form POST to the backend stand-in, as the app sends it; answers the JSON reply. */
	private static JSONObject post(String url, String... kv) throws Exception {
		// kv alternates keys and values; values are URL-encoded as UTF-8, while keys are sent as
		// given.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		// The \A delimiter makes the Scanner return the whole response body as one token, which is
		// parsed as JSON.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
