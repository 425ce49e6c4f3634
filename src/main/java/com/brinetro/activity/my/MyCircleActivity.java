/*
 * Shows how many items the logged-in user has in each of six collection categories, and opens the
 * matching list screen when one of five rows is tapped. initUI binds the views and calls
 * getCircle. getCircle posts a signed request built from the stored loginSign and userId, and its
 * listener writes the counts into the num_str fields before posting a message. The handler copies
 * those fields into the text views or shows a toast, and it closes the loading dialog either way.
 * onRestart repeats the request, so the counts are current again after returning from a list
 * screen.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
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

import org.json.JSONObject;

/**
 * 我的圈
 */
public class MyCircleActivity extends Activity implements View.OnClickListener {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// requestWindowFeature must run before setContentView; once content has been added the
		// platform throws instead of removing the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_mycircle);
		initUI();
	}
	
	private Intent intent;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private RelativeLayout layout5;
	private RelativeLayout layout6;
	private Loading loading;
	private Button back;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	/**
	 * The six num_str fields carry the counts from the request listener to the handler. They stay
	 * null until the first successful reply, and a key missing from a reply leaves the earlier
	 * value in place.
	 */
	private String num_str1;
	private String num_str2;
	private String num_str3;
	private String num_str4;
	private String num_str5;
	private String num_str6;
	
	//ui
	private void initUI(){
		loading = new Loading(this);
		loading.setCancelable(true);
		back = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		layout1 = (RelativeLayout) findViewById(R.id.circle_layout1);
		layout2 = (RelativeLayout) findViewById(R.id.circle_layout2);
		layout3 = (RelativeLayout) findViewById(R.id.circle_layout3);
		layout4 = (RelativeLayout) findViewById(R.id.circle_layout4);
		layout5 = (RelativeLayout) findViewById(R.id.circle_layout5);
		layout6 = (RelativeLayout) findViewById(R.id.circle_layout6);
		tv1 = (TextView) findViewById(R.id.num_commodity);
		tv2 = (TextView) findViewById(R.id.num_shop);
		tv3 = (TextView) findViewById(R.id.num_history);
		tv4 = (TextView) findViewById(R.id.num_renting);
		tv5 = (TextView) findViewById(R.id.num_house_purchse);
		tv6 = (TextView) findViewById(R.id.num_counselor);
		back.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		
		// Runs last because getCircle shows the loading dialog created above and fills text views
		// that must already be bound.
		getCircle();
	}
	
	@Override
	public void onClick(View v) {
		// The state extra, not the row position, selects which list opens. The two store rows send
		// 1 for goods and 2 for shops, while the house rows send 2 for rental, 1 for purchase and
		// 3 for consulting.
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			//退出
			finish();
			break;
		case R.id.circle_layout1:
			//商品收藏
			intent = new Intent(MyCircleActivity.this, StoreCommodityCollectActivity.class);
			intent.putExtra("state", 1);
			startActivity(intent);
			break;
		case R.id.circle_layout2:
			//店铺收藏
			intent = new Intent(MyCircleActivity.this, StoreCommodityCollectActivity.class);
			intent.putExtra("state", 2);
			startActivity(intent);
			break;
		case R.id.circle_layout4:
			//出租
			intent = new Intent(MyCircleActivity.this, HouseCollectActivity.class);
			intent.putExtra("state", 2);
			startActivity(intent);
			break;
		case R.id.circle_layout5:
			//求购
			intent = new Intent(MyCircleActivity.this, HouseCollectActivity.class);
			intent.putExtra("state", 1);
			startActivity(intent);
			break;
		case R.id.circle_layout6:
			//咨询
			intent = new Intent(MyCircleActivity.this, HouseCollectActivity.class);
			intent.putExtra("state", 3);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-fetches the counts whenever the activity comes back to the foreground, for example
		// after leaving one of the collection screens.
		getCircle();
	}
	
	//请求服务器
	private void getCircle() {
		loading.show();
		
		final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		// Here the sign is built from loginSign and userId passed as two separate arguments to
		// createSign.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences().getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId")));
		
		AsyncRunner.getInstance().request(Contacts.MY_COLLECT_COUNT, "POST", mHashMap.entrySet(), new AsyncListener() {
	
			
			@Override
			public void onException(Object exceptionInfo) {
				// Message 0 shows this text as a toast and closes the loading dialog. The counts
				// on screen keep their previous values.
				sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
			}

			@Override
			public void onComplete(String values) {
				
				try {
					
					MyApplication.getInstance().logout("circle_count--"+values);
					
					JSONObject jsonObject = new JSONObject(values);
					// A reply counts as successful only when code is the string "1". If the code
					// or message key is missing, getString throws, and the reply ends in the
					// parse-error toast below.
					if (jsonObject.getString("code").equals("1")) {//成功
						if (jsonObject.has("merchandiseCount")) {
							num_str1 = jsonObject.getString("merchandiseCount");
						}
						if (jsonObject.has("shopCount")) {
							num_str2 = jsonObject.getString("shopCount");
						}
						if (jsonObject.has("footprintCount")) {
							num_str3 = jsonObject.getString("footprintCount");
						}
						if (jsonObject.has("rentalCount")) {
							num_str4 = jsonObject.getString("rentalCount");
						}
						if (jsonObject.has("buyCount")) {
							num_str5 = jsonObject.getString("buyCount");
						}
						if (jsonObject.has("consCount")) {
							num_str6 = jsonObject.getString("consCount");
						}
						sendToHandler(1, "成功");
					}else{
						sendToHandler(0, jsonObject.getString("message"));
					}
				
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any JSON failure, including a missing or malformed field, reaches here and
					// is reported through message 0, so the loading dialog is still closed.
					sendToHandler(0, "数据解析异常!");
					
				}
				
			}
			
			
		});
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is the only place that touches the views: what 0 shows the text in obj
			// as a toast, and what 1 copies the six stored counts into their text views.
			switch (msg.what) {
			case 0:// Toast
				ToastUtil.showToast(MyCircleActivity.this, msg.obj.toString());
                loading.cancel();
				break;
			case 1://显示收藏数量
				tv1.setText(num_str1);
				tv2.setText(num_str2);
				tv3.setText(num_str3);
				tv4.setText(num_str4);
				tv5.setText(num_str5);
				tv6.setText(num_str6);
				loading.cancel();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Wraps the text in a pooled Message with the given what code, so every caller reports through
	 * the same handler switch.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

}
