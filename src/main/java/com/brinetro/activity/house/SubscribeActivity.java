/*
 * Books a product deposit and then pays it through WeChat Pay or Alipay. initUI takes shop,
 * product and price data from the launching Intent and fills the views. A valid submit posts the
 * deposit order, and the returned order id opens SelectPayDialog, whose callbacks start one of the
 * two payment paths. Network listeners and worker threads reach the UI only by posting a numbered
 * Message to the shared handler, which hides the Loading view and drives the next step. The fields
 * order_Id, order_Amount, deposit, subject, body and payWxEntity carry state between these steps,
 * so each one is written before the message that reads it is posted.
 */
package com.brinetro.activity.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brinetro.alipay.AlipayUtils;
import com.brinetro.alipay.PayResult;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.PayWxEntity;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.wxpay.PayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.dravanix.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 产品立即预约页面
 */
public class SubscribeActivity extends Activity implements View.OnClickListener, SelectPayDialog.Callback {
	Button btn_save, back_btn;
	String shopId = "", shopName = "", merchandiseName = "", picUrl = "", deposit = "", price = "", unit = "";
	private EditText et_mobile, et_name;
	private EditText et_message;
	private ImageView product_img;
	String sub_id;
	Intent intent;
	private TextView tv_shopName, tv_product_name, tv_product_price, tv_payway, tv_order_price, tv_order_price2;
	/**
	 * Chooses which Intent amount is shown as the deposit: deposit when true, which is also the
	 * default when the extra is absent, and price when false.
	 */
	private boolean isBuy = true;

	SelectPayDialog dialog;
	Loading loading;
	/**
	 * Order id returned by the deposit request; both payment paths overwrite it with the id the
	 * dialog hands back.
	 */
	private String order_Id;
	/**
	 * Amount passed to the Alipay request. The WeChat path stores it in fen instead, so "12.50"
	 * becomes "1250".
	 */
	private String order_Amount;
	PayWxEntity payWxEntity;
	private IWXAPI api;
	private String body;
	private String subject;

	/**
	 * The Handler is created as an activity field on the main thread, so handleMessage runs on the
	 * main looper even when a message is posted from a network listener or a payment thread.
	 * Codes: 0 shows an error, 1 opens the pay dialog, 5 starts WeChat, 6 signs and starts Alipay,
	 * 7 carries the Alipay account check and 8 the Alipay result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					ToastUtil.showToast(SubscribeActivity.this, msg.obj.toString());
					loading.cancel();
					break;
				case 1:
					loading.cancel();
					// Locale.US fixes the decimal point to '.', and the pattern keeps two decimal
					// digits, so a deposit of "12.5" shows as "12.50" and "3" as "3.00". deposit
					// must parse as a float, or parseFloat throws here.
					DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance(Locale.US);
					dt.applyPattern("0.00");
					// Hands the order id and the two-decimal deposit to the dialog before showing
					// it; the empty string and 1 are passed as they stand.
					dialog.setOrderId(order_Id, dt.format(Float.parseFloat(deposit)).toString(), "", 1);
					dialog.show();
					break;
				case 5:// 回调微信支付传回数据
					loading.cancel();
					ToastUtil.showToast(SubscribeActivity.this, "信息获取成功");
					// payWxEntity was filled by payWx's listener before code 5 was posted.
					PayUtil util = new PayUtil(SubscribeActivity.this, payWxEntity);
					util.genPayReq();
					break;
				case 6:// 支付宝
					loading.cancel();
					// pay() reads the subject, body and deposit that alipay's listener set just
					// before posting code 6.
					pay();
					break;
				case 7:// 检查
					boolean isExit = (Boolean) msg.obj;
					if (isExit) {
						// Loading stays visible here and is hidden when the Alipay order request
						// answers with code 6 or 0.
						alipay(order_Id, order_Amount, "", 0);
					} else {
						loading.cancel();
						Toast.makeText(SubscribeActivity.this, "请先安装支付宝", Toast.LENGTH_SHORT).show();
					}
					break;
				case 8:// 判断是否成功
					// msg.obj is the raw result string that PayTask.pay returned on pay()'s worker
					// thread.
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(SubscribeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(SubscribeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						Toast.makeText(SubscribeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}

					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_subscribe);
		initUI();
	}

	/**
	 * Loading is created first because every request path shows or cancels it. shopName, url,
	 * price, deposit and unit are read without defaults and may be null. merchandiseName keeps its
	 * empty default when the extra is empty or missing.
	 */
	private void initUI() {
		loading = new Loading(this);
		loading.setCancelable(true);
		btn_save = (Button) findViewById(R.id.bt_submit);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		product_img = (ImageView) findViewById(R.id.iv_product_image);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_name = (EditText) findViewById(R.id.et_name);
		et_message = (EditText) findViewById(R.id.et_message);
		tv_payway = (TextView) findViewById(R.id.tv_payway);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_order_price2 = (TextView) findViewById(R.id.tv_order_price2);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		tv_shopName = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_dl_newver_dlg_title);
		btn_save.setOnClickListener(this);
		tv_payway.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		shopId = getIntent().getStringExtra("shopId");
		shopName = getIntent().getStringExtra("shopName");
		if (!TextUtils.isEmpty(getIntent().getStringExtra("merchandiseName"))) {
			merchandiseName = getIntent().getStringExtra("merchandiseName");
		}
		picUrl = getIntent().getStringExtra("url");
		price = getIntent().getStringExtra("price");
		deposit = getIntent().getStringExtra("deposit");
		unit = getIntent().getStringExtra("unit");
		isBuy = getIntent().getBooleanExtra("isBuy", true);
		ImageLoader.getInstance().displayImage(picUrl, product_img);
		tv_shopName.setText(shopName);
		tv_product_name.setText(merchandiseName);
		tv_product_price.setText("￥" + price + unit);

