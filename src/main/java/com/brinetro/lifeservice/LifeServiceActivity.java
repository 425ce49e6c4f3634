/*
 * Shows the life-service home screen: an eight-cell service grid and a list of recommended items
 * fetched from the server. onCreate builds the views and fills the grid from two parallel arrays.
 * It then starts a POST request whose callback parses up to three entries into organizations and
 * posts a message to handler, which hides the loading dialog and refreshes the list. Tapping a
 * grid cell opens login, phone recharge or a web booking page depending on the stored login sign,
 * or shows a not-found dialog.
 */
package com.brinetro.lifeservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.navisdk.R;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.other.WebActivity;
import com.brinetro.adapter.GridViewAdapter;
import com.brinetro.adapter.ServiceShopAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.dialog.NotFindDialog;
import com.brinetro.housekeeping.ServiceAdapter;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DataUtil;
import com.brinetro.view.Loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeServiceActivity extends Activity implements View.OnClickListener {
	
	private GridView gv_service;
	private GridViewAdapter adapter_service;
	
	private ServiceShopAdapter adapter;
	private ListView lv_service;
	Button back_btn;
	Loading loading;
	NotFindDialog dialog;
	private Context context;
	
	/**
	 * Parallel to serviceNames: index i of both arrays describes grid cell i, and l_service
	 * switches on that same position. The arrays must therefore stay in the same order and keep
	 * all eight entries.
	 */
	private int[] serviceImages = {
			R.drawable.nsdk_drawable_rg_ic_route_detail_night,
			R.drawable.nsdk_drawable_rg_ic_north2d,
			R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal,
			R.drawable.nsdk_drawable_rg_ic_rem_time,
			R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal,
			R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal_night,
			R.drawable.nsdk_drawable_rg_ic_route_plan_night,
			R.drawable.nsdk_drawable_rg_ic_net_refresh_night,
	};
	private String[] serviceNames = { "线上保险", "手机充值", "电影票","酒店","机票","水电煤","彩票","租车" };
	
	/**
	 * The same list object is given to the list adapter, filled by the network callback and read
	 * by l_recommend. It starts empty, so the list has no rows until a response succeeds.
	 */
	private List<Advertusement> organizations = new ArrayList<Advertusement>();
	private ServiceAdapter adapter_organization;
	
	/**
	 * Shared by the grid cases, although cases 3 and 4 declare a local intent on their login path.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(com.dravanix.activity.R.layout.activity_life_service);
		initUI();
	}
	
	private void initUI() {
		context = this;
		gv_service = (GridView)findViewById(com.dravanix.activity.R.id.gv_home_service);
		lv_service = (ListView)findViewById(com.dravanix.activity.R.id.lv_service);
		lv_service.setOnItemClickListener(l_recommend);
		back_btn = (Button)findViewById(R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		
		// The list is resized again in initUiData and in the handler after its contents change.
		DataUtil.setListViewHeight(lv_service);
		
		adapter_service = new GridViewAdapter(this, serviceNames, serviceImages);
		gv_service.setAdapter(adapter_service);
		gv_service.setOnItemClickListener(l_service);
		DataUtil.setGridViewHeight(gv_service, 4, DataUtil.dip2px(this, 10));
		
		loading = new Loading(this);
		loading.setCancelable(true);
		
		// 完成界面初始化数据
		initUiData();
	}
	
	private void initUiData() {
		// The adapter starts with the empty organizations list, which the callback later appends
		// to.
		adapter_organization = new ServiceAdapter(this, organizations);
		lv_service.setAdapter(adapter_organization);
		DataUtil.setListViewHeight(lv_service);
		// 加载趣味推荐数据
		loadAdvertisement();
	}
	
	private void loadAdvertisement() {
		loading.show();
		// The request body carries the current city id and the page code "05".
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("adPage", "05");
		AsyncRunner.getInstance().request(Contacts.ADVERT,
				"POST", mHashMap.entrySet(),
				new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						// Posts what 0 with a reason text; the handler below acts only on what 1.
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(
									values);
							// Only a code of "1" counts as success; any other code passes the
							// server's message on with what 0.
							if (jsonObject.getString("code").equals("1")) {
								JSONArray fixAdArray = jsonObject
										.getJSONArray("fixedOne");
								for (int k = 0; k < fixAdArray.length(); k++) {
									// Only indices 0 to 2 are kept. For example, a five-element
									// fixedOne yields three items, and the loop still walks the
									// other two without effect.
									if (k <= 2) {
										Advertusement item = new Advertusement();
										item.setName(fixAdArray.getJSONObject(k)
												.getString("advertisementName"));
										item.setPicUrl(fixAdArray
												.getJSONObject(k).getString(
														"pictureUrl"));
										item.setAdType(fixAdArray
												.getJSONObject(k).getString(
														"adType"));
										// For adType "03" or "05" the item's url is filled from
										// advertisementId; for any other type, such as "01", it
										// comes from the url field.
										if((!fixAdArray
												.getJSONObject(k).getString(
														"adType").equals("03"))&&
												(!fixAdArray
														.getJSONObject(k).getString(
																"adType").equals("05"))){
											item.setUrl(fixAdArray
													.getJSONObject(k).getString("url"));
										}else{
											item.setUrl(fixAdArray
													.getJSONObject(k).getString("advertisementId"));
										}
										
										// The template ids are optional, and has() avoids the
										// JSONException that getString throws on a missing key.
										if (fixAdArray.getJSONObject(k).has("shopTemplateId")) {
											item.setShopTemplateId(fixAdArray.getJSONObject(k).getString("shopTemplateId"));
										}
										if (fixAdArray.getJSONObject(k).has("merchandiseTemplateId")) {
											item.setMerchandiseTemplateId(fixAdArray.getJSONObject(k).getString("merchandiseTemplateId"));
										}
										// Items are appended rather than replacing the list, so
										// each successful load adds rows.
										organizations.add(item);
									}
								}
								// Success is signalled through the handler so that the views are
								// updated on the handler's thread.
								sendToHandler(1, "");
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
	}
	
	private AdapterView.OnItemClickListener l_service = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				// The not-found dialog is created once and reused; the isShowing check keeps it
				// from opening twice. Positions 2, 5, 6 and 7 follow the same pattern.
				if (dialog == null) {
					dialog = new NotFindDialog(context);
					dialog.showDialog();
				}else {
					if (!dialog.isShowing()) {
						dialog.showDialog();
					}
				}
				break;
			case 1:
				// An empty or null "loginSign" sends the user to login first; otherwise the
				// recharge screen opens. Comparing "".equals(...) first does not throw when the
				// value is null.
				if ("".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						|| MyApplication.getInstance()
								.getSharedPreferences()
								.getString("loginSign") == null) {
					intent = new Intent(LifeServiceActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(LifeServiceActivity.this,
							PhoneRechargeActivity.class);
					startActivity(intent);
				}
				break;
			case 2:
				if (dialog == null) {
					dialog = new NotFindDialog(context);
					dialog.showDialog();
				}else {
					if (!dialog.isShowing()) {
						dialog.showDialog();
					}
				}
				break;
			case 3:
				if ("".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						|| MyApplication.getInstance()
								.getSharedPreferences()
								.getString("loginSign") == null) {
					Intent intent = new Intent(LifeServiceActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(LifeServiceActivity.this,
							WebActivity.class);
					// The hotel page address is Contacts.HOTEL followed by "userId=" and the
					// stored userId, and it is passed as "result" together with a title.
					intent.putExtra(
							"result",
							Contacts.HOTEL
									+ "userId="
									+ MyApplication.getInstance()
											.getSharedPreferences()
											.getString("userId"));
					intent.putExtra("title", "酒店预订");
					startActivity(intent);
				}
				break;
			case 4:
				if ("".equals(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"))
						|| MyApplication.getInstance()
								.getSharedPreferences()
								.getString("loginSign") == null) {
					Intent intent = new Intent(LifeServiceActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(LifeServiceActivity.this,
							WebActivity.class);
					// Built the same way as the hotel case, but from Contacts.AIR_TICKET.
					intent.putExtra(
							"result",
							Contacts.AIR_TICKET
									+ "userId="
									+ MyApplication.getInstance()
											.getSharedPreferences()
											.getString("userId"));
					intent.putExtra("title", "机票预订");
					startActivity(intent);
				}
				break;
			case 5:
				if (dialog == null) {
					dialog = new NotFindDialog(context);
					dialog.showDialog();
				}else {
					if (!dialog.isShowing()) {
						dialog.showDialog();
					}
				}
				break;
			case 6:
				if (dialog == null) {
					dialog = new NotFindDialog(context);
					dialog.showDialog();
				}else {
					if (!dialog.isShowing()) {
						dialog.showDialog();
					}
				}
				break;
			case 7:
				if (dialog == null) {
					dialog = new NotFindDialog(context);
					dialog.showDialog();
				}else {
					if (!dialog.isShowing()) {
						dialog.showDialog();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener l_recommend = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position indexes organizations directly, so the adapter's row order must
			// match the list order.
			DataUtil.goByAdType(context, organizations.get(position));
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the same id that initUI used to find the back button.
		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * The handler is created when the activity is constructed, on that thread's looper. Messages
	 * with what 0 carry text in obj but reach the default case and are dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading.cancel();
				adapter_organization.update(organizations);
				DataUtil.setListViewHeight(lv_service);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Takes a message from the handler's pool and queues it on the handler's looper, so it can be
	 * called from the network callback.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}
}
