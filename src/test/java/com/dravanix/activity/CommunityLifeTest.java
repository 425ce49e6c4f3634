package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetro.activity.BaseActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.community.CommunityActivity;
import com.brinetro.community.CommunityActivityDetailActivity;
import com.brinetro.community.CommunityDetailActivity;
import com.brinetro.community.CommunityMoreActivity;
import com.brinetro.community.CommunityTenementActivity;
import com.brinetro.community.CommunityTenementDetailActivity;
import com.brinetro.community.ConmunityConDetailActivity;
import com.brinetro.community.CommunityListActivity;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.util.Contacts;
import com.brinetro.util.SharedPreferencesUtil;

/** The community and life-service jobs, from the home tab's tiles against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityLifeTest {

	@Test
	public void homeTileChoosesACommunitySortedByDistanceOrNameAndOpensItsHome() throws Exception {
		Activity home = home();
		SharedPreferencesUtil prefs = AppHost.login("13800000000", "123456");
		Contacts.communityId = "";
		home.findViewById(R.id.ll_home1).findViewById(R.id.ll_left).performClick();
		Activity list = next(home);
		assertEquals(CommunityListActivity.class, list.getClass());
		await(list, "东山社区");
		assertOrder(AppHost.screenText(list), "天河北花园社区", "珠江新城社区", "东山社区"); // nearest first
		list.findViewById(R.id.rb_name).performClick();
		AppHost.idle(100);
		assertOrder(AppHost.screenText(list), "天河北花园社区", "东山社区", "珠江新城社区"); // ↑, D, Z
		View bar = list.findViewById(R.id.sidebar);
		bar.layout(0, 0, 20, 280); // 28 letters, 10 px each: "Z" at 265
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 265, 0));
		ListView lv = rows(list, R.id.pull_community);
		AppHost.idle(100);
		assertEquals(3, lv.getSelectedItemPosition());

		tap(lv, "珠江新城社区");
		assertEquals("CM1002", Contacts.communityId);
		assertEquals("珠江新城社区", post(Contacts.COMMUNITY_FOOTPRINT_HIS, "userId", prefs.getString("userId"),
				"loginSign", prefs.getString("loginSign")).getString("communityName"));
		Activity c = next(list);
		assertEquals(CommunityActivity.class, c.getClass());
		await(c, "珠江新城社区", "社区服务热线：020-87651002", "邻里社区服务中心", "珠江新城图书馆", "珠江物业服务有限公司", "通告", "活动",
				"珠江新城社区消防演练通知");
	}

	@Test
	public void infoTilesOpenTheCategoryListsAnArticleAndAnEvent() throws Exception {
		Activity home = home();
		Activity more = choose(home, R.id.tv_right3, "天河北花园社区"); // 活动
		assertEquals(CommunityMoreActivity.class, more.getClass());
		await(more, "亲子运动会报名", "重阳节敬老活动");
		tap(rows(more, R.string.nsdk_string_od_province_and_city), "重阳节敬老活动");
		Intent ev = shadowOf(more).getNextStartedActivity();
		assertEquals(CommunityActivityDetailActivity.class.getName(), ev.getComponent().getClassName());
		assertEquals("IN1006", ev.getStringExtra("informationId"));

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
		Activity ev = AppHost.open(i), twin = AppHost.open(i);
		await(ev, "亲子运动会报名", "已报名12人", "我要参加");
		ev.findViewById(R.id.btn_activityjoin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(ev).getNextStartedActivity().getComponent().getClassName());

		AppHost.login("13800000002", "123456");
		ev.findViewById(R.id.btn_activityjoin).performClick();
		await(ev, "已参加", "已报名13人");
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		twin.findViewById(R.id.btn_activityjoin).performClick(); // opened before the sign-up: the stand-in refuses
		await(twin, "我要参加");
		assertTrue(AppHost.waitFor(toast("您已报名")));
		await(AppHost.open(i), "已参加", "已报名13人");
		assertFalse(AppHost.open(i.putExtra("informationId", "IN1001")).findViewById(R.id.btn_activityjoin).isClickable()); // 已过期
	}

	@Test
	public void nearbyOrganisationsAndThePropertyCompany() throws Exception {
		Activity home = home();
		Activity near = choose(home, R.id.tv_right4, "天河北花园社区"); // 周边
		await(near, "天河北派出所", "天河北邮政所");
		tap(rows(near, R.string.nsdk_string_dl_update_all), "天河北派出所");
		Activity org = next(near);
		await(org, "天河北派出所", "分类：派出所", "辖区治安服务。");
		org.findViewById(R.string.nsdk_string_dl_state_paused).performClick();
		assertEquals("tel:020-38883333", shadowOf(org).getNextStartedActivity().getDataString());
		org.findViewById(R.string.nsdk_string_dl_tip_pc).performClick();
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
		c.findViewById(R.string.nsdk_string_od_download_finish).performClick(); // more centres
		Activity centres = next(c);
		await(centres, "邻里社区服务中心", "康宁健康服务中心");
		tap(rows(centres, R.id.pull_community), "康宁健康服务中心");
		Activity centre = next(centres);
		await(centre, "康宁健康服务中心", "周护士");
		centre.findViewById(R.string.nsdk_string_dl_newver_dlg_btn_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		AppHost.login("13800000000", "123456");
		centre.findViewById(R.string.nsdk_string_dl_newver_dlg_btn_confirm).performClick();
		assertTrue(AppHost.waitFor(toast("关注成功")));

		ListView advisors = (ListView) centre.findViewById(R.id.pull_list);
		advisors.getAdapter().getView(0, null, advisors).findViewById(R.string.nsdk_string_navi_calc_mod_format).performClick();
		Activity con = next(centre);
		assertEquals(ConmunityConDetailActivity.class, con.getClass());
		await(con, "周护士", "健康管理师。");
		con.findViewById(R.string.nsdk_string_route_option_anolog_navi).performClick();
		assertEquals("tel:13700000013", shadowOf(con).getNextStartedActivity().getDataString());
		con.findViewById(R.string.nsdk_string_navi_destination_desc_format_night).performClick();
		assertTrue(AppHost.waitFor(toast("关注成功")));
		con.findViewById(R.string.nsdk_string_navi_destination_desc_format_night).performClick();
		assertTrue(AppHost.waitFor(toast("取消关注")));
	}

	// ---------------------------------------------------------------- helpers

	/** From the home tab: a community tile with no community yet opens the picker; picks name there and opens what it starts. */
	private static Activity choose(Activity home, int tile, String name) throws Exception {
		Contacts.communityId = "";
		home.findViewById(R.id.ll_home1).findViewById(tile).performClick();
		Activity list = next(home);
		await(list, name);
		tap(rows(list, R.id.pull_community), name);
		return next(list);
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The launcher followed to the tabs (the welcome screen shows on the first run only). */
	private static Activity home() throws Exception {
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
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return AppHost.open(i);
	}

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

	private static void assertOrder(String text, String... parts) {
		for (int i = 1; i < parts.length; i++) {
			assertTrue(text, text.indexOf(parts[i - 1]) < text.indexOf(parts[i]));
		}
	}

	private static ListView rows(Activity a, int pullId) {
		return ((PullToRefreshListView) a.findViewById(pullId)).getRefreshableView();
	}

	/** Clicks the row of the list that shows text. */
	private static void tap(AdapterView<?> l, String text) {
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
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
