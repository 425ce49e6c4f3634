/*
 * Books a housekeeping service item. It reads the unit price, name, picture and shop from the
 * launching intent, lets the user change the quantity and pick an address, posts the order, and
 * then offers WeChat or Alipay payment through a selection dialog. Network callbacks and
 * background payment threads report back only by posting coded messages to the shared handler,
 * which dispatches on the main thread. Order id, amount and cost fields are shared across steps,
 * so an order must be submitted, which sets order_Id, before the dialog calls payWx or payZhifu. A
 * WeChat outcome is read from a static flag in MyApplication when the screen resumes.
 */
package com.brinetro.housekeeping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brinetro.activity.my.MyAddressActivity;
import com.brinetro.activity.my.MyOderActivity;
import com.brinetro.alipay.AlipayUtils;
import com.brinetro.alipay.PayResult;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.PayWxEntity;
import com.brinetro.community.CommunityServiceCenterDetailActivity;
import com.brinetro.dialog.SelectPayDialog;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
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

public class HouseKeepingYuyueActivity extends Activity implements View.OnClickListener, SelectPayDialog.Callback {
	private Button back_btn;
	private Button btn_submit;
	private TextView tv_addr;
	private EditText et_phoneNum, et_remark, et_name;
	private ImageView img_logo;
	private TextView tv_intro, tv_service_center_name, tv_price, tv_product_num, tv_product_price;
	private LinearLayout ll_service_center, ll_num_layout;
	
	/**
	 * Filled from intent extras in initUIData; shopId and merchandiseId go into the order request,
	 * and shopId is also passed to the service center detail screen.
	 */
	private String shopId = "", merchandiseName = "", pic = "", companyName = "", merchandiseId = "";
	/**
	 * Two-decimal total, recomputed on every quantity change and sent as "price" with the order;
	 * alipay() later overwrites it with the server's total_fee before pay() builds the order info.
	 */
	private String cost = "0"; //一共花费了的钱
	/**
	 * Never drops below 1, because the decrement branch in onClick only runs while it is greater
	 * than 1.
	 */
	private int product_num = 1;//购买商品的数量
	/**
	 * Request code for the address picker, matched again in onActivityResult.
	 */
	private static final int REQ_CHOOSE_ADDRESS = 0;
	private Loading loading;
	private Button btn_add, btn_dec;
	Context context;
	/**
	 * Parsed from the "price" extra in onCreate; a missing or non-numeric extra makes
	 * Float.parseFloat throw there.
	 */
	private float price;//购买单价
	private String service_center_name;

