/*
 * Result screen shown after a recharge or a withdrawal; the launching intent's type extra chooses
 * between them, with "1" meaning recharge and anything else meaning withdrawal. For a recharge it
 * fetches the balance with a signed POST. When the handler receives success, it shows either the
 * success text with the balance or a failure text, depending on the result extra. For a withdrawal
 * it shows fixed pending text at once. The buttons either restart the matching flow or open the
 * transaction list, and they branch on the same type extra.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class AfterDepositctivity extends Activity implements View.OnClickListener {
	TextView result, vTitle;
	ImageView result_img;
	Button back_btn, recharge_btn, history_list_btn;
	Intent intent;
	Loading loading;
	/**
	 * The balance reply fills this before success is posted, and the handler reads it when it
	 * builds the recharge text; it stays empty until then.
	 */
	String balance = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(com.baidu.navisdk.R.layout.nsdk_layout_newer_guide_dialog);
		initUI();
	}

	private void initUI() {
		loading = new Loading(this);
		vTitle = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_yawing);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		recharge_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos);
		recharge_btn.setOnClickListener(this);
		history_list_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_map_point);
		history_list_btn.setOnClickListener(this);

		result = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_nav_node_company);
		result_img = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_nav_node_home);

		vTitle.setText(getIntent().getStringExtra("title"));
		if (getIntent().getStringExtra("type").equals("1")) {
			getBalance();
		} else {
			// A withdrawal needs no request, so the result text and both button labels change
			// right away.
			result.setText("提现申请已提交，等待银行处理，约1-3个工作日内到账。");
			recharge_btn.setText("继续提现");
			history_list_btn.setText("查看提现记录");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos:
			// Reopens the flow this screen reports on and then finishes this screen, so pressing
			// back on the new screen does not return to this result.
			if (getIntent().getStringExtra("type").equals("1")) {
				intent = new Intent(AfterDepositctivity.this,
						RechargeDepositActivity.class);
			} else {
				intent = new Intent(AfterDepositctivity.this,
						WithdrawActivity.class);
			}
			startActivity(intent);
			finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_route_plan_map_point:
			intent = new Intent(AfterDepositctivity.this,
					MyBusinessCountflowActivity.class);
			// For withdrawals the list opens with type "4"; recharges pass no type and get the
			// list's default view. This screen stays open behind the list.
			if (!getIntent().getStringExtra("type").equals("1"))
				intent.putExtra("type", "4");
			startActivity(intent);
			break;
		}
	}

	public void getBalance() {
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
		// The sign covers the stored login sign, shop id and user id in that order, which differs
		// from the order they were put into the map.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences()
						.getString("shopId"), MyApplication.getInstance()
						.getSharedPreferences().getString("userId")));

		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shop/ProvPay/queryForApp.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// On code "1" the balance is stored before the message is sent, so the
							// handler reads the new value. The success text passed along is never
							// shown, because case 1 does not read msg.obj.
							if (jsonObject.getString("code").equals("1")) {
								balance = jsonObject.getString("balance");
								sendToHandler(1, "获取成功");
							} else {
								sendToHandler(0,
										jsonObject.getString("message"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}

					}
				});
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				ToastUtil.showToast(AfterDepositctivity.this, msg.obj
						.toString());
				break;
			case 1:
				loading.cancel();

				// A successful balance request only means the balance is known. Whether the
				// recharge itself worked comes from the result extra, where "1" means success.
				if (getIntent().getStringExtra("result").equals("1")) {
					result.setText("充值成功，备付金余额" + balance + "元");
					result_img.setBackgroundResource(R.drawable.success);
					result_img.setBackgroundResource(R.drawable.success);
				} else {
					result.setText("充值失败");
					result_img
							.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_btn_zoom_in_disabled);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Wraps the text in a Message so the listener callbacks can hand results to the handler.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
}
