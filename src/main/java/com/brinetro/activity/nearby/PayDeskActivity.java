/*
 * Shows the outcome of a just-submitted order and lets the user pay each listed order through
 * UnionPay, WeChat Pay or Alipay, started from PayCodeAdapter's row callbacks. Each channel first
 * posts a signed request to the shop server, and the network callback passes results to one
 * Handler through sendToHandler, keyed by message numbers. The handler then launches the matching
 * payment SDK. UnionPay results come back in onActivityResult and are confirmed with the server by
 * payResult, Alipay results arrive as message 8, and WeChat results are read from
 * MyApplication.WXPAY in onResume. The fields order_Id, order_Amount, order_Time and p carry the
 * order being paid between these steps, so starting a new payment overwrites the previous one's
 * state.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.MyOderActivity;
import com.brinetro.activity.other.WebBusinessActivity;
import com.brinetro.adapter.PayCodeAdapter;
import com.brinetro.alipay.AlipayUtils;
import com.brinetro.alipay.PayResult;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.PayCode;
import com.brinetro.bean.PayWxEntity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.wxpay.PayUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dravanix.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements PayCodeAdapter.Callback so list rows can call payTn, payWx and payZhifu with an order
 * and its row position.
 */
public class PayDeskActivity extends Activity implements View.OnClickListener, PayCodeAdapter.Callback {
	Button back_btn, shopping_btn, order_btn;
	private String order_Id;
	private String order_Amount;
	private String delivery_wayId;
	private String order_Time;
	/**
	 * Row index into payCodes of the order being paid. It is set before a payment SDK starts and
	 * used afterwards to mark that row as paid.
	 */
	int p;
	public static final String CODEKEY = "codekey";
	public ArrayList<PayCode> payCodes;
	ListView pay_code;
	PayCodeAdapter adapter;
	TextView result;
	ImageView result_img;
	Loading loading;
	/**
	 * Transaction number returned by getUnionPayTNCode in payTn and handed to the UnionPay plugin
	 * in handler case 1.
	 */
	private String tn;
	/**
	 * Filled in payWx's success callback and consumed by handler case 5.
	 */
	private PayWxEntity payWxEntity;
	/** 支付宝 添加 */
	// 商品名称
	private String subject;
	// 商品描述
	private String body;
	// 商品价格
	private String price;
	Intent intent;
	public static int CODE = 3;
	/**
	 * Created with the activity on the main thread, so network callbacks and worker threads route
	 * all UI work through it. Codes: 0 error toast, 1 start UnionPay, 2 UnionPay confirmed, 5
	 * start WeChat Pay, 6 start Alipay, 7 Alipay account check, 8 Alipay outcome.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 显示异常信息
				// Only sendToHandler posts code 0, so obj is always a String here.
				ToastUtil.showToast(PayDeskActivity.this, msg.obj.toString());
				loading.cancel();
				break;

			case 1:
				loading.cancel();
				// order_Amount is already in hundredths at this point, converted in payTn, and tn
				// comes from the same server response. The plugin's outcome returns through
				// onActivityResult.
				UPPayAssistEx.startPayByJAR(PayDeskActivity.this,
						PayActivity.class, "0009", order_Amount, tn,
						Contacts.mMode);
				break;
			case 2:
				loading.cancel();
				Toast.makeText(PayDeskActivity.this, msg.obj.toString(), 1000)
						.show();
				// Row p was stored by payTn's success callback, so the paid status lands on the
				// order the user tapped.
				payCodes.get(p).setOrder_Status("已付款");
				result.setText("订单提交成功，等待处理");
				adapter.update(payCodes);
				adapter.notifyDataSetChanged();
				break;
			case 5:

				loading.cancel();
				ToastUtil.showToast(PayDeskActivity.this, "信息获取成功");
				// payWxEntity was filled by payWx just before it posted code 5.
				PayUtil util = new PayUtil(PayDeskActivity.this, payWxEntity);
				util.genPayReq();
				break;
			case 6:
				
				loading.cancel();
				// pay() reads subject, body and price, which alipay's callback stored just before
				// posting code 6.
				pay();
				
				break;
			case 7: {
				// Unboxes the Boolean posted by check(). On the true path the loading dialog stays
				// up until alipay's request ends in code 0 or 6, and both of those cancel it.
				boolean isExit = (Boolean) msg.obj;
				if (isExit) {
					// Uses the order id and amount stored by payZhifu.
					alipay(order_Id, order_Amount, order_Time, p);
				} else {
					loading.cancel();
					Toast.makeText(PayDeskActivity.this, "请先安装支付宝",
							Toast.LENGTH_SHORT).show();

				}
			}
				break;
			case 8: {
				// 支付宝
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayDeskActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Same list and text update as case 2, applied to row p stored by payZhifu.
					payCodes.get(p).setOrder_Status("已付款");
					result.setText("订单提交成功，等待处理");
					adapter.update(payCodes);
					adapter.notifyDataSetChanged();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayDeskActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayDeskActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}

			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The content view must be set before initUI looks up its views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay_desk);
		initUI();
	}

	private void initUI() {
		loading = new Loading(this);
		Bundle data = this.getIntent().getExtras();
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		shopping_btn = (Button) findViewById(R.id.shopping_btn);
		order_btn = (Button) findViewById(R.id.order_btn);
		result = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_nav_node_company);
		pay_code = (ListView) findViewById(R.id.pay_code_list);
		result_img = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_nav_node_home);

		back_btn.setOnClickListener(this);
		shopping_btn.setOnClickListener(this);
		order_btn.setOnClickListener(this);
		if (data != null) {
			// The order list arrives as a Serializable ArrayList under CODEKEY. Without extras,
			// payCodes stays null.
			payCodes = (ArrayList<PayCode>) data.getSerializable(CODEKEY);
		}

		// 订单提交结果标志（1表示成功，其他表示失败）
		if (this.getIntent().getStringExtra("result").equals("1")) {
			result.setText("订单提交成功，等待处理");
			result_img.setBackgroundResource(R.drawable.success);
		} else {
			result.setText("订单提交失败，请重新提交");
			result_img
					.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_btn_zoom_in_disabled);
		}

		// Refines the success text. For example, result "1" with pay_way "0" replaces the waiting
		// text with the please-pay text.
		if ("1".equals(this.getIntent().getStringExtra("result"))
				&& "0".equals(this.getIntent().getStringExtra("pay_way"))) {
			result.setText("订单提交成功，请付款");
		}

		// A non-empty resultStr overrides every text set above.
		if (this.getIntent().getStringExtra("resultStr") != null
				&& !"".equals(this.getIntent().getStringExtra("resultStr"))) {
			result.setText(this.getIntent().getStringExtra("resultStr"));
		}
		delivery_wayId = this.getIntent().getStringExtra("pay_way");
		// pay_way "1" builds the adapter with false, and any other value builds it with true.
		if (delivery_wayId.equals("1")) {
			adapter = new PayCodeAdapter(this, false);
		} else {
			adapter = new PayCodeAdapter(this, true);
		}
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(payCodes);
		// The callback lets row actions reach payTn, payWx and payZhifu on this activity.
		adapter.setCallback(this);
		pay_code.setAdapter(adapter);

	}

	private boolean getTableId() {
		if (TextUtils.isEmpty(this.getIntent().getStringExtra("tableId"))) {
			return false;
		} else {
			MyApplication.getInstance().logout(
					this.getIntent().getStringExtra("tableId"));
			return true;
		}
	}

	/**
	 * Reads the static WXPAY flag: 1 marks row p paid and 2 shows a failure. Each path resets the
	 * flag to 0 so the same result is not shown again on the next resume.
	 */
	protected void onResume() {
		switch (MyApplication.WXPAY) {
		case 1:
			MyApplication.WXPAY = 0;
			Toast.makeText(this, "支付成功", 1000).show();
			payCodes.get(p).setOrder_Status("已付款");
			result.setText("订单提交成功，等待处理");
			adapter.update(payCodes);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			MyApplication.WXPAY = 0;
			Toast.makeText(this, "支付失败", 1000).show();
			break;

		default:
			break;
		}
		super.onResume();
	}

