/*
 * Withdrawal entry screen. On start it fetches the shop's balance, minimum balance, bank details
 * and fee, and it lets the user type an amount. The fetch listener stores these values in the
 * *_str fields and signals handler through sendToHandler, which fills the views on the activity's
 * thread. Typing recomputes fee_str locally and updates the fee label the same way. Pressing the
 * withdraw button checks the amount against minBalance_str and fee_str; if the check passes, it
 * hands amount and fee to WithdrawInfoActivity and closes, so the check relies on values written
 * by a successful fetch.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends Activity implements View.OnClickListener {
	Button back_btn, recharge_btn;
	/**
	 * String copies of the server response, written by the fetch listener and read by handler.
	 * fee_str is also overwritten by the amount watcher and read when submitting.
	 */
	String fee_str, minBalance_str, balance_text_str, bankName_str,
			bankNumber_sort_str, accountName_str;
	Loading loading;
	TextView balance_text, minBalance, bankName, bankNumber_sort, accountName,
			fee;
	EditText recharge_money_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_withdraw);
		initUI();
	}

	private void initUI() {
		loading = new Loading(WithdrawActivity.this);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		recharge_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos);
		balance_text = (TextView) findViewById(R.id.balance_text);
		minBalance = (TextView) findViewById(R.id.minBalance);
		bankName = (TextView) findViewById(R.id.bankName);
		bankNumber_sort = (TextView) findViewById(R.id.bankNumber_sort);
		accountName = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_route_plan_btn);
		fee = (TextView) findViewById(R.id.fee);
		recharge_money_edt = (EditText) findViewById(R.id.recharge_money_edt);
		// Attached before the fetch starts. Each edit posts what 3, so the fee label updates
		// through handler.
		recharge_money_edt.addTextChangedListener(new TextWatcher() {
			// The displayed fee becomes "0" for amounts strictly above 1000 and "2" otherwise,
			// including an empty field. For example, 1000 gives a fee of 2 and 1000.01 gives 0. A
			// value that is not a number also gives a fee of 2.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(recharge_money_edt.getText().toString()
						.replaceAll(" ", ""))) {
					try {
					if (Float.parseFloat(recharge_money_edt.getText()
							.toString().replaceAll(" ", "")) > 1000) {
						fee_str = "0";
						sendToHandler(3, fee_str);
					} else {
						fee_str = "2";
						sendToHandler(3, fee_str);
					}
					} catch (NumberFormatException e) {
						fee_str = "2";
						sendToHandler(3, fee_str);
					}
				} else {
					fee_str = "2";
					sendToHandler(3, fee_str);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		back_btn.setOnClickListener(this);
		recharge_btn.setOnClickListener(this);
		// The fetch starts after the listeners are attached, and minBalance_str stays unset until
		// it succeeds.
		getWithDrawMsg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back button: closes without submitting.
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos:
			// Spaces are removed before every check. The same stripped text is what gets forwarded
			// as "amount". A value that is not a number is treated like an empty one.
			try {
			if (TextUtils.isEmpty(recharge_money_edt.getText().toString()
					.replaceAll(" ", ""))) {
				ToastUtil.showToast(WithdrawActivity.this, "请填写提现金额");
			} else if (Float.parseFloat(recharge_money_edt.getText().toString()
					.replaceAll(" ", "")) <= 0) {
				ToastUtil.showToast(WithdrawActivity.this, "提现金额至少大于0元");
			} else if (Float.parseFloat(recharge_money_edt.getText().toString()
					.replaceAll(" ", "")) + Float.parseFloat(fee_str) > Float
					.parseFloat(minBalance_str)
					|| (Float.parseFloat(minBalance_str) == 0)) {
				// The amount plus the fee must not exceed minBalance_str, and a minBalance_str of
				// 0 is always refused. With a minimum balance of 100 and a fee of 2, 98 passes
				// because 100 is not above 100, while 98.5 fails at 100.5.
				ToastUtil.showToast(WithdrawActivity.this, "金额不足");
			} else {
				// This screen finishes on success, so returning from WithdrawInfoActivity does not
				// come back here.
				Intent intent = new Intent(WithdrawActivity.this,
						WithdrawInfoActivity.class);
				intent.putExtra("amount", recharge_money_edt.getText()
						.toString().replaceAll(" ", ""));
				intent.putExtra("fee", fee_str);
				startActivity(intent);
				finish();
			}
			} catch (NumberFormatException e) {
				ToastUtil.showToast(WithdrawActivity.this, "请填写提现金额");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads withdrawal details for the stored user and shop, and shows the loading view until
	 * handler receives a result.
	 */
	public void getWithDrawMsg() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("shopId", MyApplication.getInstance()
				.getSharedPreferences().getString("shopId"));
		// The sign covers loginSign, userId and shopId in that order, matching the plain fields.
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("shopId")));
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shop/Withdraw/withdraw.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// The six fields are read only when "code" is "1". A missing key
							// throws JSONException and is reported through the catch branch as
							// what 0.
							if (jsonObject.getString("code").equals("1")) {
								minBalance_str = jsonObject
										.getString("minBalance");
								balance_text_str = jsonObject
										.getString("balance");
								bankName_str = jsonObject.getString("bankName");
								bankNumber_sort_str = jsonObject
										.getString("bankNumber_sort");
								accountName_str = jsonObject
										.getString("accountName");
								// The server's fee is only the starting value; any later edit in
								// the amount field replaces it.
								fee_str = jsonObject.getString("fee");
								sendToHandler(1, "");
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * 发送到handler
	 * 
	 * @param what
	 *            标志
	 * @param msg
	 *            信息
	 */
	public void sendToHandler(int what, String msg) {
		// Reuses a pooled Message from handler: obj carries the text, and what selects the branch
		// in handleMessage.
		android.os.Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Created on the activity's thread during construction, so handleMessage runs there. Codes are
	 * 0 for failure, 1 for fetch success and 3 for a fee update from the amount watcher.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// After a failed fetch the withdraw button is hidden, so no amount can be
				// submitted without fetched limits.
				recharge_btn.setVisibility(View.GONE);
				ToastUtil.showToast(WithdrawActivity.this, msg.obj.toString());
				loading.cancel();
				break;
			case 1:
				loading.cancel();
				// Amount labels get the "元" suffix, and bank details are shown as received.
				balance_text.setText(balance_text_str + "元");
				minBalance.setText(minBalance_str + "元");
				bankName.setText(bankName_str);
				bankNumber_sort.setText(bankNumber_sort_str);
				accountName.setText(accountName_str);
				fee.setText(fee_str + "元");
				break;
			// Only the fee label changes, because the watcher has already updated fee_str.
			case 3:
				fee.setText(msg.obj.toString() + "元");
				break;
			default:
				break;
			}
		};
	};
}