	/**
	 * Set from the order response, then set again by payWx and payZhifu; the handler reads it when
	 * showing the dialog and when starting alipay.
	 */
	private String order_Id;
	/**
	 * Written by payZhifu and payWx; alipay sends it as orderAmount.
	 */
	private String order_Amount;
	private IWXAPI api;
	/**
	 * Filled from the Alipay parameter response and read by pay() to build the order info.
	 */
	private String subject, body;
	/**
	 * Built from the WeChat parameter response and handed to PayUtil when message 5 arrives.
	 */
	PayWxEntity payWxEntity;
	/**
	 * Created once in initUI with this activity as its callback, so the user's payment choice
	 * returns through payWx or payZhifu.
	 */
	SelectPayDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_house_keeping_yuyue);
		// Parsed before initUI because initUIData displays and formats the unit price.
		price = Float.parseFloat(getIntent().getStringExtra("price"));
		initUI();
		
	}
	private void initUI() {
		context = this;
		loading = new Loading(this);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		btn_dec = (Button) findViewById(R.id.btn_dec);
		btn_dec.setOnClickListener(this);
		
		img_logo = (ImageView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_space_search_failed);
		et_remark= (EditText) findViewById(R.id.et_remark);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		//单价
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		//产品介绍
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		//服务中心名称
		tv_service_center_name = (TextView) findViewById(R.id.tv_service_center_name);
		//金额
		tv_price = (TextView) findViewById(R.id.tv_price);
		//地址
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_addr.setOnClickListener(this);
		//产品数量
		tv_product_num = (TextView) findViewById(R.id.tv_product_num);
		
		ll_service_center = (LinearLayout) findViewById(R.id.ll_service_center);
		ll_service_center.setOnClickListener(this);
		
		ll_num_layout = (LinearLayout) findViewById(R.id.ll_num_layout);
		dialog = new SelectPayDialog(this);
		dialog.setCallback(this);
		// Not cancelable, so the dialog cannot be dismissed with the back key and the user must
		// choose through it.
		dialog.setCancelable(false);
		initUIData();
	}
	private void initUIData() {
		merchandiseName = getIntent().getStringExtra("merchandiseName");
		tv_intro.setText(merchandiseName);
		pic = getIntent().getStringExtra("picDefault");
		ImageLoader.getInstance().displayImage(pic, img_logo);
		
		companyName = getIntent().getStringExtra("shopName");
		tv_service_center_name.setText(companyName);
		
		shopId = getIntent().getStringExtra("shopId");
		merchandiseId = getIntent().getStringExtra("merchandiseId");
		
		tv_product_price.setText("￥" + price + "元 ");
		
		// Locale.US keeps the decimal separator a dot whatever the device locale, which the
		// handler's later Float.parseFloat(cost) needs; with pattern "0.00" a price of 35.5
		// becomes "35.50".
		dt = (DecimalFormat) NumberFormat.getInstance(Locale.US); 
		dt.applyPattern("0.00"); 
		cost = dt.format(price).toString();
		tv_price.setText("￥" + cost + "元 ");
	}
	/**
	 * Shared formatter created in initUIData and reused by the quantity buttons, so it must exist
	 * before any add or decrease click.
	 */
	DecimalFormat dt;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CHOOSE_ADDRESS:
			// Only the address screen's own RESULT_CODE is handled; any other result leaves the
			// fields unchanged.
			if (resultCode == MyAddressActivity.RESULT_CODE) {
				String nameStr = data.getStringExtra("name");
				String phoneStr = data.getStringExtra("phone");
				String addressStr = data.getStringExtra("addressStr");
				String addressId = data.getStringExtra("addressId");
				// The fields are replaced only when both the address and the phone are non-empty;
				// the name is copied as returned.
				if (!TextUtils.isEmpty(addressStr) && !TextUtils.isEmpty(phoneStr) && addressStr.length() != 0) {
					tv_addr.setText(addressStr);
					et_phoneNum.setText(phoneStr);
					et_name.setText(nameStr);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * One Intent field reused by every navigation in this class.
	 */
	Intent intent;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case R.id.btn_submit:
			if (checkData()) {
				httpSubmitOrder();
			}
			break;
		case R.id.tv_addr:
			intent = new Intent(context, MyAddressActivity.class);
			// The "choose" type makes MyAddressActivity a picker whose result returns to
			// onActivityResult.
			intent.putExtra("type", "choose");
			startActivityForResult(intent, REQ_CHOOSE_ADDRESS);
			break;
		case R.id.ll_service_center:
			intent = new Intent(context, CommunityServiceCenterDetailActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		// Each step recomputes the total from the unit price, e.g. price 35.5 with quantity going
		// from 3 to 2 gives "71.00".
		case R.id.btn_dec:
			if (product_num > 1) {
				product_num --;
				tv_product_num.setText("" + product_num);
				cost = dt.format(price * product_num).toString();
				tv_price.setText("￥" + cost + "元");
			}
			break;
		case R.id.btn_add:
			// No upper limit; price 35.5 at quantity 3 formats as "106.50".
			product_num ++;
			tv_product_num.setText("" + product_num);
			cost = dt.format(price * product_num).toString();
			tv_price.setText("￥" + cost + "元");
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast appears at a time; the
	 * remark field is optional.
	 */
	private Boolean checkData() {
		if (TextUtils.isEmpty(tv_addr.getText())) {
			Toast.makeText(context, "请选择地区", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(et_name.getText())) {
			Toast.makeText(context, "请输入联系人", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(et_phoneNum.getText())) {
			Toast.makeText(context, "请输入号码", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!DataUtil.isCellPhone(et_phoneNum.getText().toString())) {
			Toast.makeText(context, "号码无效", Toast.LENGTH_SHORT).show();
			return false;
		} 
		
		return true;
	}
	@Override
	protected void onResume() {
		// Zero means nothing is pending; a non-zero value is reset to 0 before acting, so a
		// payment outcome is handled only once.
		switch (MyApplication.WXPAY) {
		case 0:
			break;
		case 1:// 微信支付成功
			MyApplication.WXPAY = 0;
			// On success, opens the order list filtered by "全部" and closes this screen.
			intent = new Intent(this, MyOderActivity.class);
			intent.putExtra("statusName", "全部");
			startActivity(intent);
			finish();
			break;
		case 2:
			MyApplication.WXPAY = 0;
			Toast.makeText(this, "支付失败", 1000).show();
			break;
		}
		super.onResume();
	}
	/**
	 * 提交订单
	 */
	private void httpSubmitOrder() {
		// The request sends every order field, but the MD5 sign covers only loginSign, userId,
		// shopId and the phone number.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign",
				MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("shopId", shopId);
		mHashMap.put("mobile", et_phoneNum.getText().toString());
		mHashMap.put("merchandiseName", merchandiseName);
		mHashMap.put("merchandiseId", merchandiseId);
		mHashMap.put("contactName", et_name.getText().toString());
		mHashMap.put("memo", et_remark.getText().toString());
		mHashMap.put("address", tv_addr.getText().toString());
		mHashMap.put("price", cost);
		// The quantity goes in as an Integer, while every other value is a String.
		mHashMap.put("nums", product_num);
		Log.d("myTest", "the phoneNum is:" + et_phoneNum.getText().toString() + "the et_name is:" + et_name.getText().toString() + "the addr is:" + tv_addr.getText().toString() + "the remark is:" + et_remark.getText().toString());
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId"), shopId, et_phoneNum.getText().toString()));
		AsyncRunner.getInstance().request(Contacts.HOUSEKEEPING_HEALTH_YUDING,
				"POST", mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(HANDLER_ORDER_FAILED,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					// Code "1" means the order was created; order_Id is stored before the message
					// is posted so the handler sees it. A missing key or bad JSON ends in the
					// parse-failure message.
					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("httpSubmitOrder---" + values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								order_Id = jsonObject.getString("orderId");
								sendToHandler(HANDLER_ORDER_SUCCESS,
										jsonObject.getString("message"));
							} else {
								sendToHandler(HANDLER_ORDER_FAILED, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(HANDLER_ORDER_FAILED, "数据解析异常!");
						}
					}
				});
	}
	
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread. Codes: 0 failure, 1 order created, 5 WeChat parameters
	 * ready, 6 Alipay parameters ready, 7 account check result, 8 Alipay payment result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_ORDER_SUCCESS:
				loading.cancel();
				DecimalFormat dt = (DecimalFormat) NumberFormat.getInstance(Locale.US);
				dt.applyPattern("0.00");
				// Reformats cost to two decimals and passes it with the order id to the dialog,
				// whose selection then calls payWx or payZhifu.
				dialog.setOrderId(order_Id, dt.format(Float.parseFloat(cost)).toString(), "", 1);
				dialog.show();
				break;
			case HANDLER_ORDER_FAILED:
				loading.cancel();
				ToastUtil.showToast(HouseKeepingYuyueActivity.this, msg.obj.toString());
				break;
			case HANDLER_ORDER_SUCCESS1:
				loading.cancel();
				ToastUtil.showToast(context, "信息获取成功");
				// PayUtil builds the WeChat payment request from the entity filled in payWx's
				// callback.
				PayUtil util = new PayUtil(context, payWxEntity);
				util.genPayReq();

				break;
			// Posted by alipay() after subject, body, cost and AlipayUtils parameters have been
			// set, which pay() depends on.
			case 6:
				loading.cancel();
				pay();
				break;
			case 7:
				// The Boolean comes from check(). When it is true, the loading view stays up until
				// alipay's reply posts 6 or 0, and both of those cancel it.
				boolean isExit = (Boolean) msg.obj;
				if (isExit) {
					alipay(order_Id, order_Amount, "", 0);
				}
				else {
					loading.cancel();
					Toast.makeText(context, "请先安装支付宝", 0).show();
				}
				break;
			case 8:
				// The raw string returned by PayTask.pay is parsed by PayResult into a status code
				// that decides the toast.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支持的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					((Activity) context).finish();
					intent = new Intent(HouseKeepingYuyueActivity.this,
							MyOderActivity.class);
					intent.putExtra("statusName", "全部");
					startActivity(intent);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}

				break;
			}
		};
	};
	
	/**
	 * Callable from any thread; it carries a String payload, so code 7 builds its own Message to
	 * carry a Boolean.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * Codes 6, 7 and 8 are used as literals in the handler and must not collide with these values.
	 */
	private final int HANDLER_ORDER_FAILED = 0;
	private final int HANDLER_ORDER_SUCCESS = 1;
	private final int HANDLER_ORDER_SUCCESS1 = 5;

	@Override
	public void payWx(String order_id, String order_amount, String order_time,
			int position) {
		// Without WeChat support no request is made, and only the failure toast is shown.
		if (MyApplication.getInstance().isSurportWxPay()) {
			loading.show();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("orderId", order_id);
			mHashMap.put("paymentId", "02");
			mHashMap.put("channelCode", "02");
			mHashMap.put("userId", MyApplication.getInstance()
					.getSharedPreferences().getString("userId"));
			mHashMap.put("loginSign", MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"));
			mHashMap.put("spbillCreateIp", "127.0.0.1");
			mHashMap.put("orderAmount", order_amount);
			mHashMap.put("item", "智慧商城商品");
			mHashMap.put("detail", "智慧商城商品");
			mHashMap.put("attach", "attach");
			// The MD5 sign covers loginSign, the order id and the amount.
			mHashMap.put(
					"sign",
					MD5Util.createSign(MyApplication.getInstance()
							.getSharedPreferences().getString("loginSign"),
							order_id, order_amount));
			MyApplication.getInstance().logout(
					"wxpay param---" + order_id + "," + order_amount);
			AsyncRunner.getInstance().request(Contacts.PAY_WX, "POST",
					mHashMap.entrySet(), new AsyncListener() {
						@Override
						public void onException(Object exceptionInfo) {
							sendToHandler(
									HANDLER_ORDER_FAILED,
									"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
						}

						@Override
						public void onComplete(String values) {
							try {
								MyApplication.getInstance().logout(
										"wxpay---" + values);
								JSONObject jsonObject = new JSONObject(values);
								// On success every key is copied into the entity; if any key is
								// missing, getString throws JSONException and the catch posts the
								// parse-failure message.
								if (jsonObject.getString("code").equals("1")) {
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
									order_Id = order_id;
									order_Amount = (int) (Double
											.parseDouble(order_amount))*100+"";
									sendToHandler(HANDLER_ORDER_SUCCESS1, "获取成功");
								} else {
									sendToHandler(HANDLER_ORDER_FAILED,
											jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								sendToHandler(HANDLER_ORDER_FAILED, "数据解析异常!");
							}
						}
					});
		} else {
			sendToHandler(HANDLER_ORDER_FAILED, "您的手机未安装微信或微信版本过低");
		}
	}

	@Override
	public void pay(final String order_id, String pay_amount, String time,
			int pos) {
		
	}

	/**
	 * Asks the server for signed Alipay parameters. On success it stores subject, an optional body
	 * and total_fee, passes the "core" object to AlipayUtils.setParams, and posts 6 so the handler
	 * calls pay().
	 */
	private void alipay(String order_id, String order_amount, String order_time,
			int position) {

		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("orderId", order_id);
		mHashMap.put("orderAmount", order_amount);
		mHashMap.put("paymentId", "01");
		mHashMap.put("channelCode", "02");
		mHashMap.put("subject", "智慧社区商品");
		mHashMap.put("body", "智慧社区商品");
		mHashMap.put(
				"sign",
				MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
						order_id, order_amount));
		AsyncRunner.getInstance().request(Contacts.PAY_ALIPAY, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								HANDLER_ORDER_FAILED,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);

							if (jsonObject.getString("code").equals("1")) {
								JSONObject json = jsonObject
										.getJSONObject("core");
								subject = json.getString("subject");
								if (json.has("body")) {
									body = json.getString("body");
								}
								// Replaces the locally computed total with the server's amount,
								// which pay() then uses.
								cost = json.getString("total_fee");
								AlipayUtils.setParams(json);
								sendToHandler(6, "获取成功");
							} else {
								sendToHandler(HANDLER_ORDER_FAILED,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(HANDLER_ORDER_FAILED, "数据解析异常!");
						}
					}
				});
	}

	/**
	 * Builds the order string, signs it through AlipayUtils and URL-encodes only the signature. It
	 * then runs PayTask.pay off the main thread, because that call returns only when the payment
	 * flow ends, and posts the result as message 8.
	 */
	private void pay() {
		// 订单
		String orderInfo = AlipayUtils.getOrderInfo(subject, body, String.valueOf(cost));

		// 对订单做签名
		String sign = AlipayUtils.sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AlipayUtils.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(HouseKeepingYuyueActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = 8;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}
	@Override
	public void payZhifu(String order_id, String order_amount, String time,
			int pos) {
		// Stores the id and amount for alipay(), which runs only after check() finds an account.
		order_Id = order_id;
		order_Amount = order_amount;
		check();
	}
	/**
	 * Shows the loading view, runs PayTask.checkAccountIfExist on a new thread, and posts the
	 * answer as message 7 with a Boolean payload.
	 */
	private void check() {
		loading.show();
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(HouseKeepingYuyueActivity.this);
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
}
