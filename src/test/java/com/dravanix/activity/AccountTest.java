/*
 * Robolectric tests that drive the account screens as a user would: they tap views, type into
 * fields and wait for toasts or screen text. Results are also checked against the local backend
 * server over HTTP. Accounts are made fresh with newUser, which starts the server through AppHost
 * before any request so the Contacts URLs reach it. api adds the session the app stored at login,
 * while post sends only the pairs given, which lets a test use an old sign or another account.
 * tap, first and back chain screens by opening whatever a click started and handing a finished
 * screen's result back to its caller. see, until and waitToast poll the main looper through
 * AppHost.waitFor, so asynchronous replies are awaited, not assumed.
 */
package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.baidu.navisdk.R.string.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinetro.activity.my.InviteRewardActivity;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.MessageActivity;
import com.brinetro.activity.my.MyAddressActivity;
import com.brinetro.activity.my.MyShopCartActivity;
import com.brinetro.activity.my.SignSharkActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.pulltorefresh.PullToRefreshListView;
import com.brinetro.service.MyPushService;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.SharedPreferencesUtil;

/** The "me" tab and the account: each job from the launcher through the me tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Login from the me tab: empty-field and wrong-password toasts come first. Success must then
	 * close the screen, store the mobile, keep no plain password and leave a session the server
	 * accepts. The push service must also have been started.
	 */
	@Test
	public void loginFromTheMeTab() throws Exception {
		String m = newUser("");
		Activity home = me();
		see(home, "登录/注册");
		Activity login = tap(home, R.id.my_userinfo);
		assertTrue(login instanceof LoginActivity);
		// With both fields empty the first toast must be about the account, so the account check
		// precedes the password check.
		press(login, R.id.login_btn, "请输入账号");
		type(login, R.id.username, m);
		press(login, R.id.login_btn, "请输入密码");
		type(login, R.id.password, "654321");
		// newUser registers every account with 123456, so 654321 must be refused.
		press(login, R.id.login_btn, "用户名或密码错误");
		type(login, R.id.password, "123456");
		press(login, R.id.login_btn, "登录成功");
		assertTrue(login.isFinishing());
		assertEquals(m, MyApplication.getInstance().getSharedPreferences().getString("mobile"));
		assertFalse(login.getSharedPreferences("user", 0).getAll().containsValue("123456")); // no plain password kept
		// api sends the userId and loginSign the login stored, so code "1" shows the saved session
		// works.
		assertEquals("1", api(Contacts.ORDER_COUNT).getString("code"));
		// serviceStarted drains the started-service queue, so a second call in the same test would
		// not see this start again.
		assertTrue(serviceStarted(MyPushService.class));
	}

	/**
	 * Registration with each bad input pressed in turn, in the order the screen checks them: phone
	 * format, already registered, password length, agreement box, then the verification code.
	 */
	@Test
	public void registerWithCodeAndReferrer() throws Exception {
		String inviter = newUser("");
		Activity login = tap(me(), R.id.my_userinfo), reg = tap(login, R.id.reg);
		// Seven digits fail the mobile format check.
		type(reg, R.id.username, "1380000");
		press(reg, R.id.yzm_btn, "请输入正确的手机号码");
		type(reg, R.id.username, inviter);
		press(reg, R.id.yzm_btn, "该手机已注册");
		String m = mobile();
		type(reg, R.id.username, m);
		press(reg, R.id.yzm_btn, "获取验证码成功,请查看手机");
		type(reg, R.id.password, "abc12");
		// A wrong code is typed now so that, once the other fields pass, the press reaches the
		// code check.
		type(reg, R.id.yzm, "000000");
		press(reg, R.id.reg_btn, "密码为6-20位数字，字母，符号组合，请重新输入");
		type(reg, R.id.password, "abc123");
		press(reg, R.id.reg_btn, "请勾选同意");
		click(reg, R.id.btn_agree);
		press(reg, R.id.reg_btn, "验证码错误");
		// The server reports the code it issued for m, so the real one can be typed.
		type(reg, R.id.yzm, AppHost.server().smsCode(m));
		type(reg, R.id.tuijian, inviter);
		press(reg, R.id.reg_btn, "注册成功");
		assertTrue(reg.isFinishing() && !login.isFinishing());
		// The register screen's result is handed to the login screen by hand. The login screen
		// should then finish on its own.
		shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(AppHost.waitFor(login::isFinishing)); // logged in with the new account
		AppHost.login(m, "abc123");
		// A large pageSize keeps the inviter's row on the one page fetched; the referral is
		// expected to have earned the inviter 10 credits.
		assertTrue(post(Contacts.REWARD_RANK, "pageSize", "1000").toString().contains("\"userName\":\"" + inviter + "\",\"credits\":\"10\""));
	}

	/**
	 * Forgot-password flow: a short password and a wrong code are refused in that order, the right
	 * code changes the password, and the screen then starts the login screen.
	 */
	@Test
	public void resetPassword() throws Exception {
		String m = newUser("");
		Activity f = tap(tap(me(), R.id.my_userinfo), R.id.forget_pw);
		type(f, R.id.username, m);
		press(f, R.id.yzm_btn, "获取成功,请查看手机");
		type(f, R.id.yzm, "000000");
		type(f, R.id.password, "xyz");
		press(f, R.id.next_btn, "密码为6-20位数字，字母，符号组合，请重新输入");
		type(f, R.id.password, "xyz789");
		press(f, R.id.next_btn, "验证码错误");
		type(f, R.id.yzm, AppHost.server().smsCode(m));
		press(f, R.id.next_btn, "密码修改成功");
		assertTrue(AppHost.open(shadowOf(f).getNextStartedActivity()) instanceof LoginActivity);
		// The old password must now be refused by the server directly.
		assertEquals("用户名或密码错误", post(Contacts.LOGIN, "userName", m, "password", "123456").getString("message"));
		// AppHost.login throws if the login screen does not finish, so this line is the check that
		// the new password works.
		AppHost.login(m, "xyz789");
	}

	@Test
	public void meTabShowsTheUserTheBadgesAndTheEntries() throws Exception {
		String m = newUser("");
		AppHost.login(m, "123456");
		// Three orders: one left unpaid, one paid, and one paid and shipped, so the pay, send and
		// get counters are each expected to read 1.
		order();
		String paid = order(), shipped = order();
		AppHost.server().setPaid(paid);
		ship(shipped);
		Activity home = me();
		see(home, m);
		until(() -> "1".equals(text(home, R.id.btn_order_pay)) && "1".equals(text(home, R.id.btn_order_send))
				&& "1".equals(text(home, R.id.btn_order_get)));
		// A broadcast whose action string is "1" with a num extra is expected to set the message
		// badge to 3.
		MyApplication.getInstance().sendBroadcast(new Intent("1").putExtra("num", "3"));
		AppHost.idle(200);
		assertEquals("3", badge(home));
		click(home, R.id.btn_quickmark);
		// A BitmapDrawable in the dialog's qr view shows that a code image was made and set.
		assertTrue(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qr)).getDrawable() instanceof BitmapDrawable);
		Activity list = tap(home, R.id.btn_obligation);
		// The single unpaid order lists with its payable total.
		see(list, "待付款", "应付:￥8.5");
		assertEquals(1, ((ListView) list.findViewById(R.id.order_list)).getCount());
	}

	@Test
	public void addressBookAddEditDefaultDeleteAndChoose() throws Exception {
		String m = newUser("");
		AppHost.login(m, "123456");
		// One address is seeded through the API, so it is row 0 and the new one becomes row 1.
		address("旧地址1号");
		Activity book = tap(me(), R.id.btn_my_address);
		see(book, "广东省广州市天河区旧地址1号");
		Activity add = tap(book, R.id.add);
		see(add, "新建地址");
		// The empty form is refused before any phone check.
		press(add, nsdk_string_navi_from_node_desc_format, "完善信息后再提交");
		type(add, nsdk_string_rg_pick_point, "王五");
		// Ten digits, so the next submit fails on the phone number after the area is filled.
		type(add, nsdk_string_rg_pick_via_point, "1350000000");
		type(add, nsdk_string_route_plan_mod_toll, "新港路8号");
		click(add, nsdk_string_route_plan_from_to);
		Dialog area = ShadowDialog.getLatestDialog();
		// First province, first city, third district; the area label must then read 广东省广州市海珠区.
		pick(area, R.id.province_list, 0);
		pick(area, R.id.city_list, 0);
		pick(area, R.id.area_list, 2);
		assertEquals("广东省广州市海珠区", text(add, nsdk_string_route_plan_distance_time));
		press(add, nsdk_string_navi_from_node_desc_format, "请输入正确的手机号码");
		type(add, nsdk_string_rg_pick_via_point, "13500000000");
		press(add, nsdk_string_navi_from_node_desc_format, "新建成功");
		// back asserts the form finished and delivers its result so the book reloads.
		back(book, add);
		see(book, "广东省广州市海珠区新港路8号");
		// The edit screen is whatever the book starts when row 1's edit button is clicked.
		Activity edit = tap(row(book, 1), R.id.btn_edit, book);
		see(edit, "编辑地址", "王五", "广东省广州市海珠区");
		type(edit, nsdk_string_route_plan_mod_toll, "新港路9号");
		press(edit, nsdk_string_navi_from_node_desc_format, "修改成功");
		back(book, edit);
		see(book, "广东省广州市海珠区新港路9号");
		// Making row 1 the default should move it to the top, so the wait is for row 0 to show 王五;
		// row 0 may be null while the list reloads.
		row(book, 1).findViewById(R.id.btn_set_addr).performClick();
		until(() -> row(book, 0) != null
				&& ((TextView) row(book, 0).findViewById(nsdk_string_rg_pick_point)).getText().equals("王五"));
		JSONObject l = api(Contacts.ADDRESS_LIST);
		assertEquals("新港路9号", l.getJSONArray("addressList").getJSONObject(0).getString("street"));
		assertEquals("1", l.getJSONArray("addressList").getJSONObject(0).getString("def"));
		// After the reorder, row 1 is the seeded address, so deleting it leaves one.
		row(book, 1).findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitToast("删除成功");
		l = api(Contacts.ADDRESS_LIST);
		assertEquals(1, l.getInt("totalCount"));

		// Opened anew with type=choose; clicking a row must return RESULT_CODE with that address's
		// id.
		Activity choose = AppHost.open(new Intent(book, MyAddressActivity.class).putExtra("type", "choose"));
		see(choose, "王五");
		((ListView) choose.findViewById(R.id.list_addr)).performItemClick(null, 0, 0);
		assertEquals(MyAddressActivity.RESULT_CODE, shadowOf(choose).getResultCode());
		assertEquals(l.getJSONArray("addressList").getJSONObject(0).getString("addressId"),
				shadowOf(choose).getResultIntent().getStringExtra("addressId"));
	}

	/**
	 * Eleven invited users give the journal eleven entries. The list shows 10 and loads the
	 * eleventh when the last row is selected, and each filter or period change reloads from page
	 * 1.
	 */
	@Test
	public void pointsJournalFiltersAndPages() throws Exception {
		String m = newUser("");
		for (int i = 0; i < 11; i++) {
			newUser(m);
		}
		AppHost.login(m, "123456");
		Activity a = tap(me(), R.id.btn_my_integral);
		// 110 matches eleven invites at 10 points each.
		see(a, "110", "邀请奖励");
		ListView list = (ListView) a.findViewById(nsdk_string_rg_menu_its_switch);
		until(() -> list.getAdapter().getCount() == 10);
		// Selecting the last loaded row is expected to fetch the next page.
		list.setSelection(9);
		until(() -> list.getAdapter().getCount() == 11);
		click(a, R.id.rb_in_integral); // from page 1 again (a page that was scrolled to shows 1 row)
		until(() -> list.getAdapter().getCount() >= 10);
		click(a, R.id.rb_out_integral);
		// The outgoing filter is expected to show no rows for this account.
		until(() -> list.getAdapter().getCount() == 0);
		// Picks item 1 of the status popup, then item 0 of the days popup.
		popup(a, R.id.status_layer, 1);
		until(() -> list.getAdapter().getCount() >= 10);
		popup(a, R.id.days_layer, 0);
		see(a, "增加积分", "一周");
		until(() -> list.getAdapter().getCount() >= 10);
	}

	@Test
	public void signInAndShakeWithTheirLogs() throws Exception {
		// An accelerometer is registered with the shadow sensor manager so the shake page can find
		// one.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		String m = newUser("");
		SharedPreferencesUtil p = AppHost.login(m, "123456");
		Activity ss = tap(tap(me(), R.id.btn_my_integral), R.id.tv_earn_integral);
		// The background object is kept to compare by identity after a failed sign-in.
		Object unsigned = ss.findViewById(R.id.sign_in_btn).getBackground();
		String loginSign = p.getString("loginSign");
		// A wrong loginSign makes the sign-in fail with 请先登录; the real sign is put back
		// afterwards.
		p.setString("loginSign", "expired");
		press(ss, R.id.sign_in_btn, "请先登录");
		assertTrue(unsigned == ss.findViewById(R.id.sign_in_btn).getBackground()); // a failed sign-in keeps the unsigned look
		p.setString("loginSign", loginSign);
		press(ss, R.id.sign_in_btn, "签到成功");
		// A second sign-in the same day is refused.
		press(ss, R.id.sign_in_btn, "今天已经签到过了");
		see(tap(ss, R.id.record_layout), "签到获得5积分");

		click(ss, R.id.rb_house2);
		see(ss, "您今天还有3次机会");
		// Three shakes use up the day's chances; each waits for the prize dialog and closes it
		// before the next.
		for (int i = 0; i < 3; i++) {
			shake();
			// Moves the main looper clock 2 s after each shake before polling for the dialog.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			until(() -> ShadowDialog.getLatestDialog().isShowing() && "恭喜您摇到".equals(text(ShadowDialog.getLatestDialog(), R.id.shark1)));
			ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		}
		see(ss, "您今天还有0次机会");
		shake();
		waitToast("亲，您今天的次数用光了，请明天再来吧");
		// The shake page is the second child of fl_house_content; its own record_layout is tapped,
		// with ss as the screen that starts the log.
		View shake = ((ViewGroup) ss.findViewById(R.id.fl_house_content)).getChildAt(1);
		Activity log = tap(shake, R.id.record_layout, ss);
		// The log must hold entries for 5, 2 and 10 points.
		see(log, "摇一摇获得5积分", "摇一摇获得2积分", "摇一摇获得10积分");

		// With a stale sign, the error must appear both on opening and on switching to the shake
		// tab, and no prize dialog may be showing.
		p.setString("loginSign", "stale");
		Activity again = AppHost.open(new Intent(ss, SignSharkActivity.class));
		waitToast("请先登录");
		// waitToast compares the latest toast text, so without this reset the same text from
		// opening would pass at once.
		ShadowToast.reset();
		click(again, R.id.rb_house2);
		waitToast("请先登录");
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messagesListReadStateAndBadge() throws Exception {
		String m = newUser("");
		SharedPreferencesUtil p = AppHost.login(m, "123456");
		String orderId = order();
		// msgnum in the preferences drives the me-tab badge; opening the message list must clear
		// it to empty.
		p.setString("msgnum", "2");
		Activity home = me();
		assertEquals("2", badge(home));
		Activity msgs = tap(home, R.id.btn_my_msg);
		assertEquals("", p.getString("msgnum"));
		see(msgs, "订单提交成功", "商家信息", "欢迎使用:\n注册成功，欢迎加入。");
		ListView list = (ListView) msgs.findViewById(R.id.list_integral);
		// Clicking a view in the second row must mark message 1 read on the server.
		list.getChildAt(1).findViewById(nsdk_string_rp_toast_fail_no_stop).performClick();
		until(() -> "1".equals(api(Contacts.MESSAGE_LIST)
				.getJSONArray("messageList").getJSONObject(1).getString("readed")));
		// Tapping a view in the first row opens the order it refers to.
		Activity detail = tap(list.getChildAt(0), nsdk_string_navi_destination_desc_format, msgs);
		see(detail, orderId, "待付款");
	}

	@Test
	public void orderToPayGoesToBillingThenIsCancelledAndDeleted() throws Exception {
		AppHost.login(newUser(""), "123456");
		String id = order();
		Activity list = tap(me(), R.id.btn_obligation);
		Activity d = first(list, R.id.order_list);
		see(d, id, "待付款", "柠檬茶 500ml", "8.50", "请尽快送达");
		// Tries three payment ways: ll_pay2 must fail with 支付失败 and the other two with the
		// not-installed toast. One of them must also start an activity whose intent carries a
		// non-empty tn extra.
		for (int way : new int[] { R.id.ll_pay2, R.id.ll_pay3, R.id.ll_pay1 }) {
			click(d, R.id.pay_btn);
			ShadowDialog.getLatestDialog().findViewById(way).performClick();
			waitToast(way == R.id.ll_pay2 ? "支付失败" : "您的手机未安装微信或微信版本过低");
		}
		until(() -> shadowOf(d).peekNextStartedActivity() != null);
		Activity union = AppHost.open(shadowOf(d).getNextStartedActivity());
		assertTrue(union.getIntent().getStringExtra("tn").length() > 0);
		back(d, union);
		// detail asks the server, so these status checks see the stored order, not the screen.
		assertEquals("5", detail(id).getString("statusId"));
		click(d, nsdk_string_route_plan_lack_data_12);
		assertEquals("确定取消订单？", text(ShadowDialog.getLatestDialog(), R.id.title_text));
		// Confirming the cancel dialog starts the reason screen; the first reason is chosen and
		// submitted.
		Activity why = tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes), R.id.yes, d);
		((RadioGroup) why.findViewById(R.id.rg_reason)).getChildAt(0).performClick();
		click(why, R.id.submit_btn);
		back(d, why);
		see(d, "交易关闭");
		assertEquals("4", detail(id).getString("statusId"));
		click(d, R.id.del_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitToast("删除成功");
		back(list, d);
		// Once deleted, the server answers 订单不存在.
		assertEquals("订单不存在", detail(id).getString("message"));
	}

	@Test
	public void shippedOrderIsReceivedThenBoughtAgainRatedFollowedAndItsMessagesShown() throws Exception {
		AppHost.login(newUser(""), "123456");
		String id = order();
		// ship pays the order and has the shop's account process it, so it lists under the
		// receiving tab.
		ship(id);
		Activity home = me();
		Activity d = first(tap(home, R.id.btn_receiving), R.id.order_list);
		see(tap(d, nsdk_string_rp_avoid_trafficjam_iknow), "订单状态：待收货", "订单已提交", "待发货");
		see(tap(d, nsdk_string_cruise_voice_speed_close), "【用户提交订单留言】请尽快送达");
		// Confirming receipt must close the detail screen.
		press(d, R.id.confirm_btn, "确定收货成功");
		assertTrue(d.isFinishing());
		assertEquals("3", detail(id).getString("statusId"));
		d = first(tap(home, R.id.btn_trade_success), R.id.order_list);
		see(d, "交易成功");
		// The evaluate screen must be given shop_id S1001.
		assertEquals("S1001", tap(d, R.id.evaluate_btn).getIntent().getStringExtra("shop_id"));
		click(d, R.id.bug_again_btn);
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null && ShadowDialog.getLatestDialog().isShowing());
		// Buy-again asks for confirmation; yes opens the cart, where the item must have quantity
		// 1.
		assertEquals(MyShopCartActivity.class, tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes), R.id.yes, d).getClass());
		assertEquals("1", api(Contacts.CART_GOODS)
				.getJSONArray("data").getJSONObject(0).getJSONArray("goods").getJSONObject(0).getString("nums"));
	}

	@Test
	public void circleCountsAndCollections() throws Exception {
		AppHost.login(newUser(""), "123456");
		// One collection each of three types; the fourth counter, num_counselor, must stay 0.
		String[][] collects = { { "2", "G1003" }, { "1", "S1001" }, { "4", "H1003" } };
		for (String[] c : collects) {
			api(Contacts.COLLECT, "type", c[0], "itemId", c[1]);
		}
		Activity circle = tap(me(), R.id.my_circle);
		until(() -> "1".equals(text(circle, R.id.num_commodity)) && "1".equals(text(circle, R.id.num_shop))
				&& "1".equals(text(circle, R.id.num_renting)) && "0".equals(text(circle, R.id.num_counselor)));
		see(tap(circle, R.id.circle_layout1), "薯片 原味");
		Activity shops = tap(circle, R.id.circle_layout2);
		see(shops, "天河优选超市");
		((PullToRefreshListView) shops.findViewById(R.id.pull_list)).getRefreshableView().performItemClick(null, 1, 1);
		assertEquals("S1001", shadowOf(shops).getNextStartedActivity().getStringExtra("shop_id"));
		see(tap(circle, R.id.circle_layout4), "岗顶公寓", "3800");
	}

	@Test
	public void settingsCacheFeedbackVersionHomeEntriesAndLogout() throws Exception {
		String m = newUser("");
		SharedPreferencesUtil p = AppHost.login(m, "123456");
		String sign = p.getString("loginSign");
		Activity home = me();
		Activity make = tap(home, R.id.btn_my_homemake);
		((GridView) make.findViewById(R.id.gv_type)).performItemClick(null, 1, 1);
		see(make, "换锁", "清洁");
		Activity more = tap(home, R.id.btn_my_more);
		press(more, R.id.btn_clear_cache, "缓存已清除");
		Activity fb = tap(more, R.id.btn_feedback);
		type(fb, R.id.content, "很好用");
		// The counter is typed length over 100, and 很好用 is 3 characters.
		assertEquals("3/100", text(fb, R.id.textNum));
		// The installed versionCode is set to 0 and external storage reported mounted before the
		// about screen checks the version.
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity about = tap(more, R.id.message_layout);
		AppHost.idle(500);
		click(about, nsdk_string_rg_space_search_result_tip_tail);
		AppHost.idle(100);
		Dialog v = ShadowDialog.getLatestDialog();
		assertEquals("BrineTro_Phone.apk", text(v, R.id.version_name));
		assertEquals("当前已是最新版本。", text(v, R.id.version_update_content).trim());
		v.findViewById(R.id.down_btn).performClick();
		until(() -> v.findViewById(R.id.version_update_install_layer).getVisibility() == View.VISIBLE);
		v.findViewById(R.id.install_btn).performClick();
		waitToast("下载失败，请检查网络");
		see(AppHost.open(new Intent(home, MessageActivity.class)), "当前版本为：1.0");

		// Logout must clear loginSign and stop the push service.
		press(more, R.id.login_out, "退出成功");
		assertEquals("", p.getString("loginSign"));
		assertEquals(MyPushService.class.getName(), shadowOf(MyApplication.getInstance()).getNextStoppedService().getComponent().getClassName());
		// post sends the old sign, since api would now read the empty one; the server must refuse
		// it with "-1".
		assertEquals("-1", post(Contacts.ORDER_COUNT, "userId", p.getString("userId"), "loginSign", sign).getString("code"));
	}

	/**
	 * Two friends invited by m: the page must count 2 and 20 points and list both, and the ranking
	 * tab must show m.
	 */
	@Test
	public void inviteRewardsAndRanking() throws Exception {
		String m = newUser("");
		String a = newUser(m), b = newUser(m);
		AppHost.login(m, "123456");
		Activity r = AppHost.open(new Intent(MyApplication.getInstance(), InviteRewardActivity.class));
		see(r, "已邀请2位好友", "累计奖励20积分", a, b);
		click(r, R.id.paihan_l_btn);
		see(r, m);
	}

	// helpers

	/** The app from its launcher (welcome on the first run, then splash and the tabs), with the me tab shown. */
	private static Activity me() throws Exception {
		// The server starts first so the app's URLs point at it before any screen loads.
		AppHost.server();
		// The launcher is followed twice, and the last activity of the second run is taken as the
		// tab host.
		AppHost.follow(AppHost.launcherIntent());
		Activity home = AppHost.follow(AppHost.launcherIntent());
		// Clicks the tab view with id nsdk_string_rp_toast_fail_too_close to show the me tab.
		click(home, nsdk_string_rp_toast_fail_too_close);
		AppHost.idle(300);
		return home;
	}

	private static Activity tap(Activity a, int id) throws Exception {
		// Searches the whole decor view, so any view in the window can be tapped.
		return tap(a.getWindow().getDecorView(), id, a);
	}

	private static Activity tap(View root, int id, Activity screen) throws Exception {
		// getNextStartedActivity removes the intent from the queue, and open fails if nothing was
		// started.
		root.findViewById(id).performClick();
		AppHost.idle(100);
		return AppHost.open(shadowOf(screen).getNextStartedActivity());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void see(Activity a, String... texts) throws Exception {
		// Waits until every text appears, then asserts each one so a failure prints the missing
		// text with the whole screen.
		AppHost.waitFor(() -> {
			for (String t : texts) {
				if (!AppHost.screenText(a).contains(t)) {
					return false;
				}
			}
			return true;
		});
		for (String t : texts) {
			assertTrue(t + " not in:\n" + AppHost.screenText(a), AppHost.screenText(a).contains(t));
		}
	}

	private static String badge(Activity home) {
		// The badge is the nsdk_string_rp_toast_fail_dest5_deviate view inside the message button.
		return ((TextView) home.findViewById(R.id.btn_my_msg).findViewById(nsdk_string_rp_toast_fail_dest5_deviate)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static View row(Activity a, int position) {
		ListView l = (ListView) a.findViewById(R.id.list_addr);
		// getChildAt counts from the first visible row, so position is shifted; the result is null
		// for a row off screen or not yet laid out.
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	private static void popup(Activity a, int id, int position) {
		click(a, id);
		// The popup that the click opened is taken as the latest one from the application shadow.
		PopupWindow w = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
		((ListView) w.getContentView().findViewById(nsdk_string_rg_menu_its_switch))
				.performItemClick(null, position, position);
	}

	private static Activity first(Activity a, int listId) throws Exception {
		// Waits for a price sign so the list has loaded before its first row is clicked.
		see(a, "￥");
		((ListView) a.findViewById(listId)).performItemClick(null, 0, 0);
		return AppHost.open(shadowOf(a).getNextStartedActivity());
	}

	private static JSONObject detail(String orderId) throws Exception {
		return api(Contacts.ORDER_DETAIL, "orderId", orderId);
	}

	private static void pick(Dialog d, int listId, int position) {
		ListView l = (ListView) d.findViewById(listId);
		l.performItemClick(null, position, position);
	}

	private static void back(Activity caller, Activity done) throws Exception {
		// The finished screen's result is delivered to the caller by hand, then the looper runs so
		// the caller can reload.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		AppHost.idle(200);
	}

	private static String address(String street) throws Exception {
		// Adds a non-default address in 天河区; memo holds the full text the book displays.
		return api(Contacts.ADDRESS_ADD, "shipName", "张三",
				"shipMobile", "13500000001", "provinceId", "440000", "cityId", "440100", "regionId", "440106", "street", street,
				"memo", "广东省广州市天河区" + street, "def", "0").getString("addressId");
	}

	private static String order() throws Exception {
		// Each call adds a new address and orders one G1002 with the note 请尽快送达 for shop S1001,
		// returning the orderIds string.
		return api(Contacts.ORDER_ADD, "addressId", address("体育西路1号"), "paymentId", "2", "orderitemslist[0].merchandiseId", "G1002", "orderitemslist[0].nums", "1",
				"message", "{\"shopList\":[{\"S1001\":\"请尽快送达\"}]}")
						.getString("orderIds");
	}

	/** Pays the order (the billing service tells the server) and has its shop send it out. */
	private static void ship(String orderId) throws Exception {
		// Marks the order paid, then logs in the fixed shop account over HTTP to process it with
		// processCode 2.
		AppHost.server().setPaid(orderId);
		JSONObject owner = post(Contacts.LOGIN, "userName", "13800000002", "password", "123456");
		assertEquals("1", post(Contacts.ORDER_PROCESS, "orderId", orderId, "userId", owner.getString("userId"), "loginSign",
				owner.getString("loginSign"), "processCode", "2", "processer", "2").getString("code"));
	}

	private static void shake() {
		// Two events, x = 0 then x = 20, give the listener a sudden jump in acceleration.
		for (float x : new float[] { 0, 20 }) {
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 0 }).build());
		}
	}

	private static SensorManager sensors() {
		return (SensorManager) MyApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
	}

	private static boolean serviceStarted(Class<?> c) {
		// Drains the started-service queue until the class is found; entries read before a match
		// are consumed.
		for (Intent i; (i = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				return true;
			}
		}
		return false;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void press(Activity a, int id, String toast) throws Exception {
		click(a, id);
		waitToast(toast);
	}

	private static void waitToast(String text) throws Exception {
		// An identical earlier toast passes at once, since only the latest text is compared.
		AppHost.waitFor(() -> text.equals(toast()));
		assertEquals(text, toast());
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		assertTrue(AppHost.waitFor(condition));
	}

	private static String mobile() throws Exception {
		String m;
		do {
			// "158" plus eight zero-padded random digits makes 11 digits; it retries until
			// MOBILE_VALIDATE answers code "1".
			m = "158" + String.format("%08d", (int) (Math.random() * 100000000));
		} while (!"1".equals(post(Contacts.MOBILE_VALIDATE, "mobile", m).getString("code")));
		return m;
	}

	private static String newUser(String come) throws Exception {
		AppHost.server();
		// Registers over HTTP with MD5Util's sign of 123456 and the server's sms code; come is the
		// inviter's mobile, or empty for none.
		String m = mobile();
		post(Contacts.REG_SEND_CODE, "mobile", m);
		post(Contacts.REGISTER, "mobile", m, "password", MD5Util.createSign("123456"), "validateCode",
				AppHost.server().smsCode(m), "come", come);
		return m;
	}

	/** A form POST to the stand-in with the session that the app holds. */
	private static JSONObject api(String url, String... kv) throws Exception {
		SharedPreferencesUtil p = MyApplication.getInstance().getSharedPreferences();
		// userId and loginSign go first; copyOf pads the array with nulls that the arraycopy then
		// fills, so 2 strings in kv give 6 in all.
		String[] all = java.util.Arrays.copyOf(new String[] { "userId", p.getString("userId"), "loginSign", p.getString("loginSign") }, 4 + kv.length);
		System.arraycopy(kv, 0, all, 4, kv.length);
		return post(url, all);
	}

	private static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Values are URL-encoded as UTF-8 and keys are sent as written; kv must hold an even
			// count.
			body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes next() return the whole response body as one token.
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(s.next());
	}
}
