/*
 * Robolectric tests that drive the merchant account screens through their own views against the
 * backend server started by AppHost. They cover bank account binding, deposit top-up and payment,
 * withdrawal, the account journal, merchant order detail and cancel, a member's trade list, and
 * invite sharing. Each test logs in with AppHost.login, opens a screen by class name with the
 * string extras it reads, and acts on views found by id. Screens started by a screen are not run
 * automatically: the test takes the next started intent, opens it, and hands any result back with
 * receiveResult. Helpers wait by running the main looper, because replies arrive on other threads.
 */
package com.dravanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.brinetro.activity.my.InviteRewardActivity;
import com.brinetro.activity.unuse.AddBankCountActivity;
import com.brinetro.activity.unuse.BusinessOrderDetailActivity;
import com.brinetro.activity.unuse.InviteLoginActivity;
import com.brinetro.activity.unuse.InviteShareActivity;
import com.brinetro.activity.unuse.MemberTradeDetailActivity;
import com.brinetro.activity.unuse.MyBankCountActivity;
import com.brinetro.activity.unuse.MyBusinessCountflowActivity;
import com.brinetro.activity.unuse.RechargeDepositActivity;
import com.brinetro.activity.unuse.RechargeDepositInfoActivity;
import com.brinetro.activity.unuse.WithdrawActivity;
import com.brinetro.activity.unuse.WithdrawInfoActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.util.Contacts;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/** The merchant account screens (started by their manifest entries with the extras that they read). */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	/**
	 * Both accounts log in with PASSWORD, which the withdrawal test also types as the pay
	 * password.
	 */
	private static final String OWNER = "13800000002", CUSTOMER = "13800000000", PASSWORD = "123456";
	/** The confirm button of the deposit and withdrawal screens. */
	private static final int OK = R.string.nsdk_string_route_plan_node_my_pos;

	@After
	public void unpaid() {
		// UPPayAssistEx.paid is static, so it is reset after every test; otherwise a test that set
		// it would make later deposits in other tests pay.
		UPPayAssistEx.paid = false;
	}

	@Test
	public void bankAccountsBindWithPickersAndSetTheDefault() throws Exception {
		ownerLoggedIn();
		Activity list = start(MyBankCountActivity.class);
		// The existing default card is shown masked: its first four digits, then ****, then its
		// last three.
		see(list, "6222****333");
		click(list, R.string.nsdk_string_rp_toast_fail_start_deviate);
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		Activity add = AppHost.open(addIntent);
		// pick opens each picker row, taps an entry by position and returns the result; these
		// positions must produce the three texts checked next.
		pick(add, R.string.nsdk_string_rg_menu_speed_tip, 1);
		pick(add, R.string.nsdk_string_rg_menu_status_on, 3);
		pick(add, R.string.nsdk_string_rg_menu_set_end_pt_btn, 1);
		see(add, "银行存折", "招商银行", "军人证");
		String number = "6225880012345678901";
		type(add, R.string.nsdk_string_rg_menu_route_plan_btn, "张三");
		type(add, R.string.nsdk_string_rg_menu_route_detail_btn, number);
		type(add, R.string.nsdk_string_rg_menu_space_search_btn, "440100199001011234");
		type(add, R.string.nsdk_string_rg_tts_stop_when_music, "13800000002");
		click(add, R.string.nsdk_string_rg_meter);
		// until waits for the success toast, after which the add screen has finished.
		until("添加成功");
		assertTrue(add.isFinishing());

		// The list is sent the add screen's result, here RESULT_CANCELED, before its rows are
		// checked.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
		ListView rows = (ListView) list.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		// Masked form of the new 19-digit number: the first 4 digits, ****, and substring(16), the
		// last 3, giving 6225****901.
		int row = row(rows, number.substring(0, 4) + "****" + number.substring(16));
		assertTrue(text(rows.getAdapter().getView(row, null, rows)).contains("未绑定"));
		rows.performItemClick(null, row, row);
		Intent setIntent = shadowOf(list).getNextStartedActivity();
		Activity set = AppHost.open(setIntent);
		see(set, "张三", "银行存折", "招商银行", "军人证", number.substring(0, 4) + "****" + number.substring(16));
		// touch sends DOWN and UP because the default switch reacts to touch rather than click;
		// the confirm dialog then names the current default card.
		touch(set.findViewById(R.string.nsdk_string_rg_kilometer));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog.getWindow().getDecorView()).contains("已绑定默认支付卡中国工商银行6222****333，确定更换为此卡？"));
		dialog.findViewById(R.id.yes).performClick();
		until("绑定成功");

		shadowOf(list).receiveResult(setIntent, Activity.RESULT_CANCELED, null);
		// Waits for the reloaded rows; the position is looked up again below, so the result is not
		// kept.
		row(rows, number.substring(0, 4) + "****");
		assertTrue(text(rows.getAdapter().getView(row(rows, "6222****333"), null, rows)).contains("未绑定"));
		// After the switch, the old default reads 未绑定 and the new card reads 已绑定.
		assertTrue(text(rows.getAdapter().getView(row(rows, number.substring(0, 4) + "****"), null, rows)).contains("已绑定"));
	}

	@Test
	public void bindingChecksEachFieldInTurnAndTheDefaultCannotBeSwitchedOff() throws Exception {
		ownerLoggedIn();
		Activity add = start(AddBankCountActivity.class);
		// The add screen checks one field per press, in this order, so each round fills the field
		// just reported and presses again. The fifth message, about the bank, has no text field
		// and is answered by the pick below.
		String[] messages = { "请输入开户名", "请输入银行账号", "请输入证件号码", "请输入绑定银行账户的手机号码", "请选择开户银行" };
		int[] fields = { R.string.nsdk_string_rg_menu_route_plan_btn, R.string.nsdk_string_rg_menu_route_detail_btn,
				R.string.nsdk_string_rg_menu_space_search_btn, R.string.nsdk_string_rg_tts_stop_when_music };
		for (int i = 0; i < messages.length; i++) {
			click(add, R.string.nsdk_string_rg_meter);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				type(add, fields[i], "123");
			}
		}
		pick(add, R.string.nsdk_string_rg_menu_status_on, 0);
		click(add, R.string.nsdk_string_rg_meter);
		// With every field filled with 123, the next check rejects the card details and the screen
		// must stay open.
		until("请填写正确的银行卡信息");
		assertFalse(add.isFinishing());

		// the default switch: declining the question turns it back off
		View swith = add.findViewById(R.string.nsdk_string_rg_kilometer);
		touch(swith);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// Cancelling turned the switch off again, so a second touch asks again and shows the
		// dialog.
		touch(swith);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Activity list = start(MyBankCountActivity.class);
		see(list, "6222");
		ListView rows = (ListView) list.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		// Opens the already bound card from the list; switching its default off is refused with a
		// toast.
		int row = row(rows, "已绑定");
		rows.performItemClick(null, row, row);
		Activity set = AppHost.open(shadowOf(list).getNextStartedActivity());
		touch(set.findViewById(R.string.nsdk_string_rg_kilometer));
		assertEquals("您的提现账户不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void depositOrdersAndPaysThroughTheBillingStandIns() throws Exception {
		ownerLoggedIn();
		Activity entry = start(RechargeDepositActivity.class);
		see(entry, "元");
		// The balance as shown, with its unit, is kept so that later screens can be checked for
		// the same value.
		String balance = text(entry.findViewById(R.id.balance_text)).trim();
		type(entry, R.id.recharge_money_edt, "50");
		click(entry, OK);
		Intent infoIntent = shadowOf(entry).getNextStartedActivity();
		Activity info = AppHost.open(infoIntent);
		see(info, "50元", balance);
		// UnionPay answers unpaid: the screen stays, without a result
		payByUnionPay(info);
		AppHost.idle(500);
		// The unpaid answer starts no result screen and leaves the info screen open.
		assertTrue(shadowOf(info).getNextStartedActivity() == null);
		assertFalse(info.isFinishing());
		click(info, OK);
		// A second confirm is refused because the order was already placed.
		assertEquals("您已经下过单", ShadowToast.getTextOfLatestToast());
		// A fresh entry screen still shows the old balance, so the unpaid attempt changed nothing.
		see(start(RechargeDepositActivity.class), balance);

		// a test's own call sets the payment paid: the result screen shows the new balance
		UPPayAssistEx.paid = true;
		// The info screen is opened again from the same intent so this attempt starts from a fresh
		// screen.
		info = AppHost.open(infoIntent);
		payByUnionPay(info);
		assertTrue(AppHost.waitFor(started(info)));
		Activity after = AppHost.open(shadowOf(info).getNextStartedActivity());
		// The expected balance is the old one plus 50, with two decimals in the US locale; for
		// example, 1000.00元 becomes 1050.00.
		String now = String.format(java.util.Locale.US, "%.2f", Double.parseDouble(balance.replace("元", "")) + 50);
		see(after, "备付金充值", "充值成功，备付金余额" + now + "元");
		click(after, R.string.nsdk_string_route_plan_map_point);
		Activity flow = AppHost.open(shadowOf(after).getNextStartedActivity());
		// The journal opened from the result screen lists the top-up as 50.00元.
		see(flow, "充值", "50.00元");
	}

	@Test
	public void depositChecksTheAmountAndWeChatPayNeedsItsApp() throws Exception {
		ownerLoggedIn();
		Activity entry = start(RechargeDepositActivity.class);
		click(entry, OK);
		assertEquals("请填写充值金额", ShadowToast.getTextOfLatestToast());
		// A lone dot is not an amount, so confirming starts nothing.
		type(entry, R.id.recharge_money_edt, ".");
		click(entry, OK);
		assertTrue(shadowOf(entry).getNextStartedActivity() == null);
		type(entry, R.id.recharge_money_edt, "0");
		// The amount field does not keep a lone 0 and is left empty.
		assertEquals("", ((EditText) entry.findViewById(R.id.recharge_money_edt)).getText().toString());
		click(entry, OK);
		assertTrue(shadowOf(entry).getNextStartedActivity() == null);

		// Opened directly with recharge and balance extras, skipping the entry screen.
		Activity info = start(RechargeDepositInfoActivity.class, "recharge", "30", "balance", "1000.00");
		click(info, OK);
		// dialogShown ignores the loading dialog, so this waits for the payment choice dialog.
		assertTrue(AppHost.waitFor(dialogShown()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay3).performClick();
		until("您的手机未安装微信或微信版本过低");
	}

	@Test
	public void withdrawalSettlesWithThePayPassword() throws Exception {
		ownerLoggedIn();
		Activity w = start(WithdrawActivity.class);
		// The bank account shows with its middle masked, and the fee shows as 2元.
		see(w, " **** **** ", "2元");
		// settled is the withdrawable balance text read from minBalance, unit included.
		String settled = text(w.findViewById(R.id.minBalance)).trim();
		type(w, R.id.recharge_money_edt, "20");
		click(w, OK);
		Activity info = AppHost.open(shadowOf(w).getNextStartedActivity());
		see(info, "20元", "2元", settled, " **** **** ");
		type(info, R.id.password, PASSWORD);
		click(info, OK);
		assertTrue(AppHost.waitFor(started(info)));
		Activity after = AppHost.open(shadowOf(info).getNextStartedActivity());
		see(after, "提现", "提现申请已提交，等待银行处理，约1-3个工作日内到账。");
		click(after, OK);
		w = AppHost.open(shadowOf(after).getNextStartedActivity());
		// The new balance is settled minus the 20 withdrawn and the 2 fee; for example, 100.00元
		// becomes 78.00元.
		String left = String.format(java.util.Locale.US, "%.2f元", Double.parseDouble(settled.replace("元", "")) - 22);
		see(w, left);
	}

	@Test
	public void withdrawalChecksTheAmountFeeAndPassword() throws Exception {
		ownerLoggedIn();
		Activity w = start(WithdrawActivity.class);
		see(w, "2元", " **** **** ");
		int amount = R.id.recharge_money_edt;
		click(w, OK);
		assertEquals("请填写提现金额", ShadowToast.getTextOfLatestToast());
		type(w, amount, "0");
		click(w, OK);
		assertEquals("提现金额至少大于0元", ShadowToast.getTextOfLatestToast());
		// The fee line follows the amount as it is typed: 2元 for a lone dot and for amounts up to
		// 1000, and 0元 at 1000.01.
		type(w, amount, ".");
		see(w, "2元");
		click(w, OK);
		assertEquals("请填写提现金额", ShadowToast.getTextOfLatestToast());
		type(w, amount, "1000.01");
		see(w, "0元");
		type(w, amount, "1000");
		see(w, "2元");
		type(w, amount, "99999");
		click(w, OK);
		// 99999 is more than the balance, so the screen refuses it.
		assertEquals("金额不足", ShadowToast.getTextOfLatestToast());

		// Opened directly with amount and fee extras; a missing pay password and then a wrong one
		// are both refused, and no result screen starts.
		Activity info = start(WithdrawInfoActivity.class, "amount", "10", "fee", "2");
		see(info, " **** **** ");
		click(info, OK);
		assertEquals("请输入提现密码", ShadowToast.getTextOfLatestToast());
		type(info, R.id.password, "654321");
		click(info, OK);
		until("支付密码错误");
		assertTrue(shadowOf(info).getNextStartedActivity() == null);
	}

	@Test
	public void accountJournalFiltersByTypeAndDateAndPages() throws Exception {
		ownerLoggedIn();
		Activity flow = start(MyBusinessCountflowActivity.class);
		ListView rows = (ListView) flow.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		see(flow, "状态", "时间");
		// The cash line is a number with two decimals followed by 元, plus the newline that text()
		// adds.
		assertTrue(text(flow.findViewById(R.id.cash_text)).matches("\\d+\\.\\d\\d元\n"));
		// Before the date filter is changed no 2015 rows show, and choosing 所有 in the days popup
		// brings them in.
		assertFalse(rows(rows).contains("2015-"));
		click(flow, R.id.days_layer);
		popup("所有");
		row(rows, "2015-");
		// A page holds 10 rows; scrolling to the end loads the next page, which holds the
		// 2015-10-02 entry.
		assertEquals(10, rows.getAdapter().getCount());
		scrollDown(rows);
		row(rows, "2015-10-02 10:00:00");
		click(flow, R.id.status_layer);
		popup("提现");
		see(flow, "提现", "所有");
		row(rows, "2015-11-10 10:09:00");
		// After filtering to 提现, the word appears as many times as there are rows, since splitting
		// the text on it gives the count plus one pieces.
		assertEquals(rows.getAdapter().getCount(), rows(rows).split("提现").length - 1);
	}

	@Test
	public void merchantOrderDetailShowsTheOrderAndRunsItsActions() throws Exception {
		// The customer places one order before the owner logs in, so the login switches the app to
		// the owner's account.
		String orderId = customerOrders(1);
		ownerLoggedIn();
		Activity d = start(BusinessOrderDetailActivity.class, "order_id", orderId);
		see(d, "待发货", orderId, "矿泉水 550ml", "货到付款", "李四", "广州市天河区天河路1号", "小慧", "4.00", "暂无留言信息");
		// This view is hidden while the order is 待发货 and is used below once the order has shipped.
		assertEquals(View.GONE, d.findViewById(R.string.nsdk_string_route_plan_lack_data_14).getVisibility());
		click(d, R.string.nsdk_string_rp_avoid_trafficjam);
		until("打印中，请稍等");
		click(d, R.string.nsdk_string_route_plan_lack_data_15);
		// Shipping moves the status on to 待收货.
		see(d, "待收货");
		click(d, R.string.nsdk_string_route_plan_lack_data_14);
		// The view that was hidden before shipping now brings up the reminder text, the shop name
		// and a reply option.
		see(d, "商家提醒您及时收货", "天河优选超市", "回复");
		click(d, R.string.nsdk_string_route_plan_lack_data_18);
		see(d, "交易成功");
		assertEquals(View.GONE, d.findViewById(R.string.nsdk_string_route_plan_lack_data_15).getVisibility());
		click(d, R.string.nsdk_string_rg_no_gps);
		// Leaving the screen sets CODE as its result, with the final status in the order_status
		// extra.
		assertEquals(BusinessOrderDetailActivity.CODE, shadowOf(d).getResultCode());
		assertEquals("交易成功", shadowOf(d).getResultIntent().getStringExtra("order_status"));
	}

	@Test
	public void merchantCancelTakesAReasonAndFailedRequestsShowTheServersAnswer() throws Exception {
		String orderId = customerOrders(1);
		ownerLoggedIn();
		Activity d = start(BusinessOrderDetailActivity.class, "order_id", orderId);
		see(d, "待发货");
		click(d, R.string.nsdk_string_route_plan_lack_data_12);
		Intent reasonIntent = shadowOf(d).getNextStartedActivity();
		// The reason screen receives the order id and a processer of 2.
		assertEquals(orderId, reasonIntent.getStringExtra("orderId"));
		assertEquals("2", reasonIntent.getStringExtra("processer"));
		Activity reason = AppHost.open(reasonIntent);
		((RadioButton) reason.findViewById(2)).setChecked(true);
		// The radio button with id 2 is checked and a free-text reason typed; the reason screen's
		// result is then handed back by hand.
		type(reason, R.id.et_content, "缺货");
		click(reason, R.id.submit_btn);
		shadowOf(d).receiveResult(reasonIntent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
		see(d, "已取消", "缺货");
		assertEquals(View.GONE, d.findViewById(R.string.nsdk_string_route_plan_lack_data_12).getVisibility());
		click(d, R.string.nsdk_string_route_plan_lack_data_13);
		// Once the order is cancelled, the other action is refused and the server's message shows
		// as a toast.
		until("订单当前状态不能进行该操作");

		Activity none = start(BusinessOrderDetailActivity.class, "order_id", "NO-SUCH-ORDER");
		// An unknown order id gets the server's 订单不存在 answer as a toast.
		until("订单不存在");
	}

	@Test
	public void memberTradesFilterByStatusDayAndTypeAndPage() throws Exception {
		// Eleven orders make more than one page of 10, so scrolling can load an 11th row.
		customerOrders(11);
		ownerLoggedIn();
		Activity m = start(MemberTradeDetailActivity.class, "member_bianhao", "U1001");
		ListView rows = (ListView) m.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		see(m, "待发货", "货到付款");
		assertEquals(10, rows.getAdapter().getCount());
		scrollDown(rows);
		assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() > 10));
		click(m, R.id.order_status_layout);
		popup("待发货");
		click(m, R.id.order_status_time);
		popup("一周");
		see(m, "待发货", "一周");
		// After the status and one-week filters, every row shows 待发货 exactly once.
		assertEquals(rows.getAdapter().getCount(), rows(rows).split("待发货").length - 1);
		click(m, R.id.member_trade_layout);
		popup("看房订金");
		see(m, "看房订金");
		// After the 看房订金 type is chosen, the view with this id is hidden once the list reloads.
		assertTrue(AppHost.waitFor(() -> m.findViewById(R.string.nsdk_string_rg_menu_voice_mode).getVisibility() == View.GONE));
	}

	@Test
	public void inviteSharesThroughShareSdkAndOpensTheRewards() throws Exception {
		ownerLoggedIn();
		Activity invite = start(InviteLoginActivity.class);
		click(invite, R.id.invite_now);
		Activity share = AppHost.open(shadowOf(invite).getNextStartedActivity());
		assertEquals(InviteShareActivity.class, share.getClass());
		click(share, R.id.share_qq);
		// Both share buttons answer with a version toast instead of sharing.
		assertEquals("本地QQ版本过低，请升级后分享", ShadowToast.getTextOfLatestToast());
		click(share, R.id.share_cicle);
		assertEquals("本地微信版本过低，请升级后分享", ShadowToast.getTextOfLatestToast());
		click(invite, R.id.invite_reward);
		assertEquals(InviteRewardActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
	}

	/** The customer orders n times at shop S1001 (cash on delivery, so to ship); answers the last order id. */
	private static String customerOrders(int n) throws Exception {
		// Logs in as the customer through the app, adds a delivery address with a form POST, and
		// places n orders the same way, reusing the session's userId and loginSign.
		AppHost.server();
		AppHost.login(CUSTOMER, PASSWORD);
		String userId = MyApplication.getInstance().getSharedPreferences().getString("userId");
		String sign = MyApplication.getInstance().getSharedPreferences().getString("loginSign");
		String address = post(Contacts.ADDRESS_ADD, "userId", userId, "loginSign", sign, "shipName", "李四", "shipMobile", CUSTOMER,
				"street", "天河路1号", "memo", "广州市天河区天河路1号").getString("addressId");
		String id = null;
		for (int k = 0; k < n; k++) {
			// Each order is for two of item G1001 with paymentId 1; the id is read from the
			// reply's first orderInfos entry, and only the last order's id is returned.
			id = post(Contacts.ORDER_ADD, "userId", userId, "loginSign", sign, "addressId", address, "paymentId", "1",
					"orderitemslist[0].merchandiseId", "G1001", "orderitemslist[0].nums", "2").getJSONArray("orderInfos")
					.getJSONObject(0).getString("orderId");
		}
		return id;
	}

	// ------------------------------------------------------------------ helpers

	private static void ownerLoggedIn() throws Exception {
		AppHost.server();
		AppHost.login(OWNER, PASSWORD);
	}

	private static Activity start(Class<? extends Activity> c, String... extras) throws Exception {
		Intent i = new Intent().setClassName("com.dravanix.activity", c.getName());
		// Extras are taken as key-value pairs, and an odd trailing key is ignored.
		for (int k = 0; k + 1 < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return AppHost.open(i);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** A tap on a view that acts on touch (the switch buttons). */
	private static void touch(View v) {
		// Both events use time 0 and position (1,1), forming one tap for views that act in
		// onTouchEvent rather than on click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Waits until the screen shows each text. */
	private static void see(Activity a, String... texts) throws Exception {
		// Each check reads the whole screen text again, so the texts may appear in any order and
		// at different moments within the 10 s wait.
		boolean ok = AppHost.waitFor(() -> {
			for (String t : texts) {
				if (!AppHost.screenText(a).contains(t)) {
					return false;
				}
			}
			return true;
		});
		// On failure the message carries the current screen text.
		assertTrue(AppHost.screenText(a) + " lacks " + java.util.Arrays.toString(texts), ok);
	}

	private static void until(String toast) throws Exception {
		// waitFor's result is ignored; the assertion that follows reports a timeout as a mismatch
		// with the latest toast.
		AppHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static Callable<Boolean> dialogShown() {
		// The loading dialog is excluded, so the wait ends only when another dialog is showing.
		return () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof com.brinetro.view.Loading);
	}

	private static Callable<Boolean> started(Activity a) {
		// peek leaves the intent in place, so the caller can still take it with
		// getNextStartedActivity.
		return () -> shadowOf(a).peekNextStartedActivity() != null;
	}

	/**
	 * Confirms the deposit and picks UnionPay: the order, its transaction number, the stand-in's pay
	 * screen and its answer back (when a test has set it paid, the server hears of it first).
	 */
	private static void payByUnionPay(Activity info) throws Exception {
		click(info, OK);
		assertTrue(AppHost.waitFor(dialogShown()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay1).performClick();
		assertTrue(AppHost.waitFor(started(info)));
		Intent i = shadowOf(info).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
		// When paid is set, the server is told the first order code's id before the pay screen
		// opens.
		if (UPPayAssistEx.paid) {
			AppHost.server().setPaid(((RechargeDepositInfoActivity) info).codes.get(0).getOrder_Id());
		}
		Activity union = AppHost.open(i);
		// The pay screen's own result code and intent are handed back to the info screen.
		shadowOf(info).receiveResult(i, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
	}

	/** Opens a picker from the row, taps its entry at pos and hands the answer back. */
	private static void pick(Activity from, int rowId, int pos) throws Exception {
		click(from, rowId);
		Intent i = shadowOf(from).getNextStartedActivity();
		Activity picker = AppHost.open(i);
		ListView l = visibleList(picker.getWindow().getDecorView());
		// Waits for the picker's list to fill, since its entries may load after the screen opens.
		assertTrue(AppHost.waitFor(() -> l.getAdapter().getCount() > 0));
		l.performItemClick(null, pos, pos);
		shadowOf(from).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static ListView visibleList(View v) {
		// Searches depth first and returns the first visible ListView, skipping any hidden subtree
		// as a whole.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			ListView l = visibleList(((ViewGroup) v).getChildAt(k));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** The position of the first row of the list whose text contains t (waits for it). */
	private static int row(ListView l, String t) throws Exception {
		// A one-element array lets the lambda store the position; -1 means no row was found and
		// fails the assertion.
		int[] at = { -1 };
		AppHost.waitFor(() -> {
			for (int k = 0; k < l.getAdapter().getCount(); k++) {
				// Rows are built with getView rather than read from the screen, so rows that are
				// not laid out count too.
				if (text(l.getAdapter().getView(k, null, l)).contains(t)) {
					at[0] = k;
					return true;
				}
			}
			return false;
		});
		assertTrue("no row with " + t, at[0] >= 0);
		return at[0];
	}

	/** Scrolls the list to its end, as a fling does; the screen's scroll listener then asks for the next page. */
	private static void scrollDown(ListView l) throws Exception {
		// Selecting the last row counts as reaching the end; the 300 ms idle gives the next page
		// request time to answer.
		l.setSelection(l.getAdapter().getCount() - 1);
		AppHost.idle(300);
	}

	/** The text of all rows of the list (laid out or not). */
	private static String rows(ListView l) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < l.getAdapter().getCount(); k++) {
			sb.append(text(l.getAdapter().getView(k, null, l)));
		}
		return sb.toString();
	}

	/** Picks the entry named t in the popup list that the screen shows last. */
	private static void popup(String t) throws Exception {
		assertTrue(AppHost.waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
		PopupWindow p = latestPopup();
		ListView l = visibleList(p.getContentView());
		int k = row(l, t);
		l.performItemClick(null, k, k);
	}

	private static PopupWindow latestPopup() {
		// Robolectric's application shadow records the most recently shown popup window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			// Every TextView adds its text and a newline, even when empty, in depth-first order.
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			sb.append(text(((ViewGroup) v).getChildAt(k)));
		}
		return sb.toString();
	}

	/** A form POST to the backend stand-in; answers the reply. */
	private static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			// Keys are written as given and only values are URL-encoded, so a value of a b is sent
			// as a+b.
			body.append(k > 0 ? "&" : "").append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
		}
		// Setting doOutput makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter makes next return the whole reply at once; an empty reply makes next
		// throw.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String reply = s.next();
		in.close();
		return new JSONObject(reply);
	}
}
