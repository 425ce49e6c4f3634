/*
 * Runs a one-time deposit top-up for the amount passed in the launching intent, then lets the user
 * pay it by UnionPay or WeChat. Tapping the confirm button posts a deposit order. Its reply is
 * stored as the PayCode in codes and the pay dialog opens, whose callbacks start either a UnionPay
 * TN request or a WeChat prepay request. Each network reply, success or failure, becomes a Message
 * whose what code picks the next step in the handler: 0 shows an error, 1 opens the UnionPay
 * plugin, 2 opens the result screen, 3 shows the pay dialog and 5 sends the WeChat request.
 * UnionPay outcomes arrive in onActivityResult and are confirmed with the server, while onResume
 * checks the static MyApplication.WXPAY flag for a WeChat outcome.
 */
package com.brinetro.activity.unuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.application.MyApplication;
import com.brinetro.bean.PayCode;
import com.brinetro.bean.PayWxEntity;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.util.WXPayInstance;
import com.brinetro.view.Loading;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备付金充值信息界面
 */
public class RechargeDepositInfoActivity extends Activity implements View.OnClickListener, SelectPayDialog.Callback {
	// 后退按钮,确认充值
	Button back_btn, recharge_btn;
	// 充值金额,余额文本
	TextView recharge_money_text, balance_text;
	/**
	 * Holds the order created by goToRecharge. An entry is added only on a successful reply, which
	 * also sets isRecharge and blocks further orders, so index 0 is the order every later step
	 * reads.
	 */
	public ArrayList<PayCode> codes;
	Loading loading;
	/**
	 * UnionPay transaction number saved from the getUnionPayTNCode reply and passed to the payment
	 * plugin in handler case 1.
	 */
	String tn;
	/**
	 * Pay-method dialog with this activity as its callback, so the user's choice lands in pay,
	 * payWx or payZhifu.
	 */
	SelectPayDialog dialog;
	// 是否已经下单
	boolean isRecharge = false;
	/**
	 * WeChat API handle created with Contacts.WXAppId and handed to WXPayInstance once the prepay
	 * data arrives.
	 */
	private IWXAPI api;
	/**
	 * Filled from the payByWXPay reply in payWx and read by handler case 5; it stays null until
	 * such a reply succeeds.
	 */
	PayWxEntity payWxEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_recharge_deposit_info);
		initUI();
	}

	private void initUI() {
		api = WXAPIFactory.createWXAPI(this, Contacts.WXAppId);
		codes = new ArrayList<PayCode>();
		loading = new Loading(this);
		dialog = new SelectPayDialog(this);
		dialog.setCallback(this);
		// Not cancelable, so the back key does not dismiss the pay choice.
		dialog.setCancelable(false);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		recharge_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos);
		recharge_money_text = (TextView) findViewById(R.id.recharge_money_text);
		balance_text = (TextView) findViewById(R.id.balance_text);

		back_btn.setOnClickListener(this);
		recharge_btn.setOnClickListener(this);
		// Both texts show the raw intent extras with the yuan suffix; a missing extra is
		// concatenated as "null".
		recharge_money_text.setText(getIntent().getStringExtra("recharge") + "元");
		balance_text.setText(getIntent().getStringExtra("balance") + "元");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps: // 后退
			finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos: // 充值
			// isRecharge turns true only after an order is created, so a failed order request
			// leaves the button usable for a retry while a second order is refused.
			if (!isRecharge) {
				goToRecharge();
			} else {
				ToastUtil.showToast(this, "您已经下过单");
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// The flag is reset to 0 before acting on 1 or 2, so the same WeChat outcome is not
		// handled again on a later resume; 0 means nothing to do.
		switch (MyApplication.WXPAY) {
		case 1:
			MyApplication.WXPAY = 0;
			Toast.makeText(RechargeDepositInfoActivity.this, "支付成功", 1000).show();
			Bundle b = new Bundle();
			b.putSerializable("codekey", codes);
			Intent intent = new Intent(RechargeDepositInfoActivity.this,
					AfterDepositctivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("result", "1");
			intent.putExtra("title", "备付金充值");
			intent.putExtra("resultStr", "充值成功，备付金余额");
			intent.putExtras(b);
			this.startActivity(intent);
			finish();
			break;
		case 2:
			MyApplication.WXPAY = 0;
			Toast.makeText(RechargeDepositInfoActivity.this, "支付失败", 1000).show();
			break;
		case 0:

			break;
		}
		super.onResume();
	}

	/**
	 * 支付
	 * 
	 * @param order_id
	 * @param order_amount
	 * @param order_time
	 */
	@Override
	public void pay(String order_id, String order_amount, String order_time,
			int position) {
		// The loading view stays up until the handler gets a reply message, since every handler
		// case cancels it.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		// The order fields come from the stored first order rather than from the method's
		// parameters.
		mHashMap.put("orderId", codes.get(0).getOrder_Id());
		mHashMap.put("loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		mHashMap.put("orderTime", codes.get(0).getOrder_Time());
		mHashMap.put("orderAmount", codes.get(0).getPay_Amount());
		mHashMap.put("channelCode", "04");
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		// The sign covers loginSign, userId, order id, order time, pay amount and channel "04", in
		// that order; the same channel value is sent as channelCode, so the two must change
		// together.
		mHashMap.put(
				"sign",
				MD5Util.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"), MyApplication
								.getInstance().getSharedPreferences()
								.getString("userId"), codes.get(0).getOrder_Id(), codes
								.get(0).getOrder_Time(), codes.get(0)
								.getPay_Amount(), "04"));
		// Replies are not acted on here; each branch posts to the handler so the loading view and
		// UI updates run on the handler's thread.
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayTNCode.do",
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n"
										+ " 1.请求的服务器异常. \n"
										+ " 2.你的网络异常,请检查你的网络.");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// Code "1" means success; any other code shows the server's message
							// field, and if that field is missing getString throws and the catch
							// reports a parse error instead.
							if (jsonObject.getString("code").equals("1")) {
								tn = jsonObject.getString("tn");
								sendToHandler(1, "成功");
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
	 * Confirms a UnionPay payment with the server after the plugin reports success, sending the
	 * same fields and sign as pay but to getUnionPayResult; a code "1" reply posts message 2,
	 * which opens the result screen.
	 */
	public void payResult() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("orderId", codes.get(0).getOrder_Id());
		mHashMap.put("loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		mHashMap.put("orderTime", codes.get(0).getOrder_Time());
		mHashMap.put("orderAmount", codes.get(0).getPay_Amount());
		mHashMap.put("channelCode", "04");
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put(
				"sign",
				MD5Util.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"), MyApplication
								.getInstance().getSharedPreferences()
								.getString("userId"), codes.get(0).getOrder_Id(), codes
								.get(0).getOrder_Time(), codes.get(0)
								.getPay_Amount(), "04"));
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayResult.do",
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n"
										+ " 1.请求的服务器异常. \n"
										+ " 2.你的网络异常,请检查你的网络.");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(2, "支付成功");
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
	 * 提交充值
	 * 
	 */
	public void goToRecharge() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("amount", getIntent().getStringExtra("recharge"));
		mHashMap.put("shopId", MyApplication.getInstance()
				.getSharedPreferences().getString("shopId"));
		mHashMap.put("loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		// The sign covers loginSign, userId, shopId and the "recharge" amount, in that order,
		// matching the fields sent above.
		mHashMap.put(
				"sign",
				MD5Util.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"), MyApplication
								.getInstance().getSharedPreferences()
								.getString("userId"), MyApplication
								.getInstance().getSharedPreferences()
								.getString("shopId"), getIntent()
								.getStringExtra("recharge")));
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shop/ProvPay/depositForApp.do", "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n"
										+ " 1.请求的服务器异常. \n"
										+ " 2.你的网络异常,请检查你的网络.");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// Only the first orderInfos entry is read; an empty array makes
								// getJSONObject(0) throw, which is reported as a parse error and
								// leaves codes empty.
								JSONArray jsonArray = jsonObject
										.getJSONArray("orderInfos");
								PayCode payCode = new PayCode();
								payCode.setOrder_Id(jsonArray.getJSONObject(0)
										.getString("orderId"));
								payCode.setPay_Amount(jsonArray.getJSONObject(0)
										.getString("amount"));
								payCode.setShop_Name(jsonArray.getJSONObject(0)
										.getString("shopName"));
								payCode.setOrder_Time(jsonArray.getJSONObject(0)
										.getString("orderTime"));
								payCode.setOrder_Status("付款");
								codes.add(payCode);
								// Message 3 marks the order as placed and opens the pay dialog
								// with this order's id, amount and time.
								sendToHandler(3, "提交成功");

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent only shows a toast.
		if (data == null) {
			ToastUtil.showToast(this, "返回的数据为空");
		} else {
			Bundle bundle = data.getExtras();
			String str = bundle.getString("pay_result");
			// Only "success" continues, to the server-side check in payResult; "fail" and "cancel"
			// change nothing on screen.
			if (str.equalsIgnoreCase("success")) {
				payResult();
			} else if (str.equalsIgnoreCase("fail")) {

			} else if (str.equalsIgnoreCase("cancel")) {

			}
		}
	}

	/**
	 * 更新activity内容
	 * 
	 * @param what值0:数据获取失败.
	 * @param what值1:调用银联支付窗口成功
	 * @param msg
	 */
	public void sendToHandler(int what, String msg) {
		// what chooses the handler case and obj carries the text shown in toasts; the handler acts
		// on 0, 1, 2, 3 and 5 and ignores other codes.
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * the activity, and every case runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(RechargeDepositInfoActivity.this,
						msg.obj.toString());
				loading.cancel();
				break;
			case 1:
				loading.cancel();
				// Starts the UnionPay plugin with the stored tn, the "price" extra and
				// Contacts.mMode; the plugin's outcome returns to onActivityResult.
				UPPayAssistEx.startPayByJAR(RechargeDepositInfoActivity.this,
						PayActivity.class, "0009", getIntent().getStringExtra(
								"price"), tn, Contacts.mMode);
				break;
			case 2:
				loading.cancel();
				Bundle b = new Bundle();
				// The order list travels as "codekey" with fixed type, result and title extras;
				// finish then removes this screen from the back stack.
				b.putSerializable("codekey", codes);
				Toast.makeText(RechargeDepositInfoActivity.this,
						msg.obj.toString(), 1000).show();
				Intent intent = new Intent(RechargeDepositInfoActivity.this,
						AfterDepositctivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("result", "1");
				intent.putExtra("title", "备付金充值");
				intent.putExtra("resultStr", "充值成功，备付金余额");
				intent.putExtras(b);
				RechargeDepositInfoActivity.this.startActivity(intent);
				finish();
				break;
			case 3:
				loading.cancel();
				// Set here rather than on the tap, so only a created order blocks further taps.
				isRecharge = true;
				dialog.setOrderId(codes.get(0).getOrder_Id(), codes.get(0)
						.getPay_Amount(), codes.get(0).getOrder_Time(), 0);
				dialog.show();
				break;

			case 5:
				loading.cancel();
				ToastUtil.showToast(RechargeDepositInfoActivity.this, "信息获取成功");
				// No outcome is handled here; onResume is where MyApplication.WXPAY is checked.
				WXPayInstance.getInstance().sendPayReq(api, payWxEntity);
				break;

			}
		}
	};

	@Override
	public void payWx(String order_id, String order_amount, String order_time,
			int position) {
		// Without WeChat support no request is made and message 0 shows the install hint.
		if (MyApplication.getInstance().isSurportWxPay()) {
			loading.show();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("terminalId", MyApplication.terminalID);
			mHashMap.put("model", MyApplication.model);
			mHashMap.put("orderId", order_id);
			mHashMap.put("userId", MyApplication.getInstance()
					.getSharedPreferences().getString("userId"));
			mHashMap.put("loginSign",
					MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign"));
			mHashMap.put("orderTime", order_time);
			mHashMap.put("orderAmount", order_amount);
			mHashMap.put("channelCode", "03");
			mHashMap.put("itemName", "备付金充值");
			// Unlike the UnionPay sign, this one covers only loginSign, userId, order id and
			// amount; order time and channelCode are sent but are not part of it.
			mHashMap.put(
					"sign",
					MD5Util.createSign(
							MyApplication.getInstance().getSharedPreferences()
									.getString("loginSign"), MyApplication
									.getInstance().getSharedPreferences()
									.getString("userId"), order_id,
							order_amount));
			AsyncRunner.getInstance().request(
					Contacts.IP_ADDRESS + "shopapp/WebPay/payByWXPay.do",
					"POST", mHashMap.entrySet(), new AsyncListener() {

						@Override
						public void onException(Object exceptionInfo) {
							sendToHandler(
									0,
									"请求失败,可能有以下的原因:\n"
											+ " 1.请求的服务器异常. \n"
											+ " 2.你的网络异常,请检查你的网络.");

						}

						@Override
						public void onComplete(String values) {
							try {
								JSONObject jsonObject = new JSONObject(values);
								if (jsonObject.getString("code").equals("1")) {
									// All eight keys must be present; a missing one throws, the
									// broad catch reports a parse error, and payWxEntity is left
									// partly filled.
									payWxEntity = new PayWxEntity();
									payWxEntity.setOrderId(jsonObject
											.getString("orderId"));
									payWxEntity.setPrepayId(jsonObject
											.getString("prepayid"));
									payWxEntity.setTotalFee(jsonObject
											.getString("total_fee"));
									payWxEntity.setAccessTolken(jsonObject
											.getString("access_token"));
									payWxEntity.setAppid(jsonObject
											.getString("appid"));
									payWxEntity.setNoncestr(jsonObject
											.getString("noncestr"));
									payWxEntity.setPartnerid(jsonObject
											.getString("partnerid"));
									payWxEntity.setTimestamp(jsonObject
											.getString("timestamp"));
									sendToHandler(5, "获取成功");

								} else {
									sendToHandler(0,
											jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								sendToHandler(0, "数据解析异常!");
							}

						}
					});
		} else {
			sendToHandler(0, "您的手机未安装微信或微信版本过低");
		}

	}

	/**
	 * Dialog callback for a further pay method; its body is empty, so choosing it shows no loading
	 * and sends no request.
	 */
	@Override
	public void payZhifu(String order_id, String pay_amount, String time,
			int pos) {
		
		
	}

}