		// Both labels show the same amount. The second one uses Html.fromHtml to colour only the
		// label text and the unit black, while the amount keeps the view's own colour.
		if (isBuy) {
			tv_order_price.setText("定金:￥" + deposit);
			tv_order_price2.setText(Html.fromHtml("<font color='black'>定金:</font>￥" + deposit + "<font color='black'>元</font>"));
		} else {
			tv_order_price.setText("定金:￥" + price);
			tv_order_price2.setText(Html.fromHtml("<font color='black'>定金:</font>￥" + price + "<font color='black'>元</font>"));
		}
		// The dialog reports the chosen payment through this activity's Callback methods.
		// setCancelable(false) stops the back key from dismissing it.
		dialog = new SelectPayDialog(this);
		dialog.setCallback(this);
		dialog.setCancelable(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
				finish();
				break;
			case R.id.bt_submit:
				if (checkData()) {
					// Loading is shown before the request so that handler codes 0 and 1 can cancel
					// it.
					loading.show();
					subService();
				}
				break;

		}

	}

	// 数据校验
	private boolean checkData() {
		boolean flag = false;
		if (StringUtil.isEmpty(et_name.getText().toString())) {
			Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(et_mobile.getText().toString())) {
			Toast.makeText(this, "请输入联系人手机号码", Toast.LENGTH_SHORT).show();
		} else if (!DataUtil.isCellPhone(et_mobile.getText().toString())) {
			Toast.makeText(this, "输入手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Posts the deposit order. The sign is an MD5Util digest over loginSign, userId, shopId,
	 * mobile and deposit in that order, so those inputs must match the values placed in the map.
	 * The amount sent as price is deposit, and h_type is read straight from the Intent.
	 */
	private void subService() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("shopId", shopId);
		mHashMap.put("mobile", et_mobile.getText().toString());
		mHashMap.put("contactName", et_name.getText().toString());
		mHashMap.put("price", deposit);
		mHashMap.put("memo", et_message.getText().toString());
		mHashMap.put("merchandiseName", merchandiseName);
		mHashMap.put("h_type", getIntent().getStringExtra("h_type"));
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences()
				.getString("userId"), shopId, et_mobile.getText().toString(), deposit));
		AsyncRunner.getInstance().request(Contacts.HOUSE_DEPOSIT, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout("subscribe---" + values);
					JSONObject jsonObject = new JSONObject(values);
					// Only code "1" carries an orderId. It is stored before code 1 is posted so
					// the handler can pass it to the dialog. Any parse failure, including a
					// missing key, posts code 0.
					if (jsonObject.getString("code").equals("1")) {
						order_Id = jsonObject.getString("orderId");
						sendToHandler(1, jsonObject.getString("message"));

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
	 * obtainMessage takes a pooled Message already targeted at handler, so this method can be
	 * called from any thread.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void payWx(String order_id, String order_amount, String order_time, int position) {
		// 判断是否支持微信支付
		if (MyApplication.getInstance().isSurportWxPay()) {
			loading.show();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("orderId", order_id);
			mHashMap.put("paymentId", "02");
			mHashMap.put("channelCode", "02");
			mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
			mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
			mHashMap.put("spbillCreateIp", "127.0.0.1");
			mHashMap.put("orderAmount", order_amount);
			mHashMap.put("item", "智慧商城商品");
			mHashMap.put("detail", "智慧商城商品");
			mHashMap.put("attach", "attach");

			mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), order_id, order_amount));

			AsyncRunner.getInstance().request(Contacts.PAY_WX, "POST", mHashMap.entrySet(), new AsyncListener() {
				@Override
				public void onException(Object exceptionInfo) {
					sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
				}

				@Override
				public void onComplete(String values) {
					try {
						JSONObject jsonObject = new JSONObject(values);
						if (jsonObject.getString("code").equals("1")) {
							// Maps the server's keys onto PayWxEntity. Any missing key throws
							// JSONException and falls into the parse-error branch.
							payWxEntity = new PayWxEntity();
							payWxEntity.setOrderId(jsonObject.getString("orderId"));
							payWxEntity.setPrepayId(jsonObject.getString("prepayid"));
							payWxEntity.setTotalFee(jsonObject.getString("total_fee"));
							payWxEntity.setAppid(jsonObject.getString("appid"));
							payWxEntity.setAppkey(jsonObject.getString("appkey"));
							payWxEntity.setNoncestr(jsonObject.getString("nonce_str"));
							payWxEntity.setPartnerid(jsonObject.getString("mchId"));
							payWxEntity.setTimestamp(jsonObject.getString("timestamp"));
							order_Id = order_id;
							// 金额换算为分
							order_Amount = String.valueOf(Math.round(Double.parseDouble(order_amount) * 100));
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

	// 支付宝
	private void alipay(String order_id, String order_amount, String order_time, int position) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("orderId", order_id);
		mHashMap.put("orderAmount", order_amount);
		mHashMap.put("paymentId", "01");
		mHashMap.put("channelCode", "02");
		mHashMap.put("subject", "智慧社区商品");
		mHashMap.put("body", "智慧社区商品");
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), order_id, order_amount));
		AsyncRunner.getInstance().request(Contacts.PAY_ALIPAY, "POST", mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout(values);
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("code").equals("1")) {
						JSONObject json = jsonObject.getJSONObject("core");
						subject = json.getString("subject");
						if (json.has("body")) {
							body = json.getString("body");
						}
						deposit = json.getString("total_fee");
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
	 * Builds the order info from subject, body and deposit, signs it, URL-encodes the signature as
	 * UTF-8 and appends it together with the sign type. If encoding throws, the catch leaves the
	 * sign unencoded. PayTask.pay blocks, so it runs on a new thread, and its result string comes
	 * back to the handler as code 8.
	 */
	private void pay() {
		// 订单
		String orderInfo = AlipayUtils.getOrderInfo(subject, body, String.valueOf(deposit));
		String sign = AlipayUtils.sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayUtils.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(SubscribeActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 8;
				msg.obj = result;
				handler.sendMessage(msg);

			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	@Override
	public void payZhifu(String order_id, String order_amount, String time, int pos) {
		order_Id = order_id;
		order_Amount = order_amount;
		check();
	}

	/**
	 * checkAccountIfExist runs on a worker thread, and its boolean comes back as code 7. Loading
	 * is shown here and stays up through the Alipay order request that follows.
	 */
	private void check() {
		loading.show();
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(SubscribeActivity.this);
				// 调用查询接口，获取查询结果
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

	@Override
	public void pay(String order_id, String pay_amount, String time, int pos) {
	}

}
