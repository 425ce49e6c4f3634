/*
 * Robolectric tests that drive the app's screens against an in-process BackendServer reached
 * through AppHost. They cover search, nearby shops, place and city choice, web pages and their
 * script bridge, push messages, the session watchdog and version updates. Each test opens
 * activities, clicks views, and follows the intents the shadows record through next(). It waits
 * with waitFor for asynchronous answers, then checks screens, toasts, Contacts fields, preferences
 * and the server's JSON data, which db() reads by reflection. keepPlace and restorePlace bracket
 * every test so the static place fields in Contacts do not leak between tests.
 */
package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dravanix.activity.AppHost.idle;
import static com.dravanix.activity.AppHost.open;
import static com.dravanix.activity.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinetro.activity.CitylistActivity;
import com.brinetro.activity.LoginAgainActivity;
import com.brinetro.activity.NearbyActivity;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.activity.my.SignSharkActivity;
import com.brinetro.activity.nearby.LiveServiceActivity;
import com.brinetro.activity.other.NearbySelectMapActivity;
import com.brinetro.activity.my.AboutActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.MyMsgActivity;
import com.brinetro.activity.nearby.PayDeskActivity;
import com.brinetro.activity.nearby.ProductActivity;
import com.brinetro.activity.other.WebBusinessActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Nearby;
import com.brinetro.bean.Product;
import com.brinetro.bean.SearchHistory;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.dialog.VersionDialog;
import com.brinetro.lifeservice.ValueAddedServiceActivity;
import com.brinetro.service.MyPushService;
import com.brinetro.service.UpdateVersionService;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.SharedPreferencesUtil;
import com.quadefen.receiver.MessageReceiver;
import com.quadefen.receiver.MyPushMessageReceiver;
import com.unionpay.UPPayAssistEx;

import server.BackendServer;