	public void onBackPressed() {

		// Routing happens only when the stored is_url preference is exactly "true". It is cleared
		// first so the redirect fires once.
		if (MyApplication.getInstance().getSharedPreferences().getString("is_url") != null
				&& !"".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("is_url"))) {
			if (MyApplication.getInstance().getSharedPreferences()
					.getString("is_url").equals("true")) {
				MyApplication.getInstance().getSharedPreferences()
						.setString("is_url", "");
				// A non-empty loginSign sends the user back to the stored web business page with
				// the saved user and business values, otherwise to the login screen.
				if (!"".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						&& MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign") != null) {
					intent = new Intent(PayDeskActivity.this,
							WebBusinessActivity.class);
					intent.putExtra("userId", MyApplication.getInstance()
							.getSharedPreferences().getString("userId"));
					intent.putExtra("loginSign", MyApplication.getInstance()
							.getSharedPreferences().getString("loginSign"));
					intent.putExtra("businessType", MyApplication.getInstance()
							.getSharedPreferences().getString("business_type"));
					intent.putExtra("title", MyApplication.getInstance()
							.getSharedPreferences().getString("business_title"));
					intent.putExtra("url", MyApplication.getInstance()
							.getSharedPreferences().getString("business_url"));
					startActivity(intent);
				} else {
					intent = new Intent(PayDeskActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		}

		// Finishes on every path, whether or not another screen was started.
		finish();
	}

	@Override
	public void onClick(View v) {
		// The back button repeats onBackPressed's routing. The shopping button uses the same
		// is_url check but falls back to HomeActivity, and the order button opens the order list.
		// Each button branch finishes this activity.
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			if (MyApplication.getInstance().getSharedPreferences()
					.getString("is_url") != null
					&& !"".equals(MyApplication.getInstance()
							.getSharedPreferences().getString("is_url"))) {
				if (MyApplication.getInstance().getSharedPreferences()
						.getString("is_url").equals("true")) {
					MyApplication.getInstance().getSharedPreferences()
							.setString("is_url", "");
					if (!"".equals(MyApplication.getInstance()
							.getSharedPreferences().getString("loginSign"))
							&& MyApplication.getInstance()
									.getSharedPreferences()
									.getString("loginSign") != null) {
						intent = new Intent(PayDeskActivity.this,
								WebBusinessActivity.class);
						intent.putExtra("userId", MyApplication.getInstance()
								.getSharedPreferences().getString("userId"));
						intent.putExtra("loginSign", MyApplication
								.getInstance().getSharedPreferences()
								.getString("loginSign"));
						intent.putExtra("businessType", MyApplication
								.getInstance().getSharedPreferences()
								.getString("business_type"));
						intent.putExtra("title", MyApplication.getInstance()
								.getSharedPreferences()
								.getString("business_title"));
						intent.putExtra("url", MyApplication.getInstance()
								.getSharedPreferences().getString("business_url"));
						startActivity(intent);
					} else {
						intent = new Intent(PayDeskActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			}
			finish();
			break;
		case R.id.shopping_btn:
			if (MyApplication.getInstance().getSharedPreferences()
					.getString("is_url") != null
					&& !"".equals(MyApplication.getInstance()
							.getSharedPreferences().getString("is_url"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getString("is_url").equals("true")) {
				MyApplication.getInstance().getSharedPreferences()
						.setString("is_url", "");
				if (!"".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						&& MyApplication.getInstance()
								.getSharedPreferences()
								.getString("loginSign") != null) {
					intent = new Intent(PayDeskActivity.this,
							WebBusinessActivity.class);
					intent.putExtra("userId", MyApplication.getInstance()
							.getSharedPreferences().getString("userId"));
					intent.putExtra("loginSign", MyApplication
							.getInstance().getSharedPreferences()
							.getString("loginSign"));
					intent.putExtra("businessType", MyApplication
							.getInstance().getSharedPreferences()
							.getString("business_type"));
					intent.putExtra("title", MyApplication.getInstance()
							.getSharedPreferences()
							.getString("business_title"));
					intent.putExtra("url", MyApplication.getInstance()
							.getSharedPreferences().getString("business_url"));
					startActivity(intent);
				} else {
					intent = new Intent(PayDeskActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			} else {
				// Taken when is_url is missing, empty or not "true".
				intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.order_btn:
			Intent intent = new Intent(this, MyOderActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void payTn(
			final String order_id,
			final String pay_amount,
			final String order_time,
			final int position) {

		// Requests a UnionPay transaction number for the order. Only on success does it store the
		// order state and post code 1 to launch the plugin.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("orderId", order_id);
		mHashMap.put(
				"loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		mHashMap.put("orderTime", order_time);
		mHashMap.put("orderAmount", pay_amount);
		mHashMap.put("channelCode", "04");
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		// The signature covers loginSign, userId, order id, time, amount and the channel code, in
		// this order, and the same values are also posted as fields.
		String sign = MD5Util
				.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId"), order_id, order_time,
						pay_amount, "04");
		mHashMap.put("sign", sign);
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayTNCode.do", "POST",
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
							// Order state is stored only when code is "1", so a failed request
							// leaves the previous order's fields untouched.
							if (jsonObject.getString("code").equals("1")) {
								tn=jsonObject.getString("tn");
								order_Id=order_id;
								// 元转分
								order_Amount=String.valueOf(Math.round(Double.parseDouble(pay_amount)*100));
								order_Time=order_time;
								p=position;
								sendToHandler(
										1,
										"成功");
							} else {
								sendToHandler(0, jsonObject.getString("message"));

							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");

						}

					}
				});

	}

	/**
	 * Confirms the UnionPay payment with the server using the fields payTn stored, so order_Amount
	 * is sent in hundredths, as the plugin received it. It must run after a successful payTn.
	 */
	public void payResult() {

		loading.show();

		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("orderId", order_Id);
		mHashMap.put(
				"loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		mHashMap.put("orderTime", order_Time);
		mHashMap.put("orderAmount", order_Amount);
		mHashMap.put("channelCode", "04");
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		String sign = MD5Util
				.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"),
						MyApplication.getInstance().getSharedPreferences()
								.getString("userId"), order_Id, order_Time,
						order_Amount, "04");
		mHashMap.put("sign", sign);
		AsyncRunner.getInstance().request(
				Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayResult.do", "POST",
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
							// Code 2 updates row p as paid; any other code shows the server's
							// message.
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(
										2,
										"支付成功");
							} else {
								sendToHandler(0, jsonObject.getString("message"));

							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");

						}

					}
				});
	}

	/**
	 * requestCode is not checked, so any activity result reaching this screen is treated as a
	 * UnionPay outcome. Only "success" leads to server confirmation; "fail" and "cancel" do
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			ToastUtil.showToast(this, "返回数据为空");
		} else {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				payResult();
			} else if (str.equalsIgnoreCase("fail")) {

			} else if (str.equalsIgnoreCase("cancel")) {
				
			}
		}
	}

	/**
	 * obtainMessage takes a pooled Message bound to this handler. Every message sent through here
	 * carries a String, which handler case 0 relies on.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void payWx(
			final String order_id,
			final String pay_amount,
			final String time,
			final int pos) {
		// Devices that fail isSurportWxPay get an error toast through code 0 without any request
		// being sent.
		if (MyApplication.getInstance().isSurportWxPay()) {
			
			loading.show();

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("orderId", order_id);
			mHashMap.put("paymentId", "02");
			mHashMap.put("channelCode", "02");
			mHashMap.put(
					"userId",
					MyApplication.getInstance().getSharedPreferences()
							.getString("userId"));
			mHashMap.put(
					"loginSign",
					MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign"));
			mHashMap.put("spbillCreateIp", "127.0.0.1");
			mHashMap.put("orderAmount", pay_amount);
			mHashMap.put("item", "智慧商城商品");
			mHashMap.put("detail", "智慧商城商品");
			mHashMap.put("attach", "attach");
			// This signature covers only loginSign, order id and amount, unlike the UnionPay
			// signature.
			String sign = MD5Util.createSign(
					MyApplication.getInstance().getSharedPreferences()
							.getString("loginSign"), order_id, pay_amount);
			mHashMap.put("sign", sign);
			AsyncRunner.getInstance().request(Contacts.PAY_WX, "POST",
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
								if (jsonObject.getString("code").equals("1")) {
									// Copies the server's prepay fields into a new entity, and
									// PayUtil builds the WeChat request from it in handler case 5.
									// A missing key throws and ends in the parse-error toast.
									payWxEntity = new PayWxEntity();
									payWxEntity.setOrderId(jsonObject
											.getString("orderId"));
									payWxEntity.setPrepayId(jsonObject
											.getString("prepayid"));
									payWxEntity.setTotalFee(jsonObject
											.getString("total_fee"));
									payWxEntity.setAppid(jsonObject
											.getString("appid"));
									payWxEntity.setAppkey(jsonObject
											.getString("appkey"));
									payWxEntity.setNoncestr(jsonObject
											.getString("nonce_str"));
									payWxEntity.setPartnerid(jsonObject
											.getString("mchId"));
									payWxEntity.setTimestamp(jsonObject
											.getString("timestamp"));
									// The row is stored only on success, just before the SDK is
									// started.
									p=pos;
									sendToHandler(5, "获取成功");

								} else {
									sendToHandler(0, jsonObject.getString("message"));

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
	 * check whether the device has authentication alipay account.
	 */
	private void check() {
		// checkAccountIfExist blocks, so it runs on a new thread and reports back as code 7.
		loading.show();
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PayDeskActivity.this);
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = 7;
				msg.obj = isExist;
				handler.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * Fetches Alipay order parameters from the server. On success it keeps subject, body and price
	 * for pay() and feeds the whole "core" object to AlipayUtils.setParams before posting code 6.
	 */
	private void alipay(final String order_id, String order_amount, String time, int pos) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put(
				"loginSign",
				MyApplication.getInstance().getSharedPreferences()
						.getString("loginSign"));
		mHashMap.put(
				"userId",
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId"));
		mHashMap.put("orderId", order_id);
		mHashMap.put("orderAmount", order_amount);
		mHashMap.put("paymentId", "01");
		mHashMap.put("channelCode", "02");
		mHashMap.put("subject", "智慧社区商品");
		mHashMap.put("body", "智慧社区商品");
		String sign = MD5Util
				.createSign(
						MyApplication.getInstance().getSharedPreferences()
								.getString("loginSign"), order_id, order_amount);
		mHashMap.put("sign", sign);
		AsyncRunner.getInstance().request(Contacts.PAY_ALIPAY, "POST",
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
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							// alipay-app-pay
							if (jsonObject.getString("code").equals("1")) {
								JSONObject json = jsonObject
										.getJSONObject("core");
								subject = json.getString("subject");
								// body is optional in the response. If it is absent, the value
								// from an earlier payment stays in place.
								if (json.has("body")) {
									body = json.getString("body");
								}

								price = json.getString("total_fee");
								// Must run before pay(), because the order info and signature
								// there are built by AlipayUtils.
								AlipayUtils.setParams(json);
								sendToHandler(6, "获取成功");

							} else {
								sendToHandler(0, jsonObject.getString("message"));

							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");

						}

					}
				});
	}

	/**
	 * pay
	 * 
	 */
	private void pay() {
		// 获取订单数据
		final String payInfo = AlipayUtils.getOrderInfo(subject, body, price);
		// 签名
		String sign = AlipayUtils.sign(payInfo);
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not reached in
			// practice.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfos = payInfo + "&sign=\"" + sign + "\"&"
				+ AlipayUtils.getSignType();

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayDeskActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfos);
				Message msg = new Message();
				msg.what = 8;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void payZhifu(String order_id, String order_amount, String time, int pos) {
		// Stores the order id, the amount as given (not converted to hundredths) and the row, then
		// starts the account check. The rest of the Alipay flow continues through handler codes 7,
		// 6 and 8.
		order_Id=order_id;
		order_Amount=order_amount;
		p=pos;
		check();
	}
}
