package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinetro.activity.NearbyActivity;
import com.brinetro.activity.SearchAllActivity;
import com.brinetro.activity.my.SignSharkActivity;
import com.brinetro.activity.nearby.LiveServiceActivity;
import com.brinetro.activity.other.NearbySelectMapActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.nearby.ProductActivity;
import com.brinetro.bean.Nearby;
import com.brinetro.bean.Product;
import com.brinetro.bean.SearchHistory;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;

import server.BackendServer;

/** Issue 6, jobs 6-11: search, nearby shops, place and city, web pages, push and session, update. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaceWebPushTest {

	// ------------------------------ 6. search ------------------------------

	@Test
	public void searchFindsShopsNearestFirstThenGoodsAndKeepsHistory() throws Exception {
		Activity home = home();
		home.findViewById(R.string.nsdk_string_rp_start_or_dest_invalid).performClick();
		SearchAllActivity s = (SearchAllActivity) AppHost.open(next(home));
		ListView shops = list(s, R.string.nsdk_string_rp_toast_fail_low_version);
		// 便利店 S1003 (2.9 km) comes before 总店 S1010 (1.5 km) in the data: sorted by distance
		search(s, "店", shops, "S1010");
		assertEquals("S1003", id(shops.getAdapter().getItem(2)));
		shops.performItemClick(null, 1, 0);
		Intent shop = next(s);
		assertEquals(ProductActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("S1010", shop.getStringExtra("shop_id"));

		// goods: picking 商品 in the type popup searches the box's text again
		s.findViewById(R.string.nsdk_string_rp_on2off_network_error).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		ListView types = (ListView) pop.getContentView().findViewById(R.id.list);
		types.performItemClick(null, 1, 0);
		ListView goods = list(s, R.string.nsdk_string_rp_toast_fail_no_start);
		assertTrue(AppHost.waitFor(() -> goods.isShown() && "G1013".equals(id(goods.getAdapter().getItem(1)))));
		search(s, "苹果", goods, "G1006");

		// history: clearing the box shows the last searches, newest first
		box(s).setText("");
		ListView history = (ListView) s.findViewById(R.string.nsdk_string_rp_toast_route_node_not_complete);
		assertTrue(s.findViewById(R.string.nsdk_string_rp_toast_offline_avoid_tafficjam_error).isShown());
		assertEquals("苹果", ((SearchHistory) history.getItemAtPosition(0)).getSearchText());
		assertEquals("商家", ((SearchHistory) history.getItemAtPosition(1)).getTypeName());
		history.performItemClick(null, 1, 0);
		assertTrue(AppHost.waitFor(() -> shops.isShown() && shops.getAdapter().getCount() == 3));
		assertEquals("店", box(s).getText().toString());
		// delete one, then clear all
		box(s).setText("");
		history.getAdapter().getView(0, null, history).findViewById(R.id.dec).performClick();
		assertEquals(1, history.getAdapter().getCount());
		s.findViewById(R.string.nsdk_string_rp_toast_set_end_failed).performClick();
		assertFalse(history.isShown());
		box(s).setText("x");
		box(s).setText("");
		assertFalse(history.isShown());
	}

	@Test
	public void searchAddsCheckedGoodsToTheCartAfterLogin() throws Exception {
		AppHost.server();
		SearchAllActivity s = (SearchAllActivity) AppHost.open(new Intent(app(), SearchAllActivity.class)
				.putExtra("keyword", "香蕉").putExtra("type_id", "0"));
		ListView goods = list(s, R.string.nsdk_string_rp_toast_fail_no_start);
		search(s, null, goods, "G1007");
		View row = goods.getAdapter().getView(1, null, goods);
		row.findViewById(R.id.add).performClick();
		row.findViewById(R.id.add).performClick();
		assertEquals("2", ((TextView) s.findViewById(R.string.nsdk_string_rp_toast_fail_wrong_coord)).getText().toString());
		assertEquals("￥9.0", ((TextView) s.findViewById(R.string.nsdk_string_rp_toast_fail_calc_fail)).getText().toString());
		View add = s.findViewById(R.string.nsdk_string_rp_toast_fail_calc_cancel);
		add.performClick();
		assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
		String userId = AppHost.login("13800000000", "123456").getString("userId");
		add.performClick();
		assertTrue(AppHost.waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(2, cartLine(userId, "G1007").getInt("nums"));
	}

	// ------------------------------ 7. nearby shops ------------------------------

	@Test
	public void nearbyShopsOpenByTemplateSortFilterMapAndPickedPlace() throws Exception {
		home(); // the tabs take the first fix
		Activity sign = AppHost.open(new Intent(app(), SignSharkActivity.class));
		sign.findViewById(R.id.go_shop).performClick();
		NearbyActivity n = (NearbyActivity) AppHost.open(next(sign));
		ListView shops = (ListView) n.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		assertTrue(AppHost.waitFor(() -> row(shops, "S1007") >= 0 && shops.isShown()));
		// a shop opens by its template: "00" the goods page, "01" the agency, "02" the service hall
		shops.performItemClick(null, row(shops, "S1003"), 0);
		Intent i = next(n);
		assertEquals(ProductActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("S1003", i.getStringExtra("shop_id"));
		assertEquals("1", i.getStringExtra("buy"));
		shops.performItemClick(null, row(shops, "S1005"), 0);
		assertEquals("S1005", next(n).getStringExtra("adID"));
		shops.performItemClick(null, row(shops, "S1007"), 0);
		i = next(n);
		assertEquals(LiveServiceActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("S1007", i.getStringExtra("shopId"));

		// sort 离我最近, then category 日用百货 / 超市
		n.findViewById(R.id.sort_layout).performClick();
		menu(n, R.id.sort_list).performItemClick(null, 1, 0);
		assertTrue(AppHost.waitFor(() -> shops.getAdapter().getCount() > 2 && near(shops, 0) <= near(shops, 1)
				&& near(shops, 1) <= near(shops, 2)));
		n.findViewById(R.id.classify_layout).performClick();
		menu(n, R.id.left_list).performItemClick(null, 1, 0);
		menu(n, R.id.right_list).performItemClick(null, 0, 0);
		assertTrue(AppHost.waitFor(() -> shops.getAdapter().getCount() == 2 && row(shops, "S1001") == 0));
		assertEquals("日用百货", ((TextView) n.findViewById(R.id.classify_name)).getText().toString());
		// the map gets this page of shops around the fix
		n.findViewById(R.id.map_btn).performClick();
		i = next(n);
		assertEquals(2, new JSONArray(i.getStringExtra("map")).length());
		assertEquals("23.1436", i.getStringExtra("lat"));
		// the place bar opens the map picker; with no point moved it asks for one
		n.findViewById(R.id.rl_location).performClick();
		Intent pick = next(n);
		AppHost.open(pick).findViewById(R.id.yes).performClick();
		assertEquals("请更改位置后再保存", ShadowToast.getTextOfLatestToast());
		// a picked point (越秀公园) reloads the shops around it; first the category back to all
		n.findViewById(R.id.classify_layout).performClick();
		menu(n, R.id.left_list).performItemClick(null, 0, 0);
		assertTrue(AppHost.waitFor(() -> shops.getAdapter().getCount() > 2));
		shadowOf(n).receiveResult(pick, NearbySelectMapActivity.RESULT_CODE, new Intent()
				.putExtra("addressStr", "越秀公园").putExtra("lat", "23.1467").putExtra("lon", "113.2735"));
		assertTrue(AppHost.waitFor(() -> shops.getAdapter().getCount() == 1 && row(shops, "S1006") == 0));
		assertEquals("越秀公园", ((TextView) n.findViewById(R.id.address_tv)).getText().toString());
		// feature 休息中: none there, the screen says so
		n.findViewById(R.id.feature_layout).performClick();
		menu(n, R.id.feature_list).performItemClick(null, 3, 0);
		assertTrue(AppHost.waitFor(() -> n.findViewById(R.id.error_layout).isShown()));
		assertEquals("没找到附近商家，再刷新看看!", ((TextView) n.findViewById(R.id.error_tip_tv)).getText().toString());
	}

	@Test
	public void nearbyWithoutAPlaceAsksTheFixAndSendsIt() throws Exception {
		AppHost.server();
		Contacts.address = ""; // as after a change of city
		NearbyActivity n = (NearbyActivity) AppHost.open(new Intent(app(), NearbyActivity.class));
		ListView shops = (ListView) n.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		assertTrue(AppHost.waitFor(() -> row(shops, "S1001") >= 0));
		assertEquals(1403, near(shops, row(shops, "S1001")), 1); // metres from the fix, not 293 from the city centre
		n.findViewById(R.id.map_btn).performClick();
		assertEquals("113.3356", next(n).getStringExtra("lon"));
	}

	// ------------------------------ helpers ------------------------------

	/** The app from its launcher, past the first-run welcome: the tabs with the home tab. */
	private static Activity home() throws Exception {
		AppHost.server();
		AppHost.follow(AppHost.launcherIntent());
		return AppHost.follow(AppHost.launcherIntent());
	}

	private static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static EditText box(SearchAllActivity s) {
		return (EditText) s.findViewById(R.string.nsdk_string_rp_toast_loc_invalid);
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Types the text (null: keep the box) and taps search; waits for the list to show this first row. */
	private static void search(SearchAllActivity s, String text, ListView l, String first) throws Exception {
		if (text != null) {
			box(s).setText(text);
		}
		s.findViewById(R.string.nsdk_string_rp_toast_network_unconnected).performClick();
		assertTrue(AppHost.waitFor(() -> l.isShown() && l.getAdapter().getCount() > 1 && first.equals(id(l.getAdapter().getItem(1)))));
	}

	/** The id of a shop or goods row. */
	private static String id(Object row) {
		return row instanceof Nearby ? ((Nearby) row).getShop_Id() : ((Product) row).getProduct_Id();
	}

	/** The list of a drop-down menu once it shows. */
	private static ListView menu(Activity a, int id) throws Exception {
		ListView l = (ListView) a.findViewById(id);
		assertTrue(AppHost.waitFor(() -> l.isShown() && l.getAdapter().getCount() > 0));
		return l;
	}

	/** The row of a shop in a list of shops, -1 if absent. */
	private static int row(ListView l, String shopId) {
		for (int k = 0; l.getAdapter() != null && k < l.getAdapter().getCount(); k++) {
			if (shopId.equals(id(l.getAdapter().getItem(k)))) {
				return k;
			}
		}
		return -1;
	}

	/** The distance of a shop row in metres. */
	private static float near(ListView l, int k) {
		return Float.parseFloat(((Nearby) l.getAdapter().getItem(k)).getDistance());
	}

	/** The stand-in's state (its data and what the app has sent). */
	private static JSONObject db() throws Exception {
		Field f = BackendServer.class.getDeclaredField("db");
		f.setAccessible(true);
		return (JSONObject) f.get(AppHost.server());
	}

	private static JSONObject cartLine(String userId, String goodsId) throws Exception {
		JSONArray carts = db().getJSONArray("carts");
		for (int i = 0; i < carts.length(); i++) {
			JSONObject c = carts.getJSONObject(i);
			if (userId.equals(c.optString("userId")) && goodsId.equals(c.optString("merchandiseId"))) {
				return c;
			}
		}
		return null;
	}
}