/** Search, nearby shops, place and city, web pages, push and session, update. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaceWebPushTest {
	/**
	 * Contacts' five place strings, in the index order restorePlace reads them back; point holds
	 * lat then lon.
	 */
	private String[] place;
	private double[] point;

	/** Contacts, the app's static state, lives for the JVM: each test leaves it as it was. */
	@Before
	public void keepPlace() throws Exception {
		AppHost.server(); // before Contacts reads the stand-in's address
		// Strings are immutable, so a test reassigning Contacts fields cannot alter this snapshot.
		place = new String[] { Contacts.cityName, Contacts.cityId, Contacts.address, Contacts.street, Contacts.communityId };
		point = new double[] { Contacts.lat, Contacts.lon };
	}

	@After
	public void restorePlace() {
		// Indices must match keepPlace's arrays: 0 cityName, 1 cityId, 2 address, 3 street, 4
		// communityId; point[0] lat, point[1] lon.
		Contacts.cityName = place[0];
		Contacts.cityId = place[1];
		Contacts.address = place[2];
		Contacts.street = place[3];
		Contacts.communityId = place[4];
		Contacts.lat = point[0];
		Contacts.lon = point[1];
	}

	// 6. search

	@Test
	public void searchFindsShopsNearestFirstThenGoodsAndKeepsHistory() throws Exception {
		Activity home = home();
		home.findViewById(R.string.nsdk_string_rp_start_or_dest_invalid).performClick();
		// The click on home queues an intent for SearchAllActivity, which open() then launches.
		SearchAllActivity s = (SearchAllActivity) open(next(home));
		ListView shops = list(s, R.string.nsdk_string_rp_toast_fail_low_version);
		// With an empty box the search button only toasts; no list is loaded.
		s.findViewById(R.string.nsdk_string_rp_toast_network_unconnected).performClick(); // nothing typed
		assertEquals("请输入搜索的内容", toast());
		// 便利店 S1003 (2.9 km) comes before 总店 S1010 (1.5 km) in the data: sorted by distance
		search(s, "店", shops, "S1010");
		// The search helper already checked position 1 (S1010); position 2 confirms the farther
		// shop follows it.
		assertEquals("S1003", id(shops.getAdapter().getItem(2)));
		// A null view is enough for performItemClick; position 1 opens S1010 with its id in the
		// shop_id extra.
		shops.performItemClick(null, 1, 0);
		Intent shop = next(s);
		starts(ProductActivity.class, shop);
		assertEquals("S1010", shop.getStringExtra("shop_id"));

		// goods: picking 商品 in the type popup searches the box's text again
		s.findViewById(R.string.nsdk_string_rp_on2off_network_error).performClick();
		// The type popup is read back as the latest PopupWindow the application shadow recorded.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		ListView types = (ListView) pop.getContentView().findViewById(R.id.list);
		types.performItemClick(null, 1, 0);
		ListView goods = list(s, R.string.nsdk_string_rp_toast_fail_no_start);
		// Changing the type reruns the box's current text against goods, so G1013 appears without
		// typing anything.
		assertTrue(waitFor(() -> goods.isShown() && "G1013".equals(id(goods.getAdapter().getItem(1)))));
		search(s, "苹果", goods, "G1006");

		// history: clearing the box shows the last searches, newest first
		box(s).setText("");
		ListView history = (ListView) s.findViewById(R.string.nsdk_string_rp_toast_route_node_not_complete);
		assertTrue(s.findViewById(R.string.nsdk_string_rp_toast_offline_avoid_tafficjam_error).isShown());
		// Newest first: the goods search sits at 0 and the earlier shop search at 1, which keeps
		// its type name.
		assertEquals("苹果", ((SearchHistory) history.getItemAtPosition(0)).getSearchText());
		assertEquals("商家", ((SearchHistory) history.getItemAtPosition(1)).getTypeName());
		// Replaying a history row restores both its text and its type, so the shop list comes back
		// with its three rows.
		history.performItemClick(null, 1, 0);
		assertTrue(waitFor(() -> shops.isShown() && shops.getAdapter().getCount() == 3));
		assertEquals("店", box(s).getText().toString());
		// delete one, then clear all
		box(s).setText("");
		// The row view is built straight from the adapter, so its delete button can be clicked
		// without a layout pass; two entries drop to one.
		history.getAdapter().getView(0, null, history).findViewById(R.id.dec).performClick();
		assertEquals(1, history.getAdapter().getCount());
		// Clearing all leaves nothing to show, so the history list hides.
		s.findViewById(R.string.nsdk_string_rp_toast_set_end_failed).performClick();
		assertFalse(history.isShown());
	}

	@Test
	public void searchAddsCheckedGoodsToTheCartAfterLogin() throws Exception {
		// The keyword and type_id extras prefill the box and the type, so search() is called with
		// null and just taps search.
		SearchAllActivity s = (SearchAllActivity) open(new Intent(app(), SearchAllActivity.class)
				.putExtra("keyword", "香蕉").putExtra("type_id", "0"));
		ListView goods = list(s, R.string.nsdk_string_rp_toast_fail_no_start);
		search(s, null, goods, "G1007");
		View row = goods.getAdapter().getView(1, null, goods);
		row.findViewById(R.id.add).performClick();
		row.findViewById(R.id.add).performClick();
		// Two taps on add give a count of 2 and a total of 9.0, which means 4.5 per item for
		// G1007.
		assertEquals("2", text(s, R.string.nsdk_string_rp_toast_fail_wrong_coord));
		assertEquals("￥9.0", text(s, R.string.nsdk_string_rp_toast_fail_calc_fail));
		View add = s.findViewById(R.string.nsdk_string_rp_toast_fail_calc_cancel);
		// Without a login, adding to the cart starts LoginActivity instead of posting.
		add.performClick();
		starts(LoginActivity.class, next(s));
		String uid = newUser();
		add.performClick();
		assertTrue(waitFor(() -> "加入成功".equals(toast())));
		// Only the server's cart row for this user counts, and it must hold both taps.
		assertEquals(2, row(db().getJSONArray("carts"), "userId", uid).getInt("nums"));
	}

	// 7. nearby shops

	@Test
	public void nearbyShopsOpenByTemplateSortFilterMapAndPickedPlace() throws Exception {
		home(); // the tabs take the first fix
		Activity sign = open(new Intent(app(), SignSharkActivity.class));
		sign.findViewById(R.id.go_shop).performClick();
		// The sign screen's go_shop button queues the intent for NearbyActivity.
		NearbyActivity n = (NearbyActivity) open(next(sign));
		ListView shops = (ListView) n.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		// Shops load asynchronously, so the wait also needs the list to be shown before rows are
		// clicked.
		assertTrue(waitFor(() -> row(shops, "S1007") >= 0 && shops.isShown()));
		// a shop opens by its template: "00" the goods page, "02" the service hall
		shops.performItemClick(null, row(shops, "S1003"), 0);
		Intent i = next(n);
		starts(ProductActivity.class, i);
		assertEquals("S1003", i.getStringExtra("shop_id"));
		assertEquals("1", i.getStringExtra("buy"));
		shops.performItemClick(null, row(shops, "S1007"), 0);
		i = next(n);
		starts(LiveServiceActivity.class, i);
		assertEquals("S1007", i.getStringExtra("shopId"));

		// sort 离我最近, then category 日用百货 / 超市
		n.findViewById(R.id.sort_layout).performClick();
		// Sort position 1 must give nondecreasing distances over the first three rows.
		menu(n, R.id.sort_list).performItemClick(null, 1, 0);
		assertTrue(waitFor(() -> shops.getAdapter().getCount() > 2 && near(shops, 0) <= near(shops, 1)
				&& near(shops, 1) <= near(shops, 2)));
		n.findViewById(R.id.classify_layout).performClick();
		menu(n, R.id.left_list).performItemClick(null, 1, 0);
		// Left position 1 and then right position 0 narrow the list to two shops, with S1001
		// first.
		menu(n, R.id.right_list).performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> shops.getAdapter().getCount() == 2 && row(shops, "S1001") == 0));
		assertEquals("日用百货", text(n, R.id.classify_name));
		// the map gets this page of shops around the fix
		n.findViewById(R.id.map_btn).performClick();
		i = next(n);
		// The map intent carries the current page as a JSON array (the two filtered shops) and the
		// fix as strings.
		assertEquals(2, new JSONArray(i.getStringExtra("map")).length());
		assertEquals("23.1436", i.getStringExtra("lat"));
		// the place bar opens the map picker; with no point moved it asks for one
		n.findViewById(R.id.rl_location).performClick();
		Intent pick = next(n);
		// The picker is confirmed without moving its point, which only toasts.
		open(pick).findViewById(R.id.yes).performClick();
		assertEquals("请更改位置后再保存", toast());
		// a picked point (越秀公园) reloads the shops around it; first the category back to all
		n.findViewById(R.id.classify_layout).performClick();
		// Left position 0 resets the category; otherwise the filter would hide the shop near the
		// picked point.
		menu(n, R.id.left_list).performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> shops.getAdapter().getCount() > 2));
		// Results are not delivered by themselves here, so the picker's result code and string
		// coordinates are handed to n by hand.
		shadowOf(n).receiveResult(pick, NearbySelectMapActivity.RESULT_CODE, new Intent()
				.putExtra("addressStr", "越秀公园").putExtra("lat", "23.1467").putExtra("lon", "113.2735"));
		// Around the picked coordinates only S1006 remains, and the place bar shows the given
		// address.
		assertTrue(waitFor(() -> shops.getAdapter().getCount() == 1 && row(shops, "S1006") == 0));
		assertEquals("越秀公园", text(n, R.id.address_tv));
		// feature 休息中: none there, the screen says so
		n.findViewById(R.id.feature_layout).performClick();
		// Feature position 3 leaves no shops, so the error layout replaces the list.
		menu(n, R.id.feature_list).performItemClick(null, 3, 0);
		assertTrue(waitFor(() -> n.findViewById(R.id.error_layout).isShown()));
		assertEquals("没找到附近商家，再刷新看看!", text(n, R.id.error_tip_tv));
	}

	@Test
	public void nearbyWithoutAPlaceAsksTheFixAndSendsIt() throws Exception {
		Contacts.address = ""; // as after a change of city
		NearbyActivity n = (NearbyActivity) open(new Intent(app(), NearbyActivity.class));
		ListView shops = (ListView) n.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		assertTrue(waitFor(() -> row(shops, "S1001") >= 0));
		// The float distance is widened to double and compared within 1 metre.
		assertEquals(1403, near(shops, row(shops, "S1001")), 1); // metres from the fix, not 293 from the city centre
		n.findViewById(R.id.map_btn).performClick();
		// With no saved address, the fix's longitude is also what the map receives.
		assertEquals("113.3356", next(n).getStringExtra("lon"));
	}

	// 8. place and city

	@Test
	public void placePicksACitySearchesAStreetKeepsItAndUsesTheFix() throws Exception {
		Activity home = home();
		TextView label = (TextView) home.findViewById(R.string.nsdk_string_cruise_voice_camera_close);
		label.performClick();
		Intent toPlace = next(home);
		// The place screen is opened from the intent that the label click queued on home.
		Activity place = open(toPlace);
		// the city list: a new city drops the street and the chosen community
		place.findViewById(R.id.l_select_city).performClick();
		Intent toCity = next(place);
		Activity cityList = open(toCity);
		ListView cities = (ListView) cityList.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		// All four cities must load before a position is clicked.
		assertTrue(waitFor(() -> cities.getAdapter().getCount() == 4));
		// A community is set first so that clearing it on a city change can be observed.
		Contacts.communityId = "M1001";
		cities.performItemClick(null, 1, 0);
		assertEquals(CitylistActivity.CITYRESULT, shadowOf(cityList).getResultCode());
		assertEquals("440300", Contacts.cityId);
		// Concatenating both fields checks at once that communityId and address were emptied.
		assertEquals("", Contacts.communityId + Contacts.address);
		// The city list's result intent is passed to the place screen as the answer to toCity.
		shadowOf(place).receiveResult(toCity, CitylistActivity.CITYRESULT, shadowOf(cityList).getResultIntent());
		assertEquals("深圳", text(place, R.id.tv_city_name));

		// a street of that city: the place is taken, kept in the history, and both screens close
		place.findViewById(R.string.nsdk_string_rp_start_or_dest_invalid).performClick();
		Intent toStreet = next(place);
		Activity street = open(toStreet);
		EditText key = (EditText) street.findViewById(R.id.et_search);
		key.setText("天安门"); // a place of another city
		// A name with no match in the new city only toasts.
		street.findViewById(R.id.btn_search).performClick();
		assertTrue(waitFor(() -> "未找到搜索内容".equals(toast())));
		ListView found = (ListView) street.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		// Setting the text alone starts a search; no button press follows before the one result
		// appears.
		key.setText("世界");
		assertTrue(waitFor(() -> found.isShown() && found.getAdapter().getCount() == 1));
		found.performItemClick(null, 0, 0);
		// Picking a result writes Contacts' address and lat directly before the street screen
		// returns RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(street).getResultCode());
		assertEquals("世界之窗", Contacts.address);
		assertEquals(22.5407, Contacts.lat, 1e-6);
		shadowOf(place).receiveResult(toStreet, Activity.RESULT_OK, new Intent());
		// On the street result the place screen answers code 10 with add_street and finishes,
		// closing both screens.
		assertEquals(10, shadowOf(place).getResultCode());
		assertEquals("世界之窗", shadowOf(place).getResultIntent().getStringExtra("add_street"));
		assertTrue(place.isFinishing());
		// Handing that result on to home updates the label to the new city.
		shadowOf(home).receiveResult(toPlace, 10, shadowOf(place).getResultIntent());
		assertEquals("深圳", label.getText().toString());

		// next time: the street history reruns its search; it can be cleared; the fix gives the city back
		label.performClick();
		place = open(next(home));
		ListView history = (ListView) place.findViewById(R.id.list_history);
		assertEquals(1, history.getAdapter().getCount());
		// A history row reruns the street search, sending its text in the key extra.
		history.performItemClick(null, 0, 0);
		assertEquals("世界", next(place).getStringExtra("key"));
		place.findViewById(R.id.ll_clear).performClick();
		assertEquals(0, history.getAdapter().getCount());
		// A fresh place screen opened from the earlier intent also shows an empty history, so the
		// clear is persisted and not only on screen.
		assertEquals(0, ((ListView) open(toPlace).findViewById(R.id.list_history)).getCount());
		// l_get_add takes the fix and writes its city, city id and address into Contacts as well
		// as the result.
		place.findViewById(R.id.l_get_add).performClick();
		assertEquals("广州市", shadowOf(place).getResultIntent().getStringExtra("cityname"));
		assertEquals("广州市", Contacts.cityName);
		assertEquals("440100", Contacts.cityId);
		assertEquals("天河路208号", Contacts.address);
	}

	// 9. web pages

	@Test
	public void webPagesLoadFromTheStandInAndTheirCallsReachTheApp() throws Exception {
		String uid = newUser();
		Activity home = home();
		home.findViewById(R.string.nsdk_string_rp_toast_fail_dest2_deviate).performClick(); // category tab
		idle(200);
		((GridView) home.findViewById(R.string.nsdk_string_rp_online_network_error)).performItemClick(null, 2, 0); // 机票
		Activity web = open(next(home));
		String url = last((WebView) web.findViewById(R.id.webkit));
		assertEquals(Contacts.AIR_TICKET + "userId=" + uid, url);
		// get() fetches the loaded URL over HTTP to prove it is served by the test server.
		assertTrue(get(url).contains("<h3>机票预订</h3>"));

		Activity services = open(new Intent(app(), ValueAddedServiceActivity.class));
		services.findViewById(R.id.movie_layout).performClick();
		WebBusinessActivity b = (WebBusinessActivity) open(next(services));
		WebView page = (WebView) b.findViewById(R.id.webkit);
		url = last(page);
		assertTrue(get(url).contains("<h3>电影票</h3>"));
		// The shadow WebView runs no page, so the page-finished callback is fired by hand; the app
		// answers by loading a javascript call with the user's id and loginSign.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		String login = "javascript:getLoginInfo('" + uid + "','" + prefs().getString("loginSign") + "','android','movie','APP')";
		assertEquals(login, last(page));
		// another site opens outside, away from the login and the page's calls
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/"));
		assertEquals("http://example.com/", next(b).getDataString());
		assertEquals(login, last(page));
		// the page's calls: a date (not before today), city data, a call, a picture
		Object stub = shadowOf(page).getJavascriptInterface("stub");
		// An early year is refused with a toast; a far year goes back to the page as setGoDate.
		pickDate(stub, 2000);
		assertEquals("日期必须大于或者等于当天!", toast());
		pickDate(stub, 2099);
		assertEquals("javascript:setGoDate('2099-01-02')", last(page));
		// saveCityData and getCityData round-trip the same string through the bridge.
		call(stub, "saveCityData", "[广州]");
		assertEquals("[广州]", call(stub, "getCityData"));
		call(stub, "openTelDialog", "4008001234");
		assertEquals("tel:4008001234", next(b).getDataString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's card
		// Bridge methods are called from another thread, as a page's script would; get() waits,
		// and idle lets the posted UI work run.
		Executors.newSingleThreadExecutor().submit(() -> call(stub, "openImageForAndroid")).get(); // the bridge's thread
		idle(100);
		// The picture dialog's photo button starts a camera intent with the file URI in
		// EXTRA_OUTPUT.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
		Intent camera = next(b);
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a 40x30 JPEG at that path in place of the camera.
		FileOutputStream out = new FileOutputStream(shot.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Null data is enough: the app reads the file at its own URI, uploads it, and passes the
		// stored file's URL to uploadCallBack.
		shadowOf(b).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> last(page).startsWith("javascript:uploadCallBack('")));
		// Splitting on the quote takes element 1, the single quoted argument of uploadCallBack.
		String file = last(page).split("'")[1];
		assertTrue(file.startsWith(Contacts.FILE_ADDRESS + "/app/" + uid + "/meicheng/") && get(file).length() > 0);

		// pay an order of the page: WeChat is not installed; UnionPay answers unpaid, then (paid by the test) paid
		String oid = "W" + uid;
		// db() returns the server's live object, so this order is visible to the app's payment
		// calls.
		db().getJSONArray("orders").put(new JSONObject().put("orderId", oid).put("userId", uid).put("statusId", "5")
				.put("totalAmount", 30).put("shopId", "S1009").put("shopName", "星光KTV"));
		call(stub, "openPayDialog", oid, "30.00", "2024-05-01 10:00:00", "影城");
		idle(100);
		// The ll_pay3 option only toasts, because no matching app is installed under Robolectric.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay3).performClick();
		assertTrue(waitFor(() -> "您的手机未安装微信或微信版本过低".equals(toast())));
		// The same order is paid twice: the first round ends unpaid, the second paid.
		for (boolean paid : new boolean[] { false, true }) {
			call(stub, "openPayDialog", oid, "30.00", "2024-05-01 10:00:00", "影城");
			idle(100);
			ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay1).performClick();
			// The pay intent is queued asynchronously, so the test waits for it before popping it.
			assertTrue(waitFor(() -> shadowOf(b).peekNextStartedActivity() != null));
			Intent pay = next(b);
			// The static flag is read when the pay activity opens and is reset right after, so the
			// next round does not inherit it.
			UPPayAssistEx.paid = paid;
			if (paid) {
				// Marking the order paid on the server makes the app's check after the result
				// succeed.
				AppHost.server().setPaid(oid);
			}
			Activity union = open(pay);
			UPPayAssistEx.paid = false;
			shadowOf(b).receiveResult(pay, Activity.RESULT_OK, shadowOf(union).getResultIntent());
			idle(1000);
			Intent desk = next(b);
			// Only the paid round opens PayDeskActivity; a null intent counts as not opened.
			assertEquals(paid, desk != null && desk.getComponent().getClassName().equals(PayDeskActivity.class.getName()));
		}
	}

	// 10. push and session

	@Test
	public void pushBindRegistersTheDeviceAndItsMessagesReachTheApp() throws Exception {
		String uid = newUser();
		// Home's push bind saves a channelId and registers the device for the logged-in user.
		Activity home = home(); // the home tab starts push; its bind result registers the device
		String channel = prefs().getString("channelId");
		// Registration is asynchronous, so the test waits until the server's device row for this
		// channel names the user.
		assertTrue(waitFor(() -> uid.equals(row(db().getJSONArray("devices"), "channelId", channel).optString("userId"))));
		MyPushMessageReceiver push = new MyPushMessageReceiver();
		// a message count reaches the me tab's badge
		push.onMessage(app(), "{\"custom_content\":\"3\"}", null);
		home.findViewById(R.string.nsdk_string_rp_toast_fail_too_close).performClick();
		idle(300);
		// The me fragment is private to the home activity and is read by reflection.
		View me = ((Fragment) field(home, "fra_me")).getView();
		assertEquals("3", text(me, R.string.nsdk_string_rp_toast_fail_dest5_deviate));
		// a tapped notification, or any message to the open-receiver, opens the messages
		push.onNotificationClicked(app(), "通知", "内容", null);
		starts(MyMsgActivity.class, shadowOf(app()).getNextStartedActivity());
		// Even an empty intent to MessageReceiver opens the messages screen.
		new MessageReceiver().onReceive(app(), new Intent());
		starts(MyMsgActivity.class, shadowOf(app()).getNextStartedActivity());
		// "logout": signed out, and asked to log in again
		push.onMessage(app(), "{\"msgType\":\"logout\",\"message\":\"logout\"}", null);
		// The logout message empties all three preferences; concatenating them checks this in one
		// comparison.
		assertEquals("", prefs().getString("loginSign") + prefs().getString("userId") + prefs().getString("mobile"));
		// The re-login prompt is started from whichever activity the application reports as
		// current.
		Activity again = open(shadowOf(MyApplication.getInstance().currentActivity()).getNextStartedActivity());
		assertTrue(AppHost.screenText(again).contains("您的账号在另一手机上登录，是否重新登录？"));
		again.findViewById(R.id.yes).performClick();
		starts(LoginActivity.class, next(again));
		// the other kind: the account is stopped, only a confirm
		again = open(new Intent(app(), LoginAgainActivity.class).putExtra("type", 2));
		assertFalse(again.findViewById(R.id.no).isShown());
		again.findViewById(R.id.yes).performClick();
		assertTrue(again.isFinishing() && next(again) == null);
	}

	@Test
	public void sessionWatchdogKeepsAValidLoginAndSignsOutWhenUsedElsewhere() throws Exception {
		String uid = newUser(), mobile = prefs().getString("mobile");
		// Logging in through the app starts MyPushService; here the service is only checked, then
		// built by hand.
		starts(MyPushService.class, shadowOf(app()).getNextStartedService());
		ServiceController<MyPushService> watch = Robolectric.buildService(MyPushService.class).create();
		// After the watchdog's first check the valid login is kept.
		idle(1500);
		assertEquals(uid, prefs().getString("userId"));
		// The first service is destroyed so only the next one acts on the replaced session.
		watch.destroy();
		// A login from another model replaces this phone's session on the server.
		post(Contacts.LOGIN, "userName", mobile, "password", "654321", "model", "01"); // another phone
		Robolectric.buildService(MyPushService.class).create();
		// The new watchdog sees the replaced session and clears both the user id and loginSign.
		assertTrue(waitFor(() -> "".equals(prefs().getString("userId") + prefs().getString("loginSign"))));
	}

	// 11. update

	@Test
	public void updateIsOfferedOnlyWhenNewerThenDownloadedAndInstalled() throws Exception {
		View check = open(new Intent(app(), AboutActivity.class)).findViewById(R.string.nsdk_string_rg_space_search_result_tip_tail);
		idle(1000);
		check.performClick(); // About's check: the stand-in's version 1 is this one
		assertEquals("已经是最新版本了", toast());
		// Setting the installed versionCode to 0 makes the server's version 1 newer.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0; // an older install
		// A fresh About screen is opened after the version change before checking again.
		check = open(new Intent(app(), AboutActivity.class)).findViewById(R.string.nsdk_string_rg_space_search_result_tip_tail);
		idle(1000);
		check.performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog));
		ShadowDialog.getLatestDialog().dismiss();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home();
		// Opening home queues the UpdateVersionService start; the intent is popped and its service
		// built with it.
		Intent start = shadowOf(app()).getNextStartedService(); // the tabs start the update check
		starts(UpdateVersionService.class, start);
		Robolectric.buildService(UpdateVersionService.class, start).create();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("BrineTro_Phone.apk", text(offer, R.id.version_name));
		offer.findViewById(R.id.down_btn).performClick();
		assertTrue(waitFor(() -> offer.findViewById(R.id.version_update_install_layer).isShown()));
		File apk = new File(Environment.getExternalStorageDirectory(), "fanke/BrineTro_Phone.apk");
		// The downloaded file's bytes must equal the server's body for this file name.
		assertEquals("APK BrineTro_Phone.apk 1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		offer.findViewById(R.id.install_btn).performClick();
		// The install intent is identified by its package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", shadowOf(app()).getNextStartedActivity().getType());
	}

	// helpers

	/** The launcher, past the first-run welcome: the tabs. */
	private static Activity home() throws Exception {
		// The launcher intent is followed twice; the second launch returns the tabs.
		AppHost.server();
		AppHost.follow(AppHost.launcherIntent());
		return AppHost.follow(AppHost.launcherIntent());
	}

	private static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static Intent next(Activity a) {
		// Robolectric removes and returns the next started intent, or null when there is none.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void starts(Class<?> c, Intent i) {
		// A null intent fails with a NullPointerException, not an assertion message.
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	/** The text of a view of an activity, dialog or view. */
	private static String text(Object in, int id) throws Exception {
		// Reflection lets one helper serve Activity, Dialog and View, which each have
		// findViewById(int); any other type throws NoSuchMethodException.
		return ((TextView) in.getClass().getMethod("findViewById", int.class).invoke(in, id)).getText().toString();
	}

	private static String last(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static EditText box(SearchAllActivity s) {
		return (EditText) s.findViewById(R.string.nsdk_string_rp_toast_loc_invalid);
	}

	private static ListView list(Activity a, int id) {
		// Unwraps the pull-to-refresh wrapper to the ListView that holds the rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Types the text (null: keep the box) and taps search; waits for the list to show this first row. */
	private static void search(SearchAllActivity s, String text, ListView l, String first) throws Exception {
		if (text != null) {
			box(s).setText(text);
		}
		s.findViewById(R.string.nsdk_string_rp_toast_network_unconnected).performClick();
		// The first result is checked at position 1, so a list needs at least two rows to pass.
		assertTrue(waitFor(() -> l.isShown() && l.getAdapter().getCount() > 1 && first.equals(id(l.getAdapter().getItem(1)))));
	}

	private static String id(Object row) {
		// Rows that are not Nearby are cast to Product; any other type throws ClassCastException.
		return row instanceof Nearby ? ((Nearby) row).getShop_Id() : ((Product) row).getProduct_Id();
	}

	/** A drop-down menu's list, once shown. */
	private static ListView menu(Activity a, int id) throws Exception {
		ListView l = (ListView) a.findViewById(id);
		// A menu's list counts only once it is shown and has rows.
		assertTrue(waitFor(() -> l.isShown() && l.getAdapter().getCount() > 0));
		return l;
	}

	private static int row(ListView l, String shopId) {
		// A missing adapter or a missing id gives -1; otherwise the first matching position.
		for (int k = 0; l.getAdapter() != null && k < l.getAdapter().getCount(); k++) {
			if (shopId.equals(id(l.getAdapter().getItem(k)))) {
				return k;
			}
		}
		return -1;
	}

	private static float near(ListView l, int k) {
		// The distance is stored as a string; a value that is not numeric throws
		// NumberFormatException.
		return Float.parseFloat(((Nearby) l.getAdapter().getItem(k)).getDistance());
	}

	/**
	 * Static, so the mobile numbers stay distinct across all tests in the JVM.
	 */
	private static int users;

	/** A new user, registered at the stand-in, logged in through the app; answers its id. */
	private static String newUser() throws Exception {
		// For example, the first call builds 139 followed by 00000001.
		String mobile = "139" + String.format("%08d", ++users);
		post(Contacts.REG_SEND_CODE, "mobile", mobile);
		// The verification code is read from the server, and the password is sent as its MD5 sign.
		post(Contacts.REGISTER, "mobile", mobile, "validateCode", AppHost.server().smsCode(mobile), "password", MD5Util.createSign("654321"));
		// Logging in through AppHost also stores the session in the app's preferences.
		return AppHost.login(mobile, "654321").getString("userId");
	}

	private static SharedPreferencesUtil prefs() {
		return MyApplication.getInstance().getSharedPreferences();
	}

	/** The page's pick of a date, answered with 2 January of the year. */
	private static void pickDate(Object stub, int year) throws Exception {
		// The bridge call runs on another thread and get() waits for it; the idle then shows the
		// picker.
		Executors.newSingleThreadExecutor().submit(() -> call(stub, "selectDate", "go_date")).get(); // the bridge's thread
		idle(100);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Picker months count from 0, so 0 is January and the page receives month 01 and day 02.
		d.updateDate(year, 0, 2);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/** Calls a method as a page's script does. */
	private static Object call(Object o, String name, Object... args) throws Exception {
		// Matches by name and argument count only; the first such method declared on the runtime
		// class is invoked.
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static String get(String url) throws Exception {
		// The \A delimiter makes the whole body a single token; an empty body makes next() throw.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** A form POST to the stand-in, as the app sends them. */
	private static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int k = 0; k < kv.length; k += 2) {
			// Only values are URL-encoded; an odd number of arguments would overrun kv.
			body.append(k == 0 ? "" : "&").append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output turns the request into a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// The whole response body is parsed as one JSON object.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	private static Object field(Object o, String name) throws Exception {
		// Only fields declared on the object's own class are found, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The first item whose key has this value, else an empty one. */
	private static JSONObject row(JSONArray a, String key, String value) {
		for (int k = 0; k < a.length(); k++) {
			if (value.equals(a.optJSONObject(k).optString(key))) {
				return a.optJSONObject(k);
			}
		}
		// An empty object lets callers use optString, which yields an empty string instead of
		// failing.
		return new JSONObject();
	}

	/** The stand-in's data and state. */
	private static JSONObject db() throws Exception {
		// The private db field is read by reflection; the returned object is the server's own, so
		// changes made through it reach the server.
		Field f = BackendServer.class.getDeclaredField("db");
		f.setAccessible(true);
		return (JSONObject) f.get(AppHost.server());
	}
}
