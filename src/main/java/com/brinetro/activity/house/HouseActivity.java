/*
 * Shows a paged list of nearby shops of type "5", fetched by a signed POST request and shown
 * through NearAdapter. onCreate builds the views, then requests page 1 either at once from the
 * coordinates already in Contacts or from the location callback. httpLoadNearby sends the request;
 * its callback parses the JSON and posts messages to the handler, which changes the list and the
 * error layout. The fields page, isLoading, totals and nearbies are shared by scrolling,
 * pull-to-refresh, the retry button and the handler: scrolling to the end appends the next page,
 * and refresh or retry start again at page 1.
 */
package com.brinetro.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brinetro.activity.ParentActivity;
import com.brinetro.adapter.NearAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Nearby;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.view.Loading;
import com.brinetro.view.RefreshableView;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近的商户列表
 */

public class HouseActivity extends ParentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RefreshableView.PullToRefreshListener,
		AbsListView.OnScrollListener {
	int sign = 0;
	public static int CODE = 1;
	TextView place_tv;
	Button  back_btn;
	String current_citycode = null;
	RefreshableView refreshableView;
	LinearLayout error_layout;
	TextView error_tip_tv;
	ListView shopListView;
	NearAdapter shopListAdapter;
	ArrayList<Nearby> nearbies;
	Button  refresh_btn;
	Intent intent;
	Loading loading;
	/**
	 * Sent as the typeId parameter; the response filter in httpLoadNearby compares shopTypeId
	 * against the literal "5", not this field.
	 */
	String typeId = "5";	//商户类型
	
	String speTypeId = "";		//配送类型
	String sortId = "0";		//排序标志
	String isBuy = "0";
	String templateId = "01";	//模板类型
	String lon = "";			//经度
	String lat = "";			//纬度
	/**
	 * One-based page number. With pagesize 10 and totals 23, pages 1, 2 and 3 load; at page 3, 3 *
	 * 10 < 23 is false, so onScroll stops.
	 */
	int page = 1;
	int pagesize = 10;
	int totals;
	int isLoadNearby = 1;
	/**
	 * Set only for next-page loads started from onScroll, and cleared by handler cases 0 and 1.
	 * Until then it blocks further scroll loads.
	 */
	boolean isLoading = false;
	String mapStr;
	boolean isLocation=false;
	int lastClickItemToLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_house);
		//页面接受参数
		getIntent().getExtras().getString("cityname");

		// Backing list shared by the adapter and both click handlers, which index it with the
		// clicked position.
		nearbies = new ArrayList<Nearby>();
		back_btn = (Button) this.findViewById(R.string.nsdk_string_rg_no_gps);
		back_btn.setOnClickListener(this);
		error_layout = (LinearLayout) this.findViewById(R.id.error_layout);
		shopListView = (ListView) this.findViewById(R.string.nsdk_string_rg_menu_its_switch);
		error_tip_tv = (TextView) this.findViewById(R.id.error_tip_tv);
		refreshableView = (RefreshableView) findViewById(R.string.nsdk_string_rg_menu_voice_mode);
		refreshableView.setOnRefreshListener(this, 0);
		loading = new Loading(this);
		loading.setCancelable(true);
		refresh_btn = (Button) this.findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(this);

		nearbies.clear();
		shopListAdapter = new NearAdapter(HouseActivity.this);
		shopListAdapter.setLayoutInflater(getLayoutInflater());
		shopListAdapter.update(nearbies);
		shopListView.setAdapter(shopListAdapter);
		shopListView.setOnScrollListener(this);//滚动监听
		// This anonymous listener is the one registered on shopListView. Unlike the activity's
		// onItemClick, it also passes shop_score.
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			
				intent = new Intent(HouseActivity.this,HousePropertyActivity.class);
				intent.putExtra("title", nearbies.get(arg2).getShop_Name());
				intent.putExtra("shopId", nearbies.get(arg2).getShop_Id());
				intent.putExtra("shop_score", nearbies.get(arg2).getRatingNums());
				intent.putExtra("address", nearbies.get(arg2).getShop_Address());
				startActivity(intent);
			}
		});
			
		// Positive coordinates in Contacts mean a fix is already stored. Otherwise location
		// starts, and the callback takes the coordinates from Contacts rather than from its
		// location argument.
		if (Contacts.lat > 0 && Contacts.lon > 0) {
			sendToHandler(8, null);
			page = 1;
			lat = String.valueOf(Contacts.lat);
		    lon = String.valueOf(Contacts.lon);
			current_citycode = Contacts.cityId;
			httpLoadNearby(0);
		} else {
			setLocationListener(new LocationListener() {

				@Override
				public void onLocation(BDLocation location) {
					lat = String.valueOf(Contacts.lat);
					lon = String.valueOf(Contacts.lon);
					httpLoadNearby(0);
				}
			});
			startLocation();
		}
		// Shown after the request has started; handler cases 0 and 1 cancel it.
		loading.show();
	}

	/**
	 * Posts a message to the handler, with obj holding text (case 0 shows it as the error). A what
	 * value with no matching case in handleMessage falls through the switch with no effect.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}


	/** 加载列表动画 */
	public void loadListAnimation(ListView listView) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.nsdk_anim_rg_down_in);
		LayoutAnimationController lac = new LayoutAnimationController(animation);
		// A delay of 0 makes every child animate at once, so the order set next has no visible
		// effect.
		lac.setDelay(0);
		lac.setOrder(0);
		listView.setLayoutAnimation(lac);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.string.nsdk_string_rg_no_gps:
			finish();
			break;
		// Retry reloads from page 1, and type 0 clears the old rows first.
		case R.id.refresh_btn:
			error_layout.setVisibility(View.GONE);

			page = 1;
			httpLoadNearby(0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg0.getId()) {

		case R.string.nsdk_string_rg_menu_its_switch:
			intent = new Intent(HouseActivity.this,HousePropertyActivity.class);
			intent.putExtra("title", nearbies.get(arg2).getShop_Name());
			intent.putExtra("shopId", nearbies.get(arg2).getShop_Id());
			intent.putExtra("address", nearbies.get(arg2).getShop_Address());
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * The request callbacks post here instead of touching views directly. handleMessage applies
	 * each result to the list, the error layout and the loading state.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				error_tip_tv.setText(msg.obj.toString());
				shopListView.setVisibility(View.GONE);
				error_layout.setVisibility(View.VISIBLE);
				loading.cancel();
				refreshableView.finishRefreshing();
				// The page > 1 check keeps page at least 1. Page 1 loads do not set isLoading, so
				// they never roll back.
				if (isLoading && page > 1)
					page -= 1;
				isLoading = false;
				break;

			case 1:// 附近商家
				// The new rows are appended. For a page 1 load, case 20 was posted before the
				// request was sent, so the list is cleared before this message arrives.
				nearbies.addAll((ArrayList<Nearby>) msg.obj);
				if (nearbies.size() > 0) {
					shopListView.setVisibility(View.VISIBLE);
					error_layout.setVisibility(View.GONE);
					shopListAdapter.update(nearbies);
					shopListAdapter.notifyDataSetChanged();
					refreshableView.finishRefreshing();
				} else {
					shopListView.setVisibility(View.GONE);
					error_tip_tv.setText("没找到附近商家，再刷新看看!");
					error_layout.setVisibility(View.VISIBLE);
					refreshableView.finishRefreshing();
				}
				loading.cancel();
				isLoading = false;
				break;
			case 10:
				refreshableView.finishRefreshing();
				break;
				
				case 20:
					nearbies.clear();
					shopListAdapter.update(nearbies);
					shopListAdapter.notifyDataSetChanged();
					break;
			}
		}

	};


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/** 请求附近商户列表 */
	private void httpLoadNearby(int type) {
		// Type 0 is a fresh load that empties the list; type 1 appends the next page.
		if (type == 0) {
			sendToHandler(20,"");
		}
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("pageSize", pagesize);
		mHashMap.put("currentPage", page);
		mHashMap.put("lng", lon);
		mHashMap.put("lat", lat);
		mHashMap.put("typeId", typeId);
		mHashMap.put("cityId", Contacts.cityId);
		mHashMap.put("shopName", "");
		mHashMap.put("speTypeId", "");
		mHashMap.put("sort", sortId);
		mHashMap.put("distance", "");
		mHashMap.put("templateId", templateId);
		// The signed string joins pagesize, page, typeId, lon, lat, cityId and sortId in that
		// order. For example, pagesize 10, page 2 and typeId "5" give a string starting with
		// "1025". Other parameters are not part of it.
		String sign = MD5Util.createSign(String.valueOf(pagesize) + page
				+ typeId + lon + lat + Contacts.cityId + sortId);

		mHashMap.put("sign", sign);
		Log.i("target2", String.valueOf(pagesize) + page + speTypeId + lon
				+ lat + Contacts.cityId + typeId + sortId);
	AsyncRunner.getInstance().request(Contacts.SHOP_LIST, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						Log.i("target2", values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							// Any code other than "1" is treated as a failure and shows the
							// generic error text.
							if (jsonObject.getString("code").equals("1")) {
								MyApplication.getInstance().logout(jsonObject.toString());
								// A missing key or a non-numeric totals throws, and the catch
								// below reports it as a parse error.
								totals = Integer.valueOf(jsonObject
										.getString("totals"));
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("shopList"));
								mapStr = jsonObject.getString("shopList");
								ArrayList<Nearby> ns = new ArrayList<Nearby>();

								// Rows are kept only if shopTypeId is "5" and businessStatus is
								// not "3". Because filtering happens after a page arrives, a page
								// can add fewer than pagesize rows.
								for (int i = 0; i < jsonArray.length(); i++) {
									if (jsonArray.getJSONObject(i)
											.getString("shopTypeId")
											.equals("5")) {
										if (!jsonArray.getJSONObject(i)
												.getString("businessStatus")
												.equals("3")) {

											Nearby nearby = new Nearby();
											nearby.setIsInBusiness(jsonArray
													.getJSONObject(i)
													.getString(
															"businessStatus"));
											// The score is read as a double and turned into text,
											// so 4 becomes "4.0".
											nearby.setRatingbarNums(String
													.valueOf(jsonArray
															.getJSONObject(i)
															.getDouble("score")));
											nearby.setDelivery_Amout(jsonArray
													.getJSONObject(i)
													.getString("minAmount"));
											nearby.setShop_Address(jsonArray
													.getJSONObject(i)
													.getString("address"));
											nearby.setDistance(jsonArray
													.getJSONObject(i)
													.getString("distance"));
											nearby.setRange(jsonArray
													.getJSONObject(i)
													.getString("range"));
											nearby.setSend_Out("0");
											nearby.setShop_Id(jsonArray
													.getJSONObject(i)
													.getString("shopId"));
											// Image URL is FILE_ADDRESS + "/200" + logoUrl.
											nearby.setShop_Img(Contacts.FILE_ADDRESS
													+ "/200"
													+ jsonArray
															.getJSONObject(i)
															.getString("logoUrl"));
											nearby.setShop_Name(jsonArray
													.getJSONObject(i)
													.getString("shopName"));
											nearby.setSpe_Id(jsonArray
													.getJSONObject(i).getString(
															"speId"));
											nearby.setShop_type(jsonArray
													.getJSONObject(i).getString(
															"templateid"));

											ns.add(nearby);
										}
									}

								}
								// Built directly rather than through sendToHandler, because obj
								// here is a list, not a String.
								Message message = handler.obtainMessage();
								message.what = 1;
								message.obj = ns;
								handler.sendMessage(message);
							} else {
								sendToHandler(
										0,
										"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	
	@Override
	public void onRefresh() {
		// Pull-to-refresh resets to page 1, and type 0 clears the list before new rows arrive.
		sendToHandler(8, null);
		page = 1;
		httpLoadNearby(0);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last item is visible. For example, with 10 items and items 5 to 9 on
		// screen, 5 + 5 == 10. It needs a non-empty list, no pending scroll load, and more rows
		// according to totals.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0 && !isLoading && page * pagesize < totals) {
			sendToHandler(8, null);
			// page is advanced before the request and is rolled back if it fails, so a retry by
			// scrolling asks for the same page again.
			page++;
			isLoading = true;
			httpLoadNearby(1);

		}
		
	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}

}
