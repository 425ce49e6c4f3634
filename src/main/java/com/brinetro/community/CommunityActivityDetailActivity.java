/*
 * Shows one community activity fetched from the server and lets a logged-in user sign up for it.
 * onCreate binds the views and an embedded Baidu map, then posts the detail request. The network
 * callbacks parse the reply into fields and hand a message code to a Handler, which does the view
 * work on the thread that created the activity. Code 1 draws the page and places a map marker,
 * using stored coordinates or else geocoding the address in the current city; code 21 marks a
 * successful signup, and code 0 shows a toast. The map view is driven through the activity's
 * pause, resume and destroy callbacks.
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
import android.widget.ImageView;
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
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.ViewFlow;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommunityActivityDetailActivity extends Activity implements View.OnClickListener{
	Button back_btn;
	ImageView share;
	/**
	 * Filled from the detail reply before message 1 is posted; until then these hold null.
	 */
	private String informationId, name, intro, createTime, fee, sponsor, startTime, endTime, type, signTime, source, numSee;
	/**
	 * Banner image URLs; each successful detail load appends one logo URL built from the reply.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	
    private String addrName_str = "";
    private String address_str = "";
    /**
     * Coordinates kept as text; if either is empty or not positive, the handler geocodes the
     * address instead of using them.
     */
    private String lat = "";
    private String lon = "";
    private String phone_str = "";
    /**
     * Signup count shown on screen; after a successful signup it is raised locally rather than
     * fetched again.
     */
    private int numSign = 0;
    /**
     * The value "1" means the current user has already joined, which disables the join button.
     */
    private String isSign = "0";
    /**
     * A value of 0 is treated as expired and disables joining; any other value leaves joining
     * possible.
     */
    private int days = 0;
	private ViewFlow vf_advert;
	private TextView tv_name,tv_address,tv_createTime,tv_numsee,tv_numsign,
		tv_intro,tv_page,tv_source,tv_sponsor,tv_time,tv_signTime,tv_fee,tv_phone;
	private Button btn_join,btn_type;
	private LinearLayout ll_map;
	private MapView mapView;
	private BaiduMap bMap;
	private GeoCoder mkSearch;
	Loading loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_communityactivitydetail);
		initUI();
		httpLoadDetail();
	}
	/**
	 * Reads the activity id from the launching intent, wires the click listeners, and creates the
	 * map in code inside the map container.
	 */
	private void initUI(){
		informationId = getIntent().getStringExtra("informationId");
		share = (ImageView) findViewById(R.id.iv_shareact);
		share.setOnClickListener(this);
		back_btn = (Button) findViewById(R.id.community_activitydetail_back_btn);
		ll_map = (LinearLayout) findViewById(R.id.community_activitydetail_map);
		vf_advert = (ViewFlow) findViewById(R.id.activity_vf);
		tv_name = (TextView) findViewById(R.id.tv_channame);
		tv_intro = (TextView) findViewById(R.id.tv_introct);
		tv_address = (TextView) findViewById(R.id.community_activity_address);
		tv_createTime = (TextView) findViewById(R.id.community_activity_createTime);
		tv_numsee = (TextView) findViewById(R.id.community_activity_numsee);
		tv_numsign = (TextView) findViewById(R.id.community_activity_numsign);
		tv_page = (TextView) findViewById(R.id.vf_page_number);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_sponsor = (TextView) findViewById(R.id.tv_sponsor);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_signTime = (TextView) findViewById(R.id.tv_signTime);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		btn_join = (Button) findViewById(R.id.btn_activityjoin);
		btn_type = (Button) findViewById(R.id.btn_type);
		back_btn.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		// Shown while a request runs; cancelable, so the back key can dismiss it.
		loading = new Loading(this);
		loading.setCancelable(true);
		// The map starts centered on Contacts.curLat/curLon at zoom 15, with scale and zoom
		// controls hidden, until the handler moves it to the activity's location.
		BaiduMapOptions option = new BaiduMapOptions()
		.scaleControlEnabled(false)//设置比例尺
		.zoomControlsEnabled(false)//设置缩放控件是否显示
		.mapStatus(//地图状态信息
		new MapStatus.Builder()//地图状态构造器
		.target(new LatLng(Contacts.curLat, Contacts.curLon))//地图中心位置
		.zoom(15)//地图缩放级别
		.build()//建造
		);
		mapView = new MapView(this,option);
		RelativeLayout.LayoutParams params_map = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Match-parent params make the map fill the container.
		ll_map.addView(mapView,params_map);
		bMap = mapView.getMap();
		/**
		 * 为map加触摸监听
		 */
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// 地址检索
		mkSearch = GeoCoder.newInstance();
		// Callback for the address fallback: it centers the map on the found point and adds a
		// marker. It does nothing when no location comes back.
		mkSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
				LatLng point = result.getLocation();
				if (point != null) {
					MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
					bMap.setMapStatus(status);
					//更新地图图标
					BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.poi_from_server);
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
					bMap.addOverlay(option);
				}
			}
		});
	}
	/**
	 * Created on the activity's thread, so messages posted from network callbacks do their view
	 * work there. Each branch cancels the loading dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:   //关闭dialog
					loading.cancel();
					// msg.obj is always the String passed to sendToHandler, so toString returns
					// that text.
					Toast.makeText(CommunityActivityDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 1://load===顶部广告
					loading.cancel();
					ImagePagerAdapter adapter_advert = new ImagePagerAdapter(CommunityActivityDetailActivity.this, imageUrls);
					// Looping and auto-scroll are used only with more than one image, so a single
					// logo stays still.
					if(imageUrls.size()>1){
						adapter_advert.setInfiniteLoop(true);
					}else{
						adapter_advert.setInfiniteLoop(false);
					}
					vf_advert.setAdapter(adapter_advert);
					vf_advert.setmSideBuffer(imageUrls.size());
					vf_advert.setTimeSpan(4500);
					// Starts at position size*1000; for example, one image gives 1000.
					vf_advert.setSelection(imageUrls.size()*1000);
					if(imageUrls.size()>1){
						vf_advert.startAutoFlowTimer();
					}
					tv_name.setText(name);
					tv_intro.setText(intro);
					tv_address.setText(address_str);
					tv_createTime.setText("发布"+DateUtil.changeFormat(createTime, "yyyyMMddHHmmss", "yyyy-MM-dd"));
					tv_source.setText("来自： "+source);
					tv_fee.setText(String.valueOf(fee)+"元/人");
					tv_sponsor.setText(sponsor);
					tv_phone.setText(phone_str);
					tv_time.setText(DateUtil.changeFormat(startTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm") + 
							"~" + DateUtil.changeFormat(endTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
					tv_signTime.setText(DateUtil.changeFormat(createTime, "yyyyMMddHHmmss", "yyyy-MM-dd")
							+ "~" + DateUtil.changeFormat(signTime, "yyyyMMddHHmmss", "MM-dd"));
					tv_numsign.setText("已报名" + numSign + "人");
					btn_type.setText(type);
					// The button has three states: days 0 shows expired and disabled, isSign "1"
					// shows joined and disabled, and otherwise it turns red and clickable.
					if(days==0){
						btn_join.setBackgroundColor(getResources().getColor(R.color.text_color_nor2));
						btn_join.setClickable(false);
						btn_join.setText("已过期");
					}else{
						if("1".equals(isSign)){
							btn_join.setBackgroundColor(getResources().getColor(R.color.text_color_nor2));
							btn_join.setClickable(false);
							btn_join.setText("已参加");
						}else{
							btn_join.setBackgroundColor(getResources().getColor(R.color.red));
							btn_join.setClickable(true);
							btn_join.setText("我要参加");
						}
					}
					// Stored coordinates are used only when both are non-empty and parse as
					// positive numbers. Otherwise address_str is geocoded within
					// Contacts.cityName, and the geocoder callback places the marker.
					if(!lat.equals("") && Double.parseDouble(lat)>0 
							&& !lon.equals("") && Double.parseDouble(lon)>0){
						LatLng point = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
						MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
						bMap.setMapStatus(status);
						//更新地图图标
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								//自定义图标
								.fromResource(R.drawable.poi_from_server);
						OverlayOptions option = new MarkerOptions().position(point)//覆盖物位置
								.icon(bitmap);//覆盖物图片
						bMap.addOverlay(option);//添加覆盖物
					}else{
						mkSearch.geocode(new GeoCodeOption().address(address_str).city(Contacts.cityName));
					}
					break;
				case 21://signup
					loading.cancel();
					btn_join.setBackgroundColor(getResources().getColor(R.color.text_color_nor2));
					btn_join.setClickable(false);
					btn_join.setText("已参加");
					// The pre-increment updates the field before it is shown, so a count of 5
					// displays 6.
					tv_numsign.setText("已报名" + ++numSign + "人");
					Toast.makeText(CommunityActivityDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	private void httpLoadDetail(){
		// Posts informationId with the stored login token, the user id and a sign built from the
		// id alone. The callbacks report back only through handler messages.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("informationId", informationId);
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(informationId));
		MyApplication.getInstance().logout("act_detail---" + informationId);
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_INFO_DETAIL, "POST", mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "");
					}
					@Override
					public void onComplete(String values) {
						try{
							MyApplication.getInstance().logout("act detail---" + values);
							JSONObject jsonObject = new JSONObject(values);
							// Only code "1" counts as success; any other code shows the server's
							// message.
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								// Only the first element of communityInfo is read. A missing key
								// or an empty array throws and ends in the catch below.
								JSONObject act = jsonObject.getJSONArray("communityInfo").getJSONObject(0);
								name = act.getString("informationTitle");
								intro = act.getString("intro");
								address_str = act.getString("address");
								createTime = act.getString("createTime");
								fee = act.getString("fee");
								sponsor = act.getString("sponsor");
								type = act.getString("informationType");
								startTime = act.getString("startTime");
								endTime = act.getString("endTime");
								signTime = act.getString("signupEndtime");
								source = act.getString("informationSource");
								numSign = act.getInt("nums");
								days = act.getInt("days");
								isSign = act.getString("isSign");
								// The logo path is appended to Contacts.FILE_ADDRESS to form the
								// image URL.
								String imgurl = Contacts.FILE_ADDRESS + act.getString("informationLogo");
								imageUrls.add(imgurl);
								// Posted only after every field is set, so the handler renders a
								// complete record.
								sendToHandler(1, "");
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						}catch(Exception e){
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}
	
	//报名
	private void sign(){
		// Same fields as the detail call, but the sign hashes informationId followed by userId;
		// for example, id 12 and user 34 give MD5Util.createSign of "1234".
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("informationId", informationId);
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(informationId + 
				MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.COMMUNITY_SIGNUP, "POST", mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "");
					}
					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("sign---" + values);
							JSONObject jsonObject = new JSONObject(values);
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								// Code 21 makes the handler lock the button and raise the count.
								sendToHandler(21, "报名成功");
							} else {
								sendToHandler(0, jsonObject.getString("message"));
							}
						}catch(Exception e){
							e.printStackTrace();
							// Any parse failure, including a reply that is not JSON, ends here.
							sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
						}
					}
				});
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
				case R.id.community_activitydetail_back_btn:
					finish();
					break;
				case R.id.iv_shareact://分享
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					// Shares only the activity title as plain text through the system chooser.
					sendIntent.putExtra(Intent.EXTRA_TEXT, name);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "分享"));
					break;
				case R.id.btn_activityjoin:
					// An empty stored login token sends the user to LoginActivity instead; signup
					// is requested only when a token is present.
					if("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign")) 
							|| MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null){
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
					}else{
						sign();//报名接口 
					}
					break;
				case R.id.ll_wuye_call://拨号
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					if(!TextUtils.isEmpty(phone_str)){
						Uri telUri = Uri.parse("tel:"+phone_str);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(telUri);
						startActivity(intent);
					}else{
						ToastUtil.showToast(this, "暂无号码");
					}
					break;
		}
	}
	
	public void sendToHandler(int what, String msg) {
		// Wraps a code and text in a pooled Message, so callbacks can hand results to the handler.
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}
	
	/**
	 * 重写生命周期,管理地图生命周期
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pause, resume and destroy are passed on so the map view follows the activity lifecycle.
		mapView.onPause();
	}
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		try {
			// The finally block makes super.onDestroy run even if the map's teardown throws, and
			// Android requires every onDestroy override to call it.
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onDestroy();
		}

	}

}
