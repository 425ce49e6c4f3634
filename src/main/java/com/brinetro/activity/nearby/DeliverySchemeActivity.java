/*
 * Lets the user pick a delivery time slot and a payment type for the shops listed in the
 * "shoplist" extra. The starting choices come from the static fields of ShoppingConfirmActivity.
 * Save writes the non-empty choices back to those fields and finishes with result code CODE.
 * Payment types are fetched by POST using the comma-joined shop ids and the stored user id and
 * login sign. The reply is parsed in its callback into payTypes, and the handler then marks the
 * current choice and refreshes the list. When a "tableId" extra is present, the time-slot row is
 * hidden.
 */
package com.brinetro.activity.nearby;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetro.adapter.PayTypeAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.PayType;
import com.brinetro.bean.ShoppingConfirm;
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

/** 配送方案
 */
public class DeliverySchemeActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The buttons only show the highlight for the five time slots. The matching layouts receive
	 * the clicks.
	 */
	Button back_btn, to14_btn, any_btn, to11_btn, to17_btn,to20_btn;

	LinearLayout to14_layout, any_layout, to11_layout, to17_layout,
			item,to20_layout;

	TextView save;
	RelativeLayout sendtime_l;
	Loading loading;
	/**
	 * Pending choices. They are copied back to ShoppingConfirmActivity only on Save, so leaving
	 * with Back discards them.
	 */
	private String delivery_time = "", delivery_way = "", delivery_wayId = "";
	ArrayList<ShoppingConfirm> confirms = new ArrayList<ShoppingConfirm>();
	ListView payList;
	List<PayType> payTypes;
	PayTypeAdapter payTypeAdapter;
	String shops;
	/**
	 * Result code passed to setResult when Save finishes the activity.
	 */
	public static int CODE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_delivery_scheme);
		initUI();
	}

	private void initUI() {
		loading = new Loading(this);
		payTypes = new ArrayList<PayType>();
		payTypeAdapter = new PayTypeAdapter(this);
		confirms = (ArrayList<ShoppingConfirm>) this.getIntent().getExtras()
				.getSerializable("shoplist");
		// Joins the shop ids with commas; for example, ids 5 and 8 give "5,8". The first id starts
		// the string because shops begins as null.
		for (int i = 0; i < confirms.size(); i++) {
			if (shops != null && !shops.equals("")) {
				shops += "," + confirms.get(i).getShop_Id().toString();
			} else {
				shops = confirms.get(i).getShop_Id().toString();
			}
		}

		sendtime_l = (RelativeLayout) findViewById(R.id.sendtime_l);

		item = (LinearLayout) findViewById(R.id.item);
		payList = (ListView) item.findViewById(R.id.payList);
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		any_btn = (Button) findViewById(R.id.any_btn);
		to14_btn = (Button) findViewById(R.id.to14_btn);
		to11_btn = (Button) findViewById(R.id.to11_btn);
		to17_btn = (Button) findViewById(R.id.to17_btn);
		to20_btn = (Button) findViewById(R.id.to20_btn);
		save = (TextView) findViewById(com.baidu.navisdk.R.string.nsdk_string_navi_from_node_desc_format);
		any_layout = (LinearLayout) findViewById(R.id.any_layout);
		to14_layout = (LinearLayout) findViewById(R.id.to14_layout);
		to11_layout = (LinearLayout) findViewById(R.id.to11_layout);
		to17_layout = (LinearLayout) findViewById(R.id.to17_layout);
		to20_layout = (LinearLayout) findViewById(R.id.to20_layout);
		payTypeAdapter.setLayoutInflater(getLayoutInflater());
		payTypeAdapter.update(payTypes);
		payTypeAdapter.notifyDataSetChanged();
		payList.setAdapter(payTypeAdapter);
		payList.setFocusable(true);
		payList.setFocusableInTouchMode(true);
		payList.setOnItemClickListener(this);
		any_layout.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		to14_layout.setOnClickListener(this);
		to11_layout.setOnClickListener(this);
		to17_layout.setOnClickListener(this);
		to20_layout.setOnClickListener(this);
		save.setOnClickListener(this);
		// A non-empty "tableId" extra hides the time-slot row. A slot is still chosen below and
		// written on Save.
		if(getTableId()){
			sendtime_l.setVisibility(View.GONE);
		}
		// The request is sent before the loading dialog shows. Either handler message cancels the
		// dialog.
		getPayList();
		loading.show();
		delivery_time = ShoppingConfirmActivity.delivery_timeStr;
		delivery_way = ShoppingConfirmActivity.delivery_wayStr;
		delivery_wayId = ShoppingConfirmActivity.delivery_wayId;
		// Maps the stored slot text back to a position. Any other text, including empty or null,
		// falls to position 4 and selects 17:00-20:00.
		if ("随时可以".equals(delivery_time))
			setRadio(0);
		else if ("11:00-14:00".equals(delivery_time))
			setRadio(1);
		else if ("8:00-11:00".equals(delivery_time))
			setRadio(2);
		else if ("14:00-17:00".equals(delivery_time))
			setRadio(3);
		else
			setRadio(4);
	}
	
    /**
     * Returns true when the "tableId" extra is non-empty, logging it first. It is also called for
     * each payment row while the reply is parsed.
     */
    private boolean getTableId(){
    	String columnId = this.getIntent().getStringExtra("tableId");
    	if(TextUtils.isEmpty(columnId)){
    		return false;
    	}
    	else{
    		MyApplication.getInstance().logout(columnId);
    		return true;
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		case com.baidu.navisdk.R.string.nsdk_string_navi_from_node_desc_format:
			// Empty values are skipped so they never blank a choice ShoppingConfirmActivity
			// already holds. delivery_time is always non-empty after initUI's setRadio call, so it
			// is always written.
			if (!TextUtils.isEmpty(delivery_time)) {
				ShoppingConfirmActivity.delivery_timeStr = delivery_time;
			}
			if (!TextUtils.isEmpty(delivery_way)) {
				ShoppingConfirmActivity.delivery_wayStr = delivery_way;
			}
			if (!TextUtils.isEmpty(delivery_wayId)) {
				ShoppingConfirmActivity.delivery_wayId = delivery_wayId;
			}
			setResult(CODE);
			finish();
			break;
		// Each layout maps to a setRadio position: any 0, to14 1, to11 2, to17 3, to20 4. setRadio
		// gives the slot text for each position.
		case R.id.any_layout:
			setRadio(0);
			break;
		case R.id.to14_layout:
			setRadio(1);
			break;
		case R.id.to11_layout:
			setRadio(2);
			break;
		case R.id.to17_layout:
			setRadio(3);
			break;
		case R.id.to20_layout:
			setRadio(4);
			break;
		}
	}

	/**
	 * Sets the slot text for pos and gives only that slot's button the highlighted drawable, with
	 * the plain one on the other four. Pos 1 is 11:00-14:00 on to14_btn, and pos 2 is 8:00-11:00
	 * on to11_btn. A pos outside 0 to 4 changes nothing.
	 */
	private void setRadio(int pos) {
		switch (pos) {
		case 0:
			delivery_time = "随时可以";
			any_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			to14_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to11_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to17_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to20_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			break;
		case 1:
			delivery_time = "11:00-14:00";
			any_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to14_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			to11_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to17_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to20_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			break;
		case 2:
			delivery_time = "8:00-11:00";
			any_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to14_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to11_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			to17_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to20_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			break;
		case 3:
			delivery_time = "14:00-17:00";
			any_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to14_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to11_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to17_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			to20_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			break;
		case 4:
			delivery_time = "17:00-20:00";
			any_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to14_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to11_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to17_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			to20_btn.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			break;
		}
	}

	/**
	 * 获取支付类型列表
	 */
	private void getPayList() {
		final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("shopids", shops);
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString(
				"userId"));
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString(
				"loginSign"));
		// The sign covers the login sign, the user id and the shop id list, in that order.
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"), MyApplication.getInstance()
				.getSharedPreferences().getString("userId"), shops));
		AsyncRunner.getInstance().request(Contacts.ORDER_PAYWAY_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n"
								+ " 1.请求的服务器异常. \n" + " 2.你的网络异常,请检查你的网络.");
					}

					private void getString(String string) {

					}

					@Override
					public void onComplete(String values) {
						Log.i("confirm1", values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("list"));
								for (int i = 0; i < jsonArray.length(); i++) {
									PayType payType = new PayType();
									// Pre-selects by matching the name against the stored payment
									// name. Message 1 later replaces every flag by matching ids
									// instead.
									if (jsonArray.getJSONObject(i).getString(
											"PAYMENT_NAME")
											.equals(ShoppingConfirmActivity.delivery_wayStr)) {
										payType.setIsSelect(true);
									}
									// With a table id, every type except PAYMENT_ID "2" is shown
									// as "现场支付". Its id stays the server's.
									if(getTableId() && !jsonArray.getJSONObject(i).getString("PAYMENT_ID").equals("2")){
										payType.setPayName("现场支付");
									}else{
										payType.setPayName(jsonArray
												.getJSONObject(i).getString(
														"PAYMENT_NAME"));
									}
									payType.setPayId(jsonArray.getJSONObject(i)
											.getString("PAYMENT_ID"));
									// Rows are appended to the shared list inside the callback.
									// The adapter sees them only after message 1.
									payTypes.add(payType);
								}

								sendToHandler(1, "");

							} else {
								sendToHandler(0,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							// Any failure while parsing, including a missing key, ends in message
							// 0 with the parse-error text.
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure hides the whole payment section and shows the message as a toast.
			case 0:
				loading.cancel();
				item.setVisibility(View.GONE);
				ToastUtil.showToast(DeliverySchemeActivity.this, msg.obj.toString());
				break;
			case 1:
				loading.cancel();
				// An empty list leaves the section's visibility as it was and selects nothing.
				if (payTypes.size() > 0) {
					item.setVisibility(View.VISIBLE);
				
						for (int i = 0; i < payTypes.size(); i++) {
								// Selection follows delivery_wayId. If no id matches, no row stays
								// selected.
								if (payTypes.get(i).getPayId().equals(delivery_wayId)) {
									payTypes.get(i).setIsSelect(true);
								} else  {
									payTypes.get(i).setIsSelect(false);
								}
						}
					payTypeAdapter.update(payTypes);
					payTypeAdapter.notifyDataSetChanged();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Selects only the tapped row and records its displayed name and id as pending choices. With a
	 * table id, the recorded name may be "现场支付" rather than the server's name.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		for (int i = 0; i < payTypes.size(); i++) {
			if (i == position) {
				payTypes.get(position).setIsSelect(true);
			} else {
				payTypes.get(i).setIsSelect(false);
			}
		}
		MyApplication.getInstance().logout(payTypes.get(position).getPayId());
		delivery_way = payTypes.get(position).getPayName();
		delivery_wayId = payTypes.get(position).getPayId();
		payTypeAdapter.update(payTypes);
		payTypeAdapter.notifyDataSetChanged();
	}

}
