/*
 * Shows a withdrawal confirmation screen. It displays the amount and fee passed in the launching
 * Intent, then fetches the shop's withdrawal and bank details; on confirm it posts a signed settle
 * request that carries an MD5 of the entered password. Both request callbacks avoid touching
 * views: they call sendToHandler with a code (0 toast and stop loading, 1 details loaded, 2
 * submitted), and the Handler does the UI work. doWithDraw reads bankCount, which only a
 * successful details response fills, so confirming before that sends the values of a freshly
 * created BankCount.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetro.application.MyApplication;
import com.brinetro.bean.BankCount;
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

/**
 * 提现
 */
public class WithdrawInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Filled from the withdraw.do response with the full account data (id, full card number,
	 * holder, bank), which doWithDraw later sends and signs.
	 */
	BankCount bankCount;
	TextView cash, fee, minBalance, bankName, bankNumber_sort, accountName;
	EditText password_edt;
	Button back_btn, recharge_btn;
	Loading loading;
	/**
	 * Written in the details callback and read only when the handler processes code 1, which is
	 * posted after all of them are set.
	 */
	String minBalance_str, balance_text_str, bankName_str,
			bankNumber_sort_str, accountName_str,sign_key;
	String fee_str; // "提现手续费"

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_withdraw_info);
		// Must run after setContentView, since every findViewById in initUI needs the inflated
		// layout.
		initUI();
	}

	// 初始化控件
	private void initUI() {
		loading = new Loading(this);
		bankCount = new BankCount();

		cash = (TextView) findViewById(R.id.cash);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		recharge_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos);
		minBalance = (TextView) findViewById(R.id.minBalance);
		bankName = (TextView) findViewById(R.id.bankName);
		bankNumber_sort = (TextView) findViewById(R.id.bankNumber_sort);
		accountName = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_menu_route_plan_btn);
		fee = (TextView) findViewById(R.id.fee);
		password_edt = (EditText) findViewById(R.id.password);

		back_btn.setOnClickListener(this);
		recharge_btn.setOnClickListener(this);

		// Amount and fee arrive as String extras; if one is absent getStringExtra returns null and
		// the label reads "null元".
		cash.setText(getIntent().getStringExtra("amount") + "元");
		fee.setText(getIntent().getStringExtra("fee") + "元");
		// Started last so the views that handler case 1 writes to are already bound.
		getWithDrawMsg();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();

			break;
		case com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos:// 确认提现
			// Spaces are stripped before the empty check, so an input of only spaces gets the
			// toast; doWithDraw strips them the same way before hashing.
			if (!TextUtils.isEmpty(password_edt.getText().toString()
					.replaceAll(" ", ""))) {
				doWithDraw();
			} else {
				ToastUtil.showToast(WithdrawInfoActivity.this, "请输入提现密码");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 获得提现信息
	 */
	public void getWithDrawMsg() {
		// The callback always posts code 0 or 1, and both handler cases cancel this dialog.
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
		// The sign is built from the same three stored values sent above, read again from
		// preferences.
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId"), MyApplication
								.getInstance().getSharedPreferences()
								.getString("shopId")));
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shop/Withdraw/withdraw.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n "
								+ "1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// org.json getString turns a numeric code 1 into "1" too; any other
							// code shows the server's message, and a missing key throws
							// JSONException, which lands in the parse-error toast.
							if (jsonObject.getString("code").equals("1")) {
								minBalance_str = jsonObject
										.getString("minBalance");// 剩余提现金额
								balance_text_str = jsonObject
										.getString("balance");// 账户余额
								bankName_str = jsonObject.getString("bankName");// 银行名称
								bankNumber_sort_str = jsonObject
										.getString("bankNumber_sort");// 银行卡号
								accountName_str = jsonObject
										.getString("accountName");// 银行户名
								// bankCount keeps the full bankNumber for the submit request,
								// while bankNumber_sort is only shown on screen.
								bankCount.setAccountId(jsonObject
										.getString("accountId"));
								bankCount.setCount(jsonObject
										.getString("bankNumber"));
								bankCount.setCountName(jsonObject
										.getString("accountName"));
								bankCount.setCountBank(jsonObject
										.getString("bankName"));

								// The empty text is ignored; case 1 reads the fields set above
								// rather than msg.obj.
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
	 * 确认提现
	 */
	public void doWithDraw() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("accountId", bankCount.getAccountId());
		mHashMap.put("bankNumber", bankCount.getCount());
		mHashMap.put("bankName", bankCount.getCountBank());
		mHashMap.put("accountName", bankCount.getCountName());
		mHashMap.put("amount", getIntent().getStringExtra("amount"));
		// Only the MD5 of the space-stripped password goes into the request, never the typed text.
		mHashMap.put("paypwd", MD5Util.createSign(password_edt.getText()
				.toString().replaceAll(" ", "")));
		mHashMap.put("shopId", MyApplication.getInstance()
				.getSharedPreferences().getString("shopId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		// sign_key covers accountId, amount, bankNumber, bankName, accountName, password hash and
		// shopId in that order. It is sent as _sign_key and is also an input to sign below, so it
		// has to be computed first.
		sign_key = MD5Util.createSign(bankCount.getAccountId(),
				getIntent().getStringExtra("amount"), bankCount.getCount(),
				bankCount.getCountBank(), bankCount.getCountName(),
				MD5Util.createSign(password_edt.getText().toString()
						.replaceAll(" ", "")), MyApplication.getInstance()
						.getSharedPreferences().getString("shopId"));
		mHashMap.put("_sign_key", sign_key);
		// sign chains loginSign, userId, the four account fields, amount, password hash, sign_key
		// and shopId.
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId"), bankCount.getAccountId(),
						bankCount.getCount(), bankCount.getCountBank(),
						bankCount.getCountName(), getIntent().getStringExtra(
								"amount"), MD5Util.createSign(password_edt
								.getText().toString().replaceAll(" ", "")),
						sign_key, MyApplication.getInstance()
								.getSharedPreferences().getString("shopId")));
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shop/Withdraw/settleApply.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n "
								+ "1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// Code 2 makes the handler open the result screen and close this
								// one.
								sendToHandler(2, "");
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
	 * Created without an explicit Looper, so it binds to the thread that constructs the activity
	 * (the main thread), and setText and startActivity run there whatever thread the callbacks
	 * use.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 提示信息
				// msg.obj is always a String here, because sendToHandler is the only sender and
				// takes a String.
				ToastUtil.showToast(WithdrawInfoActivity.this, msg.obj
						.toString());
				loading.cancel();
				break;
			case 1:// 提现信息返回成功
				loading.cancel();
				minBalance.setText(minBalance_str + "元");
				bankName.setText(bankName_str);
				bankNumber_sort.setText(bankNumber_sort_str);
				accountName.setText(accountName_str);
				break;
			case 2:// 提现提交成功
				loading.cancel();
				// type "2" and the title tell the result screen which flow finished. finish()
				// follows, so Back does not return to an already submitted form.
				Intent intent = new Intent(WithdrawInfoActivity.this,
						AfterDepositctivity.class);
				intent.putExtra("type", "2");
				intent.putExtra("title", "提现");
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	/**
	 * The request callbacks call this; obtainMessage takes a pooled Message, and the handler's
	 * thread processes it.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

}
