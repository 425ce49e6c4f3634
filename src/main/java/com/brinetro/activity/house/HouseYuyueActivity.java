/*
 * Collects a contact name, mobile number and optional message for booking the listing passed in
 * through the launching Intent, then posts the booking to the server. onCreate reads the listing
 * extras into fields and fills the header views. A click on submit runs checkData, shows the
 * loading dialog and calls subService. subService builds the signed request, and its listener
 * turns each outcome into a Message via sendToHandler. The handler then closes the dialog, shows
 * the text and, on success (what 1), finishes the activity.
 */
package com.brinetro.activity.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/**房源预约界面*/
public class HouseYuyueActivity extends Activity implements View.OnClickListener {
	Loading loading;
	String shopId = "";
	String shopName = "";
	String merchandiseName = "";
	String picUrl = "";
	String price = "";
	String unit="";
	Intent intent;
	Button back_btn;
	Button btn_save;
	private ImageView product_img;
	private EditText et_mobile;
	private EditText et_name;
	private EditText et_message;
	private TextView tv_product_name;
	private TextView tv_product_price;
	private TextView tv_shopName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_house_yuyue);

		loading = new Loading(HouseYuyueActivity.this);
		// Cancelable, so the user can dismiss the dialog while the request keeps running; its
		// result still reaches the handler.
		loading.setCancelable(true);
		
		btn_save = (Button) findViewById(R.id.bt_submit);
		back_btn = (Button) findViewById(R.id.nsdk_img_back);
		product_img = (ImageView) findViewById(R.id.iv_product_image);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_name = (EditText) findViewById(R.id.et_name);
		et_message = (EditText) findViewById(R.id.et_message);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		tv_shopName = (TextView) findViewById(R.id.nsdk_tv_dlg_title);

		btn_save.setOnClickListener(this);
		back_btn.setOnClickListener(this);

		shopId = getIntent().getStringExtra("shopId");
		shopName = getIntent().getStringExtra("shopName");
		// merchandiseName stays "" when the extra is missing or empty, so the title view and the
		// request field get an empty string instead of null; the other extras are taken as they
		// come.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("merchandiseName"))) {
			merchandiseName = getIntent().getStringExtra("merchandiseName");
		}
		picUrl = getIntent().getStringExtra("url");
		price = getIntent().getStringExtra("price");
		unit=getIntent().getStringExtra("unit");
		ImageLoader.getInstance().displayImage(picUrl, product_img);
		tv_shopName.setText(shopName);
		tv_product_name.setText(merchandiseName);
		// Price and unit are joined with no separator after the currency sign, e.g. price "3000"
		// and unit "/m" give "￥3000/m".
		tv_product_price.setText("￥" + price+unit);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// The loading dialog and the request start only when validation passes; otherwise
			// checkData has already shown its toast.
			if(checkData()){
				loading.show();
				subService();
			}
			break;
		case R.id.nsdk_img_back:
			finish();
			break;
		default:
			break;
		}
	}
	
/**服务提交*/  
 private void subService() { 
	 HashMap<String,Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign",MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId",MyApplication.getInstance().getSharedPreferences().getString("userId"));
		// type is fixed at "0", the same character appended to the mobile number in the signature
		// below.
		mHashMap.put("type","0");
		mHashMap.put("shopId", shopId);
		mHashMap.put("mobile",et_mobile.getText().toString());
		mHashMap.put("contactName",et_name.getText().toString());
		mHashMap.put("memo",et_message.getText().toString());
		mHashMap.put("merchandiseName",  merchandiseName);
		// h_type is read from the Intent at submit time rather than stored in onCreate.
		mHashMap.put("h_type", getIntent().getStringExtra("h_type"));
		// The signature input is the stored loginSign and userId, the shopId, and the mobile with
		// "0" appended, e.g. 13800138000 becomes "138001380000"; contactName, memo,
		// merchandiseName and h_type are sent but not part of it.
		mHashMap.put("sign",MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"),MyApplication.getInstance().getSharedPreferences().getString("userId"),shopId,""+et_mobile.getText().toString()+"0"));
		AsyncRunner.getInstance().request(Contacts.HOUSE_ORDER,"POST", mHashMap.entrySet(),
				new AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}
					
					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("yuyue"+values);
							JSONObject jsonObject = new JSONObject(values);
							// Only a code equal to "1" counts as success; any other code forwards
							// the server's message as what 0, and a missing field or non-JSON body
							// lands in the catch and sends a fixed parse-error text.
							if(jsonObject.getString("code").equals("1")){
								sendToHandler(1, jsonObject.getString("message"));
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
 
 /**发送消息到主线程*/
	public void sendToHandler(int code, String str) {
		// what carries the outcome (0 failure, 1 success) and obj the text the handler shows.
		Message msg = handler.obtainMessage();
		msg.obj = str;
		msg.what = code;
		handler.sendMessage(msg);
	}

	/**
	 * Rules are checked in order (name non-empty, mobile non-empty, then DataUtil.isCellPhone) and
	 * only the first failure is reported; the message field is optional.
	 */
	private boolean checkData() {
		if (StringUtil.isEmpty(et_name.getText().toString())) {
			Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(et_mobile.getText().toString())) {
			Toast.makeText(this, "请输入联系人手机号码", Toast.LENGTH_SHORT).show();
		}  else if (!DataUtil.isCellPhone(et_mobile.getText().toString())) {
			Toast.makeText(this, "输入手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}

		return false;
	}
	
	/**
	 * 处理界面数据显示
	 * 
	 */
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(HouseYuyueActivity.this, msg.obj + "");
				loading.cancel();
				break;
			case 1:
				// The dialog is closed before finish so it does not stay open once the activity
				// goes away.
				loading.cancel();
				ToastUtil.showToast(HouseYuyueActivity.this, "预约成功");
				finish();
				break;
			default:
				break;
			}
		}
	};

}
