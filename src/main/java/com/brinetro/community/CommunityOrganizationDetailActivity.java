/*
 * Shows the detail page for one community organization whose id arrives in the launching intent's
 * "orgId" extra. loadDetail posts that id and a signature to the server, parses the JSON reply
 * into fields and hands the outcome to the handler as message 0 (error text) or 1 (data ready). On
 * message 1 the handler fills the text views, starts the image carousel and places a marker on a
 * non-interactive Baidu map, either from the server's coordinates or by geocoding the address.
 * Taps then open the web detail page, a full map of the location or the phone dialer, and the
 * activity lifecycle is forwarded to the MapView.
 */
package com.brinetro.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brinetro.activity.other.NearbyMapActivity;
import com.brinetro.activity.other.WebActivity;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.Loading;
import com.brinetro.view.ViewFlow;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityOrganizationDetailActivity extends Activity implements View.OnClickListener {

	private ViewFlow vf_advert;
	private CircleFlowIndicator indicator;
	private TextView tv_intro, tv_address, tv_classify,tv_name,tv_distance;
	private LinearLayout ll_detail, ll_yuyue, ll_call;
	Loading loading;
	private String orgId;
	LinearLayout ll_map;
	Button back_btn;
	private MapView mapView;
	Intent intent;
	private BaiduMap bMap;
	/**
	 * Image URLs for the carousel, written by the request callback and read by the handler in case
	 * 1.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private GeoCoder mkSearch; // 百度地图地址查询
	private String name, intro,detailUrl,typeName;
	/**
	 * An empty lat or lon means no coordinates are known, which makes the handler geocode
	 * address_str instead and makes an address tap show a toast. If the reply has no organization,
	 * these defaults are what the page shows.
	 */
	private String addrName_str = "", address_str = "天河南", lat = "", lon = "",
			phone_str = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_organizationdetail);
		initUI();
		// Runs after initUI because it needs orgId and the loading dialog created there.
		loadDetail();// 获取详情
	}

	private void initUI() {
		orgId = getIntent().getStringExtra("orgId");
		back_btn = (Button) findViewById(R.string.nsdk_string_rg_no_gps);
		ll_map = (LinearLayout) findViewById(R.string.nsdk_string_od_alert_map_data_iknown);
		back_btn.setOnClickListener(this);
		// 广告
		vf_advert = (ViewFlow) findViewById(R.string.nsdk_string_common_alert_notification);
		indicator = (CircleFlowIndicator) findViewById(R.string.nsdk_string_common_alert_confirm);
		// 机构信息
		tv_name = (TextView) findViewById(R.string.nsdk_string_dl_delete);
		tv_distance = (TextView) findViewById(R.string.nsdk_string_dl_province_list_title);
		tv_intro = (TextView) findViewById(R.string.nsdk_string_dl_search_hint);// 简介
		tv_address = (TextView) findViewById(R.string.nsdk_string_dl_state_downloading);// 地址
		tv_address.setOnClickListener(this);
		tv_classify = (TextView) findViewById(R.string.nsdk_string_dl_update);// 分类

		ll_detail = (LinearLayout) findViewById(R.string.nsdk_string_dl_tip_pc);
		ll_yuyue = (LinearLayout) findViewById(R.string.nsdk_string_dl_state_waiting);
		ll_call = (LinearLayout) findViewById(R.string.nsdk_string_dl_state_paused);
		// 按钮监听注册
		ll_detail.setOnClickListener(this);
		ll_yuyue.setOnClickListener(this);
		ll_call.setOnClickListener(this);

		// 加载提示
		loading = new Loading(this);
		loading.setCancelable(true);
		// 初始化地图
		BaiduMapOptions option = new BaiduMapOptions().scaleControlEnabled(false)
				.zoomControlsEnabled(false)
				.mapStatus(new MapStatus.Builder().target(new LatLng(Contacts.curLat, Contacts.curLon)).zoom(15f)
						.build());
		mapView = new MapView(this, option);
		RelativeLayout.LayoutParams params_map = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		ll_map.addView(mapView, params_map);

		bMap = mapView.getMap();
		// 取消地图触摸事件
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the map cannot be panned or zoomed and
				// serves only as a fixed preview.
				return true;
			}
		});
		// 构造百度地图搜索地址服务
		mkSearch = GeoCoder.newInstance();

		mkSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
			}
			// Only reached when the server gave no usable coordinates. A null location, such as
			// for an address that was not found, leaves the map at its starting centre with no
			// marker.
			public void onGetGeoCodeResult(GeoCodeResult result) {
				LatLng point = result.getLocation();
				if (point != null) {
					MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
					bMap.setMapStatus(status);
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.poi_from_server);
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
					bMap.addOverlay(option);
				}
			}
		});
	}
	// 消息处理
	private Handler handler = new Handler() {
		// Message 0 carries error text in obj and only shows it. Message 1 means the fields set in
		// onComplete are ready to display.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.cancel();
				Toast.makeText(CommunityOrganizationDetailActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1: // 详情加载完成
				loading.cancel();
				ImagePagerAdapter adapter_advert = new ImagePagerAdapter(CommunityOrganizationDetailActivity.this,
						imageUrls);
				// Looping is turned on only when there are at least two images, and the auto-flow
				// timer below follows the same rule.
				if (imageUrls.size() > 1)
					adapter_advert.setInfiniteLoop(true);
				else
					adapter_advert.setInfiniteLoop(false);
				vf_advert.setAdapter(adapter_advert);
				vf_advert.setmSideBuffer(imageUrls.size());
				vf_advert.setFlowIndicator(indicator);
				vf_advert.setTimeSpan(4500);
				// Starts far into the index range, at size times 1000, for example 3000 for three
				// images, which is a multiple of the image count.
				vf_advert.setSelection(imageUrls.size() * 1000);
				if (imageUrls.size() > 1)
					vf_advert.startAutoFlowTimer();
				// Server coordinates are used only when both strings are non-empty and greater
				// than zero. For example "23.1" and "113.3" are marked directly, while "" or "0"
				// falls through to geocoding address_str within Contacts.cityName.
				if (!lat.equals("") && Double.parseDouble(lat) > 0 && !lon.equals("") && Double.parseDouble(lon) > 0) {
					LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
					MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
					bMap.setMapStatus(status);
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.poi_from_server);
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
					bMap.addOverlay(option);
				} else// 获取经纬度
					mkSearch.geocode(new GeoCodeOption().address(address_str).city(Contacts.cityName));
				tv_name.setText(name);
				tv_intro.setText(intro);// 简介
				tv_address.setText(address_str);// 地址
				tv_classify.setText("分类："+typeName);
				break;
			default:
				break;
			}
		};
	};

	// 消息处理
	public void sendToHandler(int what, String msg) {
		android.os.Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	private void loadDetail() {
		loading.show();
		// 数据处理
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("orgId",orgId);
		// The signature is computed from orgId alone.
		mHashMap.put("sign", MD5Util.createSign(orgId));
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_ORG_DETAIL, "POST", mHashMap.entrySet(),
				new AsyncListener() {
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("org_detail---" + values);
							JSONObject jsonObject = new JSONObject(values);
							// Code "1" means success and any other code shows the server's
							// "message". A successful reply with an empty communityOrg array still
							// sends message 1, so the views show the defaults.
							if (jsonObject.getString("code").equals("1")) {
								if (jsonObject.getJSONArray("communityOrg").length() > 0) {
									JSONObject detail = jsonObject.getJSONArray("communityOrg").getJSONObject(0);
									name = detail.getString("orgName");
									intro= detail.getString("intro");
									address_str = detail.getString("address");
									lat = detail.getString("latitude");
									lon = detail.getString("longitude");
									phone_str = detail.getString("orgTel");
									detailUrl = Contacts.IP1+detail.getString("detail");
									typeName =detail.getString("orgTypeName");
									JSONArray images = detail.getJSONArray("communityOrgImg");
									// Cleared before refilling so that a repeated load does not
									// duplicate images.
									imageUrls.clear();
									for (int i = 0; i < images.length(); i++) {
										// Each stored image path is relative and is prefixed with
										// Contacts.FILE_ADDRESS.
										String imgurl = Contacts.FILE_ADDRESS + images.getJSONObject(i).getString("imageUrl");
										imageUrls.add(imgurl);
									}
								}
								sendToHandler(1, "");
							}else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The ids checked here are the ones whose listeners were registered in initUI.
		switch (v.getId()) {
		case R.string.nsdk_string_rg_no_gps:// 返回
			finish();
			break;
		case R.string.nsdk_string_dl_tip_pc://详情
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("result", detailUrl);
			startActivity(intent);
			break;
		case R.string.nsdk_string_dl_state_downloading:// 地址
			// Only server-supplied coordinates open the map page, because a geocoded point is
			// never written back into lat and lon.
			if (TextUtils.isEmpty(lat)) {
				ToastUtil.showToast(this, "无法获取商家位置信息");
				return;
			}
			intent = new Intent(CommunityOrganizationDetailActivity.this,NearbyMapActivity.class);
			intent.putExtra("map", "1");
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			// The address text serves as both the title and the address on the map page.
			intent.putExtra("title", tv_address.getText());
			intent.putExtra("address", tv_address.getText());
			intent.putExtra("isSingle", "true");
			startActivity(intent);
			break;
		case R.string.nsdk_string_dl_state_paused:// 电话
			if (!TextUtils.isEmpty(phone_str)) {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				Uri telUri = Uri.parse("tel:" + phone_str);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(telUri);
				startActivity(intent);
			} else
				ToastUtil.showToast(this, "暂无号码");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView must receive the activity's pause, resume and destroy callbacks.
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// An exception while destroying the map is caught so that super.onDestroy still runs in
		// the finally block.
		try {
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onDestroy();
		}
	}

	
}
