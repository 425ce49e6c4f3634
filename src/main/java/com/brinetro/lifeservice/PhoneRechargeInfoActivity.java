/*
 * Shows a phone recharge order from the launching intent, creates it on the server, then pays it
 * through the UnionPay plugin or WeChat Pay. AsyncListener callbacks only store results in fields
 * and post a code through sendToHandler, and the handler does all UI work. goToRecharge fills
 * codes, and pay, payResult and the dialog then read its first entry. WeChat results are read from
 * the shared MyApplication.WXPAY value in onResume, and UnionPay results arrive in
 * onActivityResult.
 */
package com.brinetro.lifeservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.activity.nearby.PayDeskActivity;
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
import org.json.JSONObject;

public class PhoneRechargeInfoActivity extends Activity implements View.OnClickListener,SelectPayDialog.Callback{
	
	TextView phone_num,info,price,price_topay;
	Button back_btn,recharge_btn;
	Loading loading;
	SelectPayDialog dialog;
	public static int CODE = 3;
	/**
	 * Set once an order has been created, so a second tap on the recharge button only shows a
	 * toast instead of placing another order.
	 */
	boolean isRecharge = false;
	/**
	 * Orders parsed from the addOrderByApp reply, in reply order; it is also handed to
	 * PayDeskActivity under "codekey".
	 */
	public ArrayList<PayCode> codes;
	/**微信支付相关**/
	private IWXAPI api;
	/**
	 * Filled from the payByWXPay reply and passed to WXPayInstance when the handler gets code 5.
	 */
	PayWxEntity payWxEntity;
	String order_Id;
	/**
	 * Amount in hundredths as a whole-number string, for example "12.5" becomes "1250".
	 */
	String order_Amount;
	String order_Time;
	/**
	 * Transaction number from getUnionPayTNCode, read by the handler when it starts the UnionPay
	 * plugin.
	 */
	String tn; //银联支付
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_phone_recharge_info);
		 
		initUI();
	}
	private void initUI() {
		// Created here so the handler's code 5 step has an API object to send the WeChat request
		// through.
		api = WXAPIFactory.createWXAPI(this, Contacts.WXAppId); 
		codes = new ArrayList<PayCode>();
		price_topay = (TextView) findViewById(R.id.price_topay);
		// View ids are taken from the navisdk R.string class, and onClick switches on the same
		// constants, so the two must stay matched.
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		recharge_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos);
		recharge_btn.setOnClickListener(this);
		
		phone_num = (TextView) findViewById(R.id.phone_num);
		// The "phone_num" extra is read again by goToRecharge as the mobile number of the order.
		phone_num.setText(this.getIntent().getStringExtra("phone_num"));
		info = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_space_search_result_tip_head);
		info.setText(this.getIntent().getStringExtra("info"));
		price = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_fail_calc_fail);
		price.setText(this.getIntent().getStringExtra("price_num"));
		// Appends the currency unit to the double extra, so 30 shows as "30.0元" and a missing
		// extra shows "0.0元".
		price_topay.setText(this.getIntent().getDoubleExtra("price", 0)+"元");
		
		loading = new Loading(this);
		dialog = new SelectPayDialog(this);
		dialog.setCallback(this);
		// Not cancelable, so the dialog is left only through one of its Callback methods.
		dialog.setCancelable(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			codes.clear();
			this.finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_route_plan_node_my_pos:
			// Only the first tap creates an order, because the handler sets isRecharge once the
			// server accepts it.
			if(!isRecharge){
				goToRecharge();
			}else{
				ToastUtil.showToast(this, "您已经下过单，请返回“我的订单”继续支付！");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Case 1 is treated as success and case 2 as failure; resetting WXPAY to 0 first stops the
		// same result being handled again on a later resume.
		switch (MyApplication.WXPAY) {
		case 0:
			break;
		case 1:
			MyApplication.WXPAY = 0;
			Toast.makeText(this, "支付成功", 1000).show();
			Bundle b = new Bundle();
			// Same extras as handler case 2, so PayDeskActivity sees identical input from both
			// payment paths.
			b.putSerializable("codekey", codes);
			Intent intent3 = new Intent(PhoneRechargeInfoActivity.this,PayDeskActivity.class);
			intent3.putExtra("result", "1");
			intent3.putExtra("pay_way", "1");
			intent3.putExtra("resultStr", "订单提交成功，等待到账");
			intent3.putExtras(b);
			this.startActivity(intent3);
			finish();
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
	@Override
	public void pay(String order_id, String order_amount, String order_time, int position) {
		loading.show();
		HashMap<String,Object> mHashMap = new HashMap<>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("orderId", codes.get(0).getOrder_Id());
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("orderTime", codes.get(0).getOrder_Time());
		mHashMap.put("orderAmount", codes.get(0).getPay_Amount());
		mHashMap.put("channelCode", "04");
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		// The sign is built from the same values as the fields above, in this order, so adding or
		// changing a field means changing this call too.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId"),
				codes.get(0).getOrder_Id(),codes.get(0).getOrder_Time(),codes.get(0).getPay_Amount(),"04"));
		
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayTNCode.do", 
				"POST",mHashMap.entrySet(), new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if(jsonObject.getString("code").equals("1")){
						tn = jsonObject.getString("tn");
						sendToHandler(1, "成功");
					}else{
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
	 * Runs after the plugin reports success, sending the same order fields to getUnionPayResult; a
	 * code "1" reply posts 2, which moves to PayDeskActivity.
	 */
	public void payResult(){
		loading.show();
		HashMap<String,Object> mHashMap = new HashMap<>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("orderId", codes.get(0).getOrder_Id());
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("orderTime", codes.get(0).getOrder_Time());
		mHashMap.put("orderAmount", codes.get(0).getPay_Amount());
		mHashMap.put("channelCode", "04");
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId"),
				codes.get(0).getOrder_Id(),codes.get(0).getOrder_Time(),codes.get(0).getPay_Amount(),"04"));
		
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shopapp/WebPay/getUnionPayResult.do", 
				"POST",mHashMap.entrySet(), new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if(jsonObject.getString("code").equals("1")){
						sendToHandler(2, "支付成功");
					}else{
						sendToHandler(0, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendToHandler(0, "数据解析异常!");
				}	
			}
		});
	}
	public void goToRecharge(){
		// Every reply path posts a handler code that cancels this spinner.
		loading.show();
		HashMap<String,Object> mHashMap = new HashMap<>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		// Phone number and merchandise id come only from the intent, so both extras must be set by
		// the caller.
		mHashMap.put("mobile", this.getIntent().getStringExtra("phone_num"));
		mHashMap.put("merchandiseId", this.getIntent().getStringExtra("merchandiseId"));
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId"),
				this.getIntent().getStringExtra("phone_num"),this.getIntent().getStringExtra("merchandiseId")));
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shop/Phone/addOrderByApp.do", 
				"POST",mHashMap.entrySet(), new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}
			
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if(jsonObject.getString("code").equals("1")){
						// orderInfos is read as a string and parsed again as an array; every entry
						// becomes a PayCode with status 付款.
						JSONArray jsonArray = new JSONArray(jsonObject.getString("orderInfos")); 
						for(int i = 0 ; i < jsonArray.length() ; i ++){
							PayCode payCode = new PayCode();
							payCode.setOrder_Id(jsonArray.getJSONObject(i).getString("orderId"));
							payCode.setPay_Amount(jsonArray.getJSONObject(i).getString("amount"));
							payCode.setShop_Name(jsonArray.getJSONObject(i).getString("shopName"));
							payCode.setOrder_Time(jsonArray.getJSONObject(i).getString("orderTime"));
							payCode.setOrder_Status("付款");
							codes.add(payCode);
						}
						
						// Posted only after all entries are added, so handler case 3 can read
						// codes.get(0).
						sendToHandler(3, "提交成功");
					}else{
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
	 * 银联支付回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		if (data == null) {
			// Returning here leaves the order unconfirmed, and no result request is sent.
			ToastUtil.showToast(PhoneRechargeInfoActivity.this, "返回的数据为空");
			return;
		}
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// Only "success" goes on to payResult; "fail" and "cancel" end here without a message.
		if (str.equalsIgnoreCase("success")) {
			payResult();
		}
	}
	/**
	 * Built while the activity is constructed, so it runs on the main thread's looper. Codes are 0
	 * error toast, 1 start UnionPay, 2 payment confirmed, 3 order created and 5 send the WeChat
	 * request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(PhoneRechargeInfoActivity.this, msg.obj.toString());
				loading.cancel();
				break;
			case 1:
				loading.cancel();
				// The plugin's result comes back through onActivityResult.
				UPPayAssistEx.startPayByJAR(PhoneRechargeInfoActivity.this, PayActivity.class,"0009",getIntent().getStringExtra("price"),tn,Contacts.mMode);
				break;
			case 2:
				loading.cancel();
				Bundle b = new Bundle();
				b.putSerializable("codekey", codes);
				Toast.makeText(PhoneRechargeInfoActivity.this, msg.obj.toString(), 1000).show();
				Intent intent = new Intent(PhoneRechargeInfoActivity.this,PayDeskActivity.class);
				intent.putExtra("result", "1");
				intent.putExtra("pay_way", "1");
				intent.putExtra("resultStr", "订单提交成功，等待到账");
				intent.putExtras(b);
				PhoneRechargeInfoActivity.this.startActivity(intent);
				finish();
				break;
			case 3:
				loading.cancel();
				isRecharge = true;
				// isRecharge is set before the dialog opens so later taps are refused; the dialog
				// gets the first order with position 0.
				dialog.setOrderId(codes.get(0).getOrder_Id(),codes.get(0).getPay_Amount(),codes.get(0).getOrder_Time(),0);
				dialog.show();
				break;
			case 5:
				loading.cancel();
				WXPayInstance.getInstance()
		            .sendPayReq(api,payWxEntity);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The only path from network callbacks to the UI; the text becomes obj, which case 0 shows and
	 * case 2 toasts.
	 */
	public void sendToHandler(int what,String msg){
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	
	@Override
	public void payWx(String order_id, String order_amount,final String order_time, int position) {
		// WeChat choice from the dialog: unlike pay it uses its own arguments and channel code 03.
		// A reply with code "1" fills payWxEntity and posts 5.
		if(MyApplication.getInstance().isSurportWxPay()){
			loading.show();
			HashMap<String,Object> mHashMap = new HashMap<>();
			mHashMap.put("terminalId", MyApplication.terminalID);
			mHashMap.put("model", MyApplication.model);
			mHashMap.put("orderId", order_id);
			mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
			mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
			mHashMap.put("orderTime", order_time);
			mHashMap.put("orderAmount", order_amount);
			mHashMap.put("channelCode", "03");
			mHashMap.put("itemName", "智慧我家 商品");
			// This sign covers only loginSign, userId, order id and amount, fewer values than the
			// UnionPay requests.
			mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),
					MyApplication.getInstance().getSharedPreferences().getString("userId"),order_id,order_amount));
			
			AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shopapp/WebPay/payByWXPay.do", 
					"POST",mHashMap.entrySet(), new AsyncListener() {
				
				@Override
				public void onException(Object exceptionInfo) {
					sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
				}
				
				@Override
				public void onComplete(String values) {
					try {
						JSONObject jsonObject = new JSONObject(values);
						if(jsonObject.getString("code").equals("1")){
							payWxEntity = new PayWxEntity();
							payWxEntity.setOrderId(jsonObject.getString("orderId"));
							payWxEntity.setPrepayId(jsonObject.getString("prepayid"));
							payWxEntity.setTotalFee(jsonObject.getString("total_fee"));
							payWxEntity.setAccessTolken(jsonObject.getString("access_token"));
							payWxEntity.setAppid(jsonObject.getString("appid"));
							payWxEntity.setNoncestr(jsonObject.getString("noncestr"));
							payWxEntity.setPartnerid(jsonObject.getString("partnerid"));
							payWxEntity.setTimestamp(jsonObject.getString("timestamp"));
							order_Id = order_id;
							// "12.5" times 100 gives 1250.0, which rounds to "1250"; a non-numeric
							// amount throws and lands in the catch, which posts 0.
							order_Amount =String.valueOf(Math.round(Double.parseDouble(order_amount)*100));
							order_Time = order_time;
							sendToHandler(5, "获取成功");
						}else{
							sendToHandler(0, jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendToHandler(0, "数据解析异常!");
					}	
				}
			});	
		}else{
			// No spinner is shown on this path, and case 0 cancelling it is harmless.
			sendToHandler(0, "您的手机未安装微信或微信版本过低");
		}

	}
	@Override
	public void payZhifu(String order_id, String pay_amount, String time, int pos) {
	}
}
