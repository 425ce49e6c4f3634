/*
 * Shows one shop's page. On creation it binds the views and posts the shop id to the
 * shop-and-recommended-goods endpoint, then keeps the parsed shop fields and up to two recommended
 * products in instance fields. Network callbacks never touch views directly; they pass a code and
 * text through sendToHandler. The handler then fills the page (what 1), reports a failure (what 0)
 * or marks the shop as followed (what 2). Clicks open search, shop details, product lists, login
 * or the shake screen, forwarding the stored fields and the incoming shop_id/shop_name extras.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.my.SignSharkActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.imageloader.ImageLoader;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends Activity implements View.OnClickListener{
	Button back_btn,shark_btn;
	ImageView shop_img,product1_img,product2_img;
	Button search_btn,attention;
	/**
	 * Comma-separated list from the response's speId; the handler scans it to decide isBuy.
	 */
	String speId;
	TextView shop_name,min_amount,range,business_hours,product1_name,product1_amount,product2_name,product2_amount;
	private String address,memberflag;
	/**
	 * Product fields start as empty strings so the handler can tell whether the response filled a
	 * slot.
	 */
	private String shop_imgStr,min_amountStr,rangeStr,business_hoursStr,mobile,product1_id = "",product1_amountStr = "",product1_nameStr = "",product1_imgStr = "";
	ImageLoader imageLoader;
	/**
	 * Starts at "0" and becomes "1" once speId contains "2"; it is forwarded to the detail screen
	 * as the isbuy extra.
	 */
	private String isBuy = "0";
	private String product2_id = "",product2_amountStr = "",product2_nameStr = "",product2_imgStr = "";
	LinearLayout shop_more,product_more;
	RelativeLayout product1_layout,product2_layout;
	TextView p1_t,p2_t;
	private String shopName;
	private Intent intent;
	Loading loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this , "shop");
		MyApplication.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop);
		initUI();
	}
	private void initUI() {
		loading = new Loading(this);
		back_btn = (Button)findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		product_more = (LinearLayout)findViewById(R.id.product_more);
		product_more.setOnClickListener(this);
		shop_name = (TextView)findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_route_node_bubble_format);
		// Shows the name passed in by the caller right away; a successful load replaces it with
		// the server's shopName.
		shop_name.setText(getIntent().getStringExtra("shop_name"));
		min_amount = (TextView)findViewById(R.id.min_amount);
		range = (TextView)findViewById(R.id.range);
		business_hours = (TextView)findViewById(R.id.business_hours);
		shop_img = (ImageView)findViewById(R.id.shop_img);
		product1_img = (ImageView)findViewById(R.id.product1_img);
		product1_layout = (RelativeLayout)findViewById(R.id.product1_layout);
		product1_layout.setOnClickListener(this);
		product1_name = (TextView)findViewById(R.id.product1_name);
		product1_amount = (TextView)findViewById(R.id.product1_amount);
		
		product2_img = (ImageView)findViewById(R.id.product2_img);
		product2_layout = (RelativeLayout)findViewById(R.id.product2_layout);
		product2_layout.setOnClickListener(this);
		product2_name = (TextView)findViewById(R.id.product2_name);
		product2_amount = (TextView)findViewById(R.id.product2_amount);
		
		shop_more = (LinearLayout) findViewById(R.id.shop_more);
		shark_btn = (Button)findViewById(R.id.shark_btn);
		shark_btn.setOnClickListener(this);
		shop_more.setOnClickListener(this);
		attention = (Button) findViewById(R.id.attention);
		attention.setOnClickListener(this);
		search_btn = (Button)findViewById(com.baidu.navisdk.R.string.nsdk_string_rp_toast_network_unconnected);
		search_btn.setOnClickListener(this);
		p1_t = (TextView) findViewById(R.id.p1_t);
		p2_t = (TextView) findViewById(R.id.p2_t);	
		// The load starts only after every view is bound, because the handler writes to these
		// views when the response arrives.
		loadShopData();
	}
	private void loadShopData() {
		// The loading dialog is cancelled in the handler on every outcome (what 0, 1 and 2).
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		// The sign covers only the shop id, unlike the follow request, which also signs the login
		// data.
		mHashMap.put("sign", MD5Util.createSign(getIntent().getStringExtra(
				"shop_id")));
		AsyncRunner.getInstance().request(Contacts.SHOP_RECGOODS_GET , "POST" , mHashMap.entrySet(), new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				// A transport failure is routed as what 0, which also makes shop_more,
				// product_more and attention unclickable.
				sendToHandler(0 , "请求失败,可能有以下的原因:\n" + " 1.请求的服务器异常. \n"+ " 2.你的网络异常,请检查你的网络.");		
			}
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					// Only code "1" counts as success; any other code shows the server's own
					// message text.
					if(jsonObject.getString("code").equals("1"))
					{
						speId = getJsonString(jsonObject, "speId");
						JSONObject jsonObject2 = new JSONObject(jsonObject.getString("shop"));
						business_hoursStr = getJsonString(jsonObject2, "businessHours");
						rangeStr = getJsonString(jsonObject2, "range");
						address = getJsonString(jsonObject2, "address");
						mobile = getJsonString(jsonObject2, "mobile");
						min_amountStr = getJsonString(jsonObject2, "minAmount");
						shop_imgStr = Contacts.FILE_ADDRESS + getJsonString(jsonObject2, "logoUrl");
						memberflag = getJsonString(jsonObject2, "memberflag");
						shopName = getJsonString(jsonObject2, "shopName");
						JSONArray jsonArray = new JSONArray(jsonObject.getString("shoprecgoods"));
						// Only arrays of exactly one or two entries fill the product slots;
						// otherwise the empty-string defaults remain. With two entries, "/100" is
						// inserted between FILE_ADDRESS and picDefault, while the single-entry
						// case joins them directly.
						if(jsonArray.length()>0)
						{
							if(jsonArray.length() == 1)
							{
								product1_id = getJsonString(jsonArray.getJSONObject(0), "merchandiseId");
								product1_amountStr = getJsonString(jsonArray.getJSONObject(0), "price");
								product1_nameStr = getJsonString(jsonArray.getJSONObject(0), "merchandiseName");
								product1_imgStr = Contacts.FILE_ADDRESS + getJsonString(jsonArray.getJSONObject(0), "picDefault");
							}else if(jsonArray.length() == 2){
								product1_id = getJsonString(jsonArray.getJSONObject(0), "merchandiseId");
								product1_amountStr = getJsonString(jsonArray.getJSONObject(0), "price");
								product1_nameStr = getJsonString(jsonArray.getJSONObject(0), "merchandiseName");
								product1_imgStr = Contacts.FILE_ADDRESS  + "/100" + getJsonString(jsonArray.getJSONObject(0), "picDefault");
								product2_id = getJsonString(jsonArray.getJSONObject(1), "merchandiseId");
								product2_amountStr = getJsonString(jsonArray.getJSONObject(1), "price");
								product2_nameStr = getJsonString(jsonArray.getJSONObject(1), "merchandiseName");
								product2_imgStr = Contacts.FILE_ADDRESS + "/100" + getJsonString(jsonArray.getJSONObject(1), "picDefault");
							}
						}
						sendToHandler(1 , "成功");
					}else {
						sendToHandler(0 , jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse error, such as a missing "code" or "shop" key, ends as a what 0
					// failure toast.
					sendToHandler(0, "数据解析异常!");
				}
			}
		});
	}
	/**
	 * Returns null when the key is absent or its value can't be read as a string, so the fields
	 * filled from it may hold null.
	 */
	public String getJsonString(JSONObject obj,String key)
	{
		String s = null;
		if(obj.has(key))
		{
			try{
				s = obj.getString(key);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return s;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_rp_toast_network_unconnected:
			intent = new Intent(this,SearchProductActivity.class);
			intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
			startActivity(intent);
			break;
		case R.id.attention:
			// A null or empty stored loginSign means the user is not logged in, so the login
			// screen opens instead of sending the follow request.
			if("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))||
					MyApplication.getInstance().getSharedPreferences().getString("loginSign")== null)
			{
				Intent intent = new Intent(ShopActivity.this,LoginActivity.class);
				startActivity(intent);
			}else {
				attentionShop();
			}
			
			break;
		// These values come from the load response and stay null until it has been parsed.
		case R.id.shop_more:
			intent = new Intent(this,ShopDetailHomeActivity.class);
			intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
			intent.putExtra("shop_name", shop_name.getText());
			intent.putExtra("shop_img", shop_imgStr);
			intent.putExtra("min_amount", min_amountStr);
			intent.putExtra("range", rangeStr);
			intent.putExtra("hours", business_hoursStr);
			intent.putExtra("address", address);
			intent.putExtra("phone", mobile);
			intent.putExtra("isbuy", isBuy);
			startActivity(intent);
			break;
			
		case R.id.product1_layout:
			intent = new Intent(this,ProductDetailActivity.class);
			intent.putExtra("product_id",product1_id);
			intent.putExtra("product_name", product1_nameStr);
			intent.putExtra("shop_name", getIntent().getStringExtra("shop_name"));
			startActivity(intent);
			break;
			
		case R.id.product2_layout:
			intent = new Intent(this,ProductDetailActivity.class);
			intent.putExtra("product_id", product2_id);
			intent.putExtra("product_name", product2_nameStr);
			intent.putExtra("shop_name", shop_name.getText());
			startActivity(intent);
			break;
			
		case R.id.product_more:
			intent = new Intent(this,ProductActivity.class);
			intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
			intent.putExtra("shop_name",shop_name.getText());
			startActivity(intent);
			break;
		case R.id.shark_btn:
			if(MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null || "".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))){
				intent = new Intent(this ,LoginActivity.class);
				startActivity(intent);
			}else{
			intent = new Intent(this ,SignSharkActivity.class);
			startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a follow request for this shop. The sign is built from loginSign, userId and the shop
	 * id in that order, and a code "1" reply reaches the handler as what 2.
	 */
	private void attentionShop() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("shopId", getIntent().getStringExtra("shop_id"));
		mHashMap.put("sign", MD5Util.createSign(
				MyApplication.getInstance().getSharedPreferences().getString("loginSign"), 
				MyApplication.getInstance().getSharedPreferences().getString("userId"),
				getIntent().getStringExtra("shop_id")));
		AsyncRunner.getInstance().request(Contacts.SHOP_CONCERN , "POST" , mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0 , "请求失败,可能有以下的原因:\n" + " 1.请求的服务器异常. \n"+ " 2.你的网络异常,请检查你的网络.");		
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if(jsonObject.getString("code").equals("1"))
							{
								sendToHandler(2 , "关注成功");
							}else {
								sendToHandler(0 , jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}
	public void sendToHandler(int what,String msg)
	{
		// obtainMessage takes a pooled Message tied to this handler; the result code goes in what
		// and the display text in obj.
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and handleMessage can update views safely from network callbacks.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure: the dialog closes and the navigation and follow controls stop responding
			// until a later what 1 makes them clickable again.
			case 0:	
				loading.cancel();
				shop_more.setClickable(false);
				product_more.setClickable(false);
				attention.setClickable(false);
				ToastUtil.showToast(ShopActivity.this, msg.obj.toString());				
				break;
			case 1:
				loading.cancel();
				shop_more.setClickable(true);
				product_more.setClickable(true);
				attention.setClickable(true);
				// Example: speId "1,2" splits into "1" and "2", and the match on "2" sets isBuy to
				// "1". Nothing in this class sets it back to "0".
				if(speId != null) {
					String[] spe_Ids = speId.split(",");
					for(int i =0;i<spe_Ids.length;i++){
					if(spe_Ids[i].equals("2")){
						isBuy = "1";
					}
					}
					}
				if(isBuy != null && !isBuy.equals("")){
					// With isBuy "1", the minimum order, the service range in meters and the hours
					// are shown; otherwise only the hours are shown, together with the no-delivery
					// text.
					if(isBuy.equals("1")){
						min_amount.setText("起送金额    ￥" + min_amountStr);
						range.setText("营业范围    " + rangeStr + "米");
						business_hours.setText("营业时间    " + business_hoursStr);
					}else {
						business_hours.setText("营业时间    " + business_hoursStr);
						range.setText("暂不支持配送");
					}
				}else {
					business_hours.setText("营业时间    " + business_hoursStr);
					range.setText("暂不支持配送");
				}		
				shop_name.setText(shopName);
				imageLoader.DisplayImage(shop_imgStr, "1", ShopActivity.this, shop_img);
				// A product slot is made visible and filled only when its price field no longer
				// holds the initial empty-string literal.
				if(product1_amountStr != "")
				{
					product1_layout.setVisibility(View.VISIBLE);
					product1_amount.setText("￥"+product1_amountStr);
					product1_name.setText(product1_nameStr);
					p2_t.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(product1_imgStr, "1", ShopActivity.this, product1_img);
				}
				if(product2_amountStr != "")
				{
					product2_layout.setVisibility(View.VISIBLE);
					product2_amount.setText("￥"+product2_amountStr);
					product2_name.setText(product2_nameStr);
					p1_t.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(product2_imgStr, "1", ShopActivity.this, product2_img);
				}
				// A memberflag of "1" means the user already follows this shop, so the button
				// shows the followed text and is disabled.
				if ("1".equals(memberflag)) {
					attention.setText("已关注");
					attention.setClickable(false);
				}
				break;
			// Follow succeeded: the same followed text and disabled state as a memberflag of "1"
			// in what 1.
			case 2:
				loading.cancel();
				ToastUtil.showToast(ShopActivity.this, msg.obj.toString());
				attention.setText("已关注");
				attention.setClickable(false);
				break;
			default:
				break;
			}
		}
	};
}
