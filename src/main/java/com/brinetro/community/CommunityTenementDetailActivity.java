/*
 * Shows the details of one property company. loadDetail posts the community id and a sign to the
 * server and parses the first record into fields, then reports through a Handler. The Handler
 * fills the texts and the image carousel and places a map marker, either from the stored
 * coordinates or by geocoding the address. Clicks lead back, to a web page of details, to a map
 * screen or to the phone dialer. The embedded MapView is driven through the activity's pause,
 * resume and destroy callbacks.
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

public class CommunityTenementDetailActivity extends Activity implements
View.OnClickListener{

	Button back_btn;
	LinearLayout ll_map;
	private MapView mapView;
	private BaiduMap bMap;
	private GeoCoder mkSearch;
	
	private ViewFlow vf_advert;
	private CircleFlowIndicator indicator;
	/**
	 * Filled by loadDetail from communityProImg, with each path prefixed by Contacts.FILE_ADDRESS.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private TextView tv_name,tv_intro;
	private LinearLayout ll_call;
	private LinearLayout ll_wuye_detail;
	
	/**
	 * These stay null until a successful load sets them. detailUrl goes to WebActivity as it is.
	 */
	private String name,intro,detailUrl;
	Loading loading;
	
	private String addrName_str = "";
	private String address_str = "";
	/**
	 * An empty string means no coordinate. The handler then geocodes the address instead, and the
	 * address click refuses to open the map when lat is empty.
	 */
	private String lat = "",lon = "";
	/**
	 * When this is empty, the call click shows a toast instead of opening the dialer.
	 */
	private String phone_str = "";
	private TextView tv_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_tenementdetail);
		
		initUI();
		loadDetail();
	}
	
	private void initUI(){
		
		back_btn = (Button) findViewById(com.baidu.navisdk.R.string.nsdk_string_rg_no_gps);
		ll_map = (LinearLayout) findViewById(com.baidu.navisdk.R.string.nsdk_string_od_alert_map_data_iknown);
		vf_advert = (ViewFlow)findViewById(com.baidu.navisdk.R.string.nsdk_string_common_alert_notification);
		indicator = (CircleFlowIndicator) findViewById(com.baidu.navisdk.R.string.nsdk_string_common_alert_confirm);
		
		tv_name = (TextView)findViewById(R.id.tv_wuye_name);
		tv_intro = (TextView)findViewById(R.id.tv_wuye_intro);
		tv_address = (TextView)findViewById(R.id.tv_wuye_address);
		tv_address.setOnClickListener(this);
		ll_call = (LinearLayout) findViewById(R.id.ll_wuye_call);
		ll_wuye_detail = (LinearLayout) findViewById(R.id.ll_wuye_detail);

		back_btn.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		loading = new Loading(this);
		loading.setCancelable(true);
		ll_wuye_detail.setOnClickListener(this);
		
		// Until the detail arrives, the map is centred on Contacts.curLat and curLon at zoom 15,
		// with scale and zoom controls off.
		BaiduMapOptions option = new BaiduMapOptions().scaleControlEnabled(false).zoomControlsEnabled(false)
				.mapStatus(new MapStatus.Builder().target(new LatLng(Contacts.curLat, Contacts.curLon)).zoom(15).build());
		
		mapView = new MapView(this, option);
		RelativeLayout.LayoutParams params_map = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		ll_map.addView(mapView, params_map);
		bMap = mapView.getMap();
		
		// Returning true consumes every touch, so the map cannot be panned or zoomed by hand and
		// only displays the marker.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// 地址搜索
		mkSearch = GeoCoder.newInstance();
		// Only forward geocoding is used; the reverse callback does nothing.
		mkSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult reverseResult) {

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

				// A null location means the address could not be resolved; the map then keeps its
				// initial centre and gets no marker.
				LatLng point = result.getLocation();
				if (point != null) {
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(point);
					bMap.setMapStatus(u);

					// 添加覆盖物
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.poi_from_server);
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					bMap.addOverlay(option);
				}

			}
		});
	}
	
	/**
	 * Created on the activity's thread, so messages sent from the request callbacks run their UI
	 * work there. what 0 closes the loading dialog and toasts msg.obj. what 1 builds the screen
	 * from the fields that loadDetail set.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				loading.cancel();
				Toast.makeText(CommunityTenementDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				loading.cancel();
				ImagePagerAdapter adapter_advert = new ImagePagerAdapter(CommunityTenementDetailActivity.this, imageUrls);
				// Looping is turned on only with two or more images; a single image shows without
				// wrap-around.
				if (imageUrls.size() > 1) {
					adapter_advert.setInfiniteLoop(true);
				} else {
					adapter_advert.setInfiniteLoop(false);
				}
				vf_advert.setAdapter(adapter_advert);
				vf_advert.setmSideBuffer(imageUrls.size());
				vf_advert.setFlowIndicator(indicator);
				vf_advert.setTimeSpan(4500);
				// The start position is the image count times 1000, for example 3 images give
				// 3000, a multiple of the count. With no images it is 0.
				vf_advert.setSelection(imageUrls.size() * 1000); // 设置初始位置

				// Auto-advance, every 4500 ms, starts only when there is more than one image.
				if (imageUrls.size() > 1) {
					vf_advert.startAutoFlowTimer(); // 启动自动播放
				}
				
				tv_name.setText(name);
				tv_intro.setText(intro);
				tv_address.setText(address_str);
				MyApplication.getInstance().logout("detail:"+name+intro+address_str);
				// Falls back to geocoding when either coordinate is empty or not above zero. A
				// latitude of "0" fails the test, and so does NaN, since every comparison with NaN
				// is false. Otherwise the parsed coordinates are used directly.
				if (lat.equals("") || !(Double.parseDouble(lat) > 0)
						|| lon.equals("") || !(Double.parseDouble(lon) > 0)) {
					mkSearch.geocode(new GeoCodeOption()
							.address(address_str).city(Contacts.cityName));
				} else {
					LatLng point = new LatLng(Double.parseDouble(lat),
							Double.parseDouble(lon));
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(point);
					bMap.setMapStatus(u);

					// 添加覆盖物
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.poi_from_server);
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					bMap.addOverlay(option);
				}
				break;
			}
		}
	};
	
	/**
	 * Runs once from onCreate after initUI, because it needs the loading dialog and, through the
	 * handler, the views and the map set up there.
	 */
	private void loadDetail(){
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("communityId", Contacts.communityId);
		// The sign is made by MD5Util from the same communityId that is sent.
		mHashMap.put("sign", MD5Util.createSign(Contacts.communityId));
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_PRO_DETAIL, "POST", mHashMap.entrySet(), new AsyncListener(){
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "请求失败,可能有以下的原因:\n" +
						" 1.请求的服务器异常. \n" +
						" 2.你的网络异常,请检查你的网络.");
			}
			@Override
			public void onComplete(String values) {
				try {
					MyApplication.getInstance().logout("pro_detail---"+values);
					JSONObject jsonObject = new JSONObject(values);
					// A code of "1" with an empty communityPro array still sends what 1, so the
					// screen is built from the unchanged fields and an empty image list.
					if(jsonObject.getString("code").equals("1")){
						if(jsonObject.getJSONArray("communityPro").length()>0){
							// Only the first record is used; any further ones are ignored.
							JSONObject detail = jsonObject.getJSONArray("communityPro").getJSONObject(0);
							name = detail.getString("propertyName");
							intro = detail.getString("intro");
							address_str = detail.getString("address");
							lat = detail.getString("latitude");
							lon = detail.getString("longitude");
							phone_str = detail.getString("propertyTel");
							detailUrl = Contacts.IP1+detail.getString("detail");
							JSONArray images = detail.getJSONArray("communityProImg");
							// Cleared before refilling so that a repeated load replaces the images
							// instead of appending to them.
							imageUrls.clear();
							for(int i=0;i<images.length();i++){
								String imgurl = Contacts.FILE_ADDRESS+images.getJSONObject(i).getString("imageUrl");
								imageUrls.add(imgurl);
							}
							
						}
						sendToHandler(1, "");
					}else{
						sendToHandler(0, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any JSON problem, including a missing key, ends in this generic toast.
					sendToHandler(0, "数据解析异常!");
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.string.nsdk_string_rg_no_gps:// 返回
			finish();
			break;
			
		case R.id.ll_wuye_detail:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("result", detailUrl);
			startActivity(intent);
			break;
			
		case R.id.tv_wuye_address:
			// Only lat is checked here, and lat and lon go to the map screen as strings.
			if(TextUtils.isEmpty(lat)){
				ToastUtil.showToast(this, "无法获取商家位置信息");
				return;
			}
			Intent intent_map = new Intent(this,NearbyMapActivity.class);
			intent_map.putExtra("map", "1");
			intent_map.putExtra("lat", lat);
			intent_map.putExtra("lon", lon);
			// The displayed address text is passed as both the title and the address.
			intent_map.putExtra("title", tv_address.getText());
			intent_map.putExtra("address", tv_address.getText());
			intent_map.putExtra("isSingle", "true");
			startActivity(intent_map);
			break;
			
		case R.id.ll_wuye_call:
			if(!TextUtils.isEmpty(phone_str)){
				Uri telUri = Uri.parse("tel:"+ phone_str);
				Intent intent_call = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				intent_call.setAction(Intent.ACTION_DIAL);
				intent_call.setData(telUri);
				startActivity(intent_call);  
			}else{
				ToastUtil.showToast(this, "暂无号码");
			}
			break;
		}
	}

	/**
	 * obtainMessage takes a message from the handler's pool. what picks the handler branch, and
	 * msg becomes obj, which case 0 shows as the toast text.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		// The map resumes before super.onResume and pauses after super.onPause, so it is active
		// only inside the activity's resumed span.
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The finally block makes super.onDestroy run even when the map's teardown throws, because
		// Activity requires that super call.
		try {
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onDestroy();
		}
	}

}
