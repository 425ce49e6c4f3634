/*
 * Shows the processing history of one order. The header shows the order id plus either its status
 * or its payment method and time, depending on which extras the caller passed. getOrderFollow
 * sends a signed request, and its callback parses followList into cacheFollows and posts message
 * 1. The main-thread handler then copies cacheFollows into the adapter's list. Network,
 * server-code and parse failures all arrive as message 0 and a toast.
 */
package com.brinetro.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetro.adapter.MyOrderFollowAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.MyOrderFollow;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单跟踪: 订单号、状态 (或支付方式、时间) 和订单的处理记录, 最新的一条在最前
 */
public class MyOrderFollowActivity extends Activity implements View.OnClickListener {

	private Button back_btn;
	private TextView order_id, order_status;
	private ListView follow_list;
	private MyOrderFollowAdapter adapter;
	/**
	 * follows is the list the adapter shows. cacheFollows carries the parsed result from the
	 * callback to the handler.
	 */
	private List<MyOrderFollow> follows, cacheFollows;
	private Loading loading;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_follow);
		// order_id is shown in the header and sent both as a parameter and inside the sign.
		orderId = getIntent().getStringExtra("order_id");
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		order_id = (TextView) findViewById(R.id.order_id);
		order_status = (TextView) findViewById(R.id.order_status);
		order_id.setText("订单号：" + orderId);
		// 用户订单详情传 order_status; 商家订单详情传 pay_way 和 order_time
		if (!TextUtils.isEmpty(getIntent().getStringExtra("order_status"))) {
			order_status.setText("订单状态：" + getIntent().getStringExtra("order_status"));
		} else if (!TextUtils.isEmpty(getIntent().getStringExtra("pay_way"))) {
			order_status.setText("支付方式：" + getIntent().getStringExtra("pay_way") + "  "
					+ (getIntent().getStringExtra("order_time") == null ? "" : getIntent().getStringExtra("order_time")));
		}
		follow_list = (ListView) findViewById(R.id.follow_list);
		follows = new ArrayList<MyOrderFollow>();
		adapter = new MyOrderFollowAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter is bound to follows, which the handler later fills in place.
		adapter.update(follows);
		follow_list.setAdapter(adapter);

		loading = new Loading(this);
		loading.setCancelable(true);
		loading.show();
		// The dialog stays until the handler receives message 0 or 1.
		getOrderFollow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private void getOrderFollow() {
		String userId = MyApplication.getInstance().getSharedPreferences().getString("userId");
		String loginSign = MyApplication.getInstance().getSharedPreferences().getString("loginSign");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("orderId", orderId);
		mHashMap.put("userId", userId);
		mHashMap.put("loginSign", loginSign);
		// The sign covers loginSign, userId and orderId, in this order.
		mHashMap.put("sign", MD5Util.createSign(loginSign, userId, orderId));
		AsyncRunner.getInstance().request(Contacts.IP_ADDRESS + "shopapp/Order/getOrderFollow.do",
				"POST", mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						MyApplication.getInstance().logout("getOrderFollow--" + values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// followList is a string holding a JSON array. Rows are kept in
								// the order the server sends them.
								JSONArray jsonArray = new JSONArray(jsonObject.getString("followList"));
								List<MyOrderFollow> list = new ArrayList<MyOrderFollow>();
								for (int i = 0; i < jsonArray.length(); i++) {
									MyOrderFollow follow = new MyOrderFollow();
									follow.setOrder_Time(jsonArray.getJSONObject(i).getString("createTime"));
									follow.setOrder_Status(jsonArray.getJSONObject(i).getString("statusName"));
									// A missing key in any entry throws, so the whole list fails
									// with the parse-error toast.
									follow.setOperator(jsonArray.getJSONObject(i).getString("operator"));
									list.add(follow);
								}
								// The list is passed through this field, not the message, because
								// msg.obj only carries the text for message 1.
								cacheFollows = list;
								sendToHandler(1, "成功");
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

	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * The handler runs on the main thread because it is created during activity construction.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				ToastUtil.showToast(MyOrderFollowActivity.this, msg.obj.toString());
				break;
			case 1:
				loading.cancel();
				// Clearing before addAll replaces the rows, so a repeated load does not duplicate
				// entries.
				follows.clear();
				follows.addAll(cacheFollows);
				adapter.update(follows);
				break;
			}
		}
	};
}
