/*
 * Shows the details of one house listing, lets the user dial its adviser, bookmark or un-bookmark
 * it, book or reserve it, and opens a photo viewer and a read-only map. onCreate reads the listing
 * id and builds the views. httpLoadDetail then posts the id to the server, parses the JSON reply
 * into string fields and sends message 1 to the handler. The handler copies those fields into the
 * views, fills both image carousels and places a map marker. Bookmarking goes through
 * attentionShop or quitAttention, whose replies also come back as handler messages. Every network
 * result reaches the views only through sendToHandler, so the parsing code never touches a view.
 */
package com.brinetro.activity.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretor.app.view.CarouselPager.CarouselPagerCallback;
import com.welretor.app.view.ZoomCarouse;
import com.welretor.app.view.ZoomCarouse.ZoomCarouseCallback;
import com.welretor.app.view.ZoomImageView;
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
import com.brinetro.activity.other.NearbyMapActivity;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.HousePropertyItem;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.DateUtil;
import com.brinetro.util.MD5Util;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.Loading;
import com.brinetro.view.MyCarousePager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能：房源详情
 * 
 */
public class HouseDetailActivity extends Activity implements View.OnClickListener,
		ZoomCarouseCallback, CarouselPagerCallback {
	/**
	 * Progress dialog, shown before each request and cancelled by every handler branch (0 to 3)
	 * once a reply or error arrives.
	 */
	private Loading loading;
	private Button back_btn;

	// 最外层布局
	private RelativeLayout detail_l, img_detail_l;

	// 图片轮播布局
	private MyCarousePager product_img;// 图片展示

	/**
	 * Page indicator such as "3/6"; onItemSelected rewrites it whenever the carousel moves.
	 */
	private TextView img_pagesize;// 图片页数
	private TextView remind_img;// 多余的需要更加详细的需要点击查看
	
	/**
	 * True while the full-screen image layout (img_detail_l) is shown instead of the detail
	 * layout; onItemClick sets it and onBackPressed clears it, so Back first closes the viewer and
	 * only then finishes the screen.
	 */
	boolean isShow = false;
	// 数据部分
	private String shopId = "", product_id = "";

	// 数据源--------------------------------------------------------------

	// 商品名称--------------
	private TextView product_name;
	private String product_name_str = "";
	private TextView sub_time;
	private String createTime_str = "";
	// 单位租金定金部分---------------
	private TextView unit_tv, price_tv, pay_type_tv;
	private String unit_str = "", pay_type_str = "", shop_name = "";
	private String deposit_str = "";
	private String price_str = "";

	// 房源参数--------------------
	private TextView orientation_tv;// 朝向
	private String orientation_str = "";
	private TextView floor_tv;// 几层
	private String floor_str = "";
	private TextView deoctation_tv;// 装修
	private String deoctation_str = "";
	private TextView area_tv;// 面积
	private String area_str = "";
	private TextView room_tv;// 户型
	private String room_str = "";
	private TextView config_tv;// 配置
	private String config_str = "";
	private TextView des_tv;// 描述
	private String desc_str = "";
	private TextView addrName_tv;// 详细地址
	private String addrName_str = "";
	private TextView address_tv;// 所在小区
	private String address_str = "";
	/**
	 * Latitude and longitude arrive as strings from the detail reply; they stay empty until the
	 * reply is parsed, and ll_address refuses to open the map while either is empty.
	 */
	private String lat = "";
	private String lon = "";
	/**
	 * One ImageView per entry in imageUrls, rebuilt by the handler's message 1; the carousel page
	 * count and the guard in onItemClick both read this list's size.
	 */
	private List<ImageView> views;// 轮播广告集合
	private String product_imgStr;// 商品图片
	/**
	 * Full image URLs (FILE_ADDRESS plus the relative path), at most 6, shared by the small
	 * carousel and the zoomable viewer so both show the same pictures in the same order.
	 */
	private List<String> imageUrls;// 多图展浏览
	private String phone_str = "";
	private ZoomCarouse zoomCarouse;

	private LinearLayout ll_order, ll_yuyue, ll_address, ll_phone, ll_map;
	private ImageView iv_advsor, iv_advsor_sex;
	private TextView tv_advsor_name, tv_advsor_phone, tv_intro;// 顾问参数

	/**
	 * Bookmark icon; its drawable and isAttention are switched together by handler messages 2 and
	 * 3.
	 */
	private ImageView iv_collect;// 是否关注的
	/**
	 * Whether the current user has bookmarked this listing; onClick reads it to choose between
	 * attentionShop and quitAttention. The detail parser only ever sets it to true.
	 */
	boolean isAttention = false;
	private TextView years_tv;// 年份
	private String years_str;
	private TextView time_tv;// 入住时间
	private String time_str = "";
	private TextView spe_tv;// 特色
	private String spe_str;
	private MapView mapView;
	private BaiduMap bMap;
	private GeoCoder mkSearch;

	private LinearLayout ll_config, ll_spe;
	private RelativeLayout rl_advisor;
	private View line;
	/**
	 * Reservation flag from the reply; "1" greys out the booking button and makes onClick show a
	 * toast instead of opening SubscribeActivity.
	 */
	private String isDeposit;//判断是否被预订

	/**
	 * Taken from the "isBuy" extra (default true) and only forwarded to the booking and
	 * reservation screens.
	 */
	private boolean isBuy = true;
	/**
	 * Adviser data filled from the first houseCons entry; if that array is empty its getters keep
	 * whatever the bean starts with.
	 */
	private HousePropertyItem conItem = new HousePropertyItem();

	/**
	 * All result messages funnel through here, so view updates run on the handler's thread rather
	 * than on whatever thread the AsyncListener calls back on. The codes are 0 for an error toast,
	 * 1 for the loaded detail, 2 for a bookmark added and 3 for a bookmark removed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Error path shared by every request; msg.obj holds either the server's message text
			// or a local fallback text.
			case 0:
				loading.cancel();
				ToastUtil.showToast(HouseDetailActivity.this, msg.obj.toString());
				break;
			// Detail loaded: every *_str field was already written by httpLoadDetail before
			// message 1 was sent, so the views here just copy them.
			case 1:
				loading.cancel();
				product_name.setText(product_name_str);
				sub_time.setText(DateUtil.changeFormat(createTime_str,
						"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
				unit_tv.setText(unit_str);
				price_tv.setText(price_str);
				pay_type_tv.setText(pay_type_str);
				// 房源配置
				room_tv.setText(room_str);
				orientation_tv.setText(orientation_str);
				floor_tv.setText(floor_str);
				// Maps the decoration code to a label: "0" to "3" each get their own text, and any
				// other value, including an empty string, falls through to the last label.
				if ("0".equals(deoctation_str)) {
					deoctation_tv.setText("毛坯");
				} else if ("1".equals(deoctation_str)) {
					deoctation_tv.setText("简装修");
				} else if ("2".equals(deoctation_str)) {
					deoctation_tv.setText("中等装修");

				} else if ("3".equals(deoctation_str)) {
					deoctation_tv.setText("精装修");
				} else {
					deoctation_tv.setText("豪华装修");
				}
				if (!TextUtils.isEmpty(years_str)) {
					years_tv.setText(years_str + "年建");
				}
				// changeFormat turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd", for example
				// "2000-05-01 00:00:00" becomes "2000-05-01". The label is set only when that
				// result is non-empty, so an unusable date leaves time_tv as it was.
				if (!TextUtils.isEmpty(DateUtil.changeFormat(time_str,
						"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))) {
					time_tv.setText(DateUtil.changeFormat(time_str,
							"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "可入住");
				}

				address_tv.setText(address_str);
				area_tv.setText(area_str);
				// Amenity and feature rows are hidden by default and only made visible when the
				// joined text from the reply is non-empty.
				if (!TextUtils.isEmpty(config_str)) {
					ll_config.setVisibility(View.VISIBLE);
					config_tv.setText(config_str);
				}
				if (!TextUtils.isEmpty(spe_str)) {
					spe_tv.setText(spe_str);
					ll_spe.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
				}
				des_tv.setText(desc_str);
				// Descriptions of 100 characters or fewer hide the expand/collapse row; longer
				// ones keep it so the user can switch between 4 and 10 lines.
				if (desc_str.length() <= 100) {
					ll_detail_more.setVisibility(View.GONE);
				}
				addrName_tv.setText(addrName_str);
				if("1".equals(isDeposit)){
					ll_order.setBackgroundColor(getResources().getColor(R.color.gray));
				}

				// 关注---------------
				if (isAttention) {
					// Shows the bookmarked icon when the parsed isCollect was "1".
					iv_collect
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_night);
				}

				// 售后顾问部分
				ImageLoader.getInstance().displayImage(conItem.getImg_url(),
						iv_advsor);
				// Sex code "0" picks the boy icon; every other value, including an empty one,
				// picks the girl icon.
				if ("0".equals(conItem.getSex_tv())) {
					iv_advsor_sex.setImageResource(R.drawable.ic_sex_boy);
				} else {
					iv_advsor_sex.setImageResource(R.drawable.ic_sex_girl);
				}

				tv_advsor_name.setText("我的管家：" + conItem.getAdvor_name());
				tv_advsor_phone.setText("电话：" + conItem.getAdvor_phone());
				tv_intro.setText("房源点评：" + intro);

				// 多图加载
				views.clear();
				// Builds one ImageView per URL; with 6 URLs the pager gets 6 pages and
				// onItemSelected labels them "1/6" through "6/6".
				if (imageUrls.size() > 0) {
					for (int i = 0; i < imageUrls.size(); i++) {
						ImageView view = new ImageView(HouseDetailActivity.this);
						ImageLoader.getInstance().displayImage(imageUrls.get(i),
								view);
						views.add(view);
					}
				}
				// The small pager is fed the views list and the zoomable viewer is fed the raw URL
				// list; both must come from the same imageUrls so a tap on page n opens page n in
				// the viewer.
				product_img.setContentData(views, false, 2,
						com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture, 1);

				zoomCarouse.setContentData(imageUrls);

				// Uses the server coordinates only when both are non-empty and greater than zero;
				// otherwise the community name is geocoded within Contacts.cityName, and the
				// listener set up in initUI places the marker.
				if (!lat.equals("") && Double.parseDouble(lat) > 0 && !lon.equals("") && Double.parseDouble(lon) > 0) {
					LatLng point = new LatLng(Double.parseDouble(lat),
							Double.parseDouble(lon));
					MapStatusUpdate update = MapStatusUpdateFactory
							.newLatLng(point);
					bMap.setMapStatus(update);
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.poi_from_server);
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					bMap.addOverlay(option);
				}else{
					 mkSearch.geocode(new GeoCodeOption()
		                .address(address_str).city(
		                		Contacts.cityName));
				}

				break;
			// Bookmark added: the icon and isAttention flip so the next tap calls quitAttention. A
			// Toast duration of 0 is LENGTH_SHORT.
			case 2:
				loading.cancel();
				Toast.makeText(HouseDetailActivity.this, msg.obj.toString(), 0)
						.show();
				iv_collect.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_night);
				isAttention = true;
				break;
			// Bookmark removed: reverses case 2 so the next tap calls attentionShop.
			case 3:
				loading.cancel();
				isAttention = false;
				iv_collect.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
				Toast.makeText(HouseDetailActivity.this, "取消关注", 0).show();
				break;
			}
		};
	};

	private Intent intent;
	private LinearLayout ll_detail_more;
	private TextView tv_arrow;
	private ImageView img_arrow;
	/**
	 * Expand state of the description: true means collapsed (4 lines) and the next tap expands it
	 * to 10 lines.
	 */
	Boolean detail_more = true;
	private String intro;
	/**
	 * Listing type from the optional "type" key; it stays "" when the key is absent and is
	 * forwarded to the booking and reservation screens.
	 */
	private String h_type="";
	Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_detail);
		context = HouseDetailActivity.this;
		
		// The listing id arrives under the "shop_id" extra and is stored as product_id; it is what
		// the server receives as h_r_id and as the bookmark itemId, which is distinct from the
		// shopId parsed from the reply.
		product_id = this.getIntent().getStringExtra("shop_id");
		isBuy = this.getIntent().getBooleanExtra("isBuy", true);
		initUI();
	}

	/**
	 * Finds the views and wires the listeners, starts the detail request, then builds the map and
	 * the geocoder. The handler's message 1 uses bMap and mkSearch, which are assigned after
	 * httpLoadDetail is called, so this depends on that message being handled after this method
	 * returns.
	 */
	private void initUI() {
		loading = new Loading(this);
		loading.setCancelable(true);
		views = new ArrayList<ImageView>();
		imageUrls = new ArrayList<String>();
		
	
		
		price_tv = (TextView) findViewById(R.id.price_tv);
		pay_type_tv = (TextView) findViewById(R.id.pay_type_tv);

		unit_tv = (TextView) findViewById(R.id.unit_tv);
		product_name = (TextView) findViewById(R.id.product_name);
		sub_time = (TextView) findViewById(R.id.sub_time);
		product_img = (MyCarousePager) findViewById(R.id.pager);
		remind_img = (TextView) findViewById(R.id.not_show_tv);
		// The alpha range is 0 to 255, so 25 leaves the hint's background almost fully
		// transparent.
		remind_img.getBackground().setAlpha(25);

		room_tv = (TextView) findViewById(R.id.room_tv);
		area_tv = (TextView) findViewById(R.id.area_tv);
		
		address_tv = (TextView) findViewById(R.id.address_detail_tv);
		orientation_tv = (TextView) findViewById(R.id.orientation_tv);
		floor_tv = (TextView) findViewById(R.id.floor_tv);
		deoctation_tv = (TextView) findViewById(R.id.decotation_tv);
		years_tv = (TextView) findViewById(R.id.years_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		config_tv = (TextView) findViewById(R.id.config_tv);
		spe_tv = (TextView) findViewById(R.id.spe_tv);

		
		des_tv = (TextView) findViewById(R.id.des_tv);
		addrName_tv = (TextView) findViewById(R.id.tv_address);

		// 图片轮播
		img_pagesize = (TextView) findViewById(R.id.img_pagesize);
		zoomCarouse = (ZoomCarouse) findViewById(R.id.detail_carouse);
		img_detail_l = (RelativeLayout) findViewById(R.id.img_detail_l);
		detail_l = (RelativeLayout) findViewById(R.id.detail_l);

		// 返回、收藏、预定
		back_btn = (Button) findViewById(R.id.back_btn);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_yuyue = (LinearLayout) findViewById(R.id.ll_yuyue);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);

		tv_advsor_name = (TextView) findViewById(R.id.tv_advsor_name);
		tv_advsor_phone = (TextView) findViewById(R.id.tv_advsor_phone);
		tv_intro = (TextView) findViewById(R.id.tv_advsor_intro);
		iv_advsor = (ImageView) findViewById(R.id.iv_advsor);
		iv_advsor_sex = (ImageView) findViewById(R.id.iv_advsor_sex);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_map = (LinearLayout) findViewById(R.id.ll_map);
		ll_config = (LinearLayout) findViewById(R.id.ll_config);
		ll_spe = (LinearLayout) findViewById(R.id.ll_spe);
		rl_advisor = (RelativeLayout) findViewById(R.id.rl_advisor);
		line = findViewById(R.id.line_config_spe);
		
		ll_detail_more = (LinearLayout) findViewById(R.id.ll_detail_more);
		tv_arrow = (TextView)findViewById(R.id.tv_arrow);
		img_arrow = (ImageView)findViewById(R.id.img_arrow);
		
		back_btn.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		ll_yuyue.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		zoomCarouse.setZoomCarouseCallback(this);
		product_img.setCarouselPagerCallback(this);
		// Auto-scrolling is off; pages change only when the user swipes.
		product_img.setAutoCarouse(false, 0);
		rl_advisor.setOnClickListener(this);
		iv_advsor.setOnClickListener(this);
		ll_detail_more.setOnClickListener(this);
		
		// The request starts before the map exists; the map only has to be ready by the time the
		// handler processes message 1.
		httpLoadDetail();
		// 地图部分
		BaiduMapOptions option = new BaiduMapOptions().scaleControlEnabled(
				false).zoomControlsEnabled(false).mapStatus(
						new MapStatus.Builder().target(new LatLng(Contacts.curLat, Contacts.curLon)).zoom(15).build());

		// The map starts centred on the user's current coordinates (Contacts.curLat/curLon) at
		// zoom 15 and is only recentred once the listing's position is known.
		mapView = new MapView(HouseDetailActivity.this, option);
		RelativeLayout.LayoutParams params_map = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ll_map.addView(mapView, params_map);
		bMap = mapView.getMap();
		// 地图只展示，屏蔽触摸操作
		mapView.setOnTouchListener(new View.OnTouchListener() {

			// Returning true consumes every touch, so the map cannot be panned or zoomed and works
			// as a static preview.
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		// 根据地址解析坐标
		mkSearch = GeoCoder.newInstance();
		// Only forward geocoding is used; the reverse callback is left empty. When the address
		// cannot be resolved, getLocation returns null and the map simply stays on its initial
		// centre with no marker.
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				LatLng point = result.getLocation();// 坐标位置
				if (point != null) {
					MapStatusUpdate update = MapStatusUpdateFactory
							.newLatLng(point);
					bMap.setMapStatus(update);
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.poi_from_server);
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					bMap.addOverlay(option);
				}
			}
		};

		mkSearch.setOnGetGeoCodeResultListener(listener);
	}

	// 拿到数据,更新数据
	private void httpLoadDetail() {
		// Sends the listing id with terminal, model and user id, plus an MD5 sign built from the
		// listing id. A reply with code "1" is parsed into the fields and followed by message 1;
		// any other code sends the server message as message 0.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("terminalId", MyApplication.terminalID);
		mHashMap.put("model", MyApplication.model);
		mHashMap.put("h_r_id", product_id);
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(product_id));

		AsyncRunner
				.getInstance()
				.request(Contacts.IP_ADDRESS
						+ "AppHouse/getHouseResourcesDetail.do ",
						"POST",
						mHashMap.entrySet(),
						new AsyncListener() {
							@Override
							public void onException(Object exceptionInfo) {
								sendToHandler(0, "请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
							}

							public void onComplete(String values) {
								try {
									MyApplication.getInstance().logout(
											"httpLoadDetail----" + values);
									JSONObject jsonObject = new JSONObject(
											values);
									// Only the first element of houseResource is read. getString
									// throws when a key is missing, which jumps to the catch block
									// and reports a parse error, so every required key must be
									// present.
									if (jsonObject.getString("code").equals("1")) {
										JSONArray detail = jsonObject
												.getJSONArray("houseResource");

										shop_name = detail.getJSONObject(0)
												.getString("shopName");
										product_name_str = detail
												.getJSONObject(0).getString(
														"title");
										
										room_str = detail.getJSONObject(0)
												.getString("houseType");
										createTime_str = detail.getJSONObject(0)
												.getString("createTime");
										unit_str = detail.getJSONObject(0)
												.getString("unit");
										pay_type_str = detail.getJSONObject(0)
												.getString("pay");
										price_str = detail.getJSONObject(0)
												.getString("price");
										deposit_str = detail.getJSONObject(0)
												.getString("deposit");
										isDeposit = detail.getJSONObject(0)
												.getString("isDeposit");
										orientation_str = detail
												.getJSONObject(0).getString(
														"orientation");
										floor_str = detail.getJSONObject(0)
												.getString("floor");
										// "type" and "buildingName" are optional: they are read
										// only when present or non-empty, so h_type and
										// address_str keep their earlier values otherwise.
										if(detail.getJSONObject(0).has("type")){
											h_type = detail.getJSONObject(0).getString("type");
										}
										
										deoctation_str = detail.getJSONObject(
												0).getString("decoration");
										years_str = detail.getJSONObject(0)
												.getString("construction");
										time_str = detail.getJSONObject(0)
												.getString("earlyDate");
										desc_str = detail.getJSONObject(0)
												.getString("detail");
										addrName_str = detail.getJSONObject(0)
												.getString("addrName");
										if(!TextUtils.isEmpty(detail.getJSONObject(0).optString("buildingName"))){
											address_str = detail.getJSONObject(0)
													.getString("buildingName");
										}
										
										lon = detail.getJSONObject(0).getString(
												"longitude");
										lat = detail.getJSONObject(0).getString(
												"latitude");
										phone_str = detail.getJSONObject(0)
												.getString("phone");
										shopId = detail.getJSONObject(0)
												.getString("shopId");
										// The unit is appended here, so an area of "85" is shown
										// as "85㎡".
										area_str = detail.getJSONObject(0)
												.getString("area")
												+ "㎡";
										intro = detail.getJSONObject(0)
												.getString("intro");

										product_imgStr = Contacts.FILE_ADDRESS
												+ detail.getJSONObject(0)
														.getString("imgUrl");
										
										// 判断是否收藏
										if (detail.getJSONObject(0).has(
												"isCollect")) {
											// Only the value "1" counts as bookmarked; a missing
											// key or any other value leaves isAttention unchanged.
											String isCollect = detail
													.getJSONObject(0)
													.getString("isCollect");
											if ("1".equals(isCollect)) {
												isAttention = true;
											}
										}

										// 最多取6张图片
										JSONArray jsonArray = jsonObject
												.getJSONArray("houseRImgs");
										// The list is cleared before refilling so a reload from
										// onRestart does not append duplicates; the loop stops at
										// 6 even if the server returns more images.
										imageUrls.clear();
										for (int i = 0; i < jsonArray.length()
												&& i < 6; i++) {
											String imgurl = Contacts.FILE_ADDRESS
													+ jsonArray
															.getJSONObject(i)
															.getString("imgUrl");
											imageUrls.add(imgurl);
										}

										StringBuilder temp1 = new StringBuilder();
										JSONArray jsonConfig = jsonObject
												.getJSONArray("houseAllo");
										// Joins the names with "、" and puts no separator after the
										// last one, so names A, B and C become "A、B、C", and an
										// empty array gives "", which keeps the amenity row
										// hidden.
										for (int i = 0; i < jsonConfig.length(); i++) {
											temp1.append(jsonConfig
													.getJSONObject(i).get(
															"name"));
											if (i < jsonConfig.length() - 1) {
												temp1.append("、");
											}
										}
										config_str = temp1.toString();

										StringBuilder temp2 = new StringBuilder();
										JSONArray jsonChara = jsonObject
												.getJSONArray("houseChara");
										for (int i = 0; i < jsonChara.length(); i++) {
											temp2.append(jsonChara
													.getJSONObject(i).get(
															"charaName"));
											if (i < jsonChara.length() - 1) {
												temp2.append("、");
											}
										}
										spe_str = temp2.toString();

										// 售后
										JSONArray jsonCon = jsonObject
												.getJSONArray("houseCons");
										// Adviser info is optional; an empty houseCons array skips
										// the block without raising an error.
										if (jsonCon.length() > 0) {
											conItem.setProductId(jsonCon
													.getJSONObject(0).getString(
															"HCId"));
											conItem.setAdvor_name(jsonCon
													.getJSONObject(0).getString(
															"name"));
											conItem.setSex_tv(jsonCon
													.getJSONObject(0).getString(
															"sex"));
											conItem.setImg_url(Contacts.FILE_ADDRESS
													+ jsonCon.getJSONObject(0)
															.getString("imgUrl"));
											conItem.setAdvor_phone(jsonCon
													.getJSONObject(0).getString(
															"phone"));
										}

										sendToHandler(1, "成功");
									} else {
										sendToHandler(0,
												jsonObject.getString("message"));
									}
								} catch (Exception e) {
									// Any exception while parsing, including a missing key or a
									// non-JSON body, is reported to the user as a single generic
									// parse error through message 0.
									e.printStackTrace();
									sendToHandler(0, "数据解析异常!");
								}
							}
						});
	}

	@Override
	public void onBackPressed() {

		// Back closes the image viewer first if it is open and only finishes the activity when the
		// normal detail layout is showing.
		if (!isShow) {
			finish();
		} else {
			img_detail_l.setVisibility(View.GONE);
			detail_l.setVisibility(View.VISIBLE);
			isShow = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_btn:
			if(MyApplication.getInstance().findActivity(HousePropertyActivity.class)){
				MyApplication.getInstance().finishActivity(HousePropertyActivity.class);
			}
			intent = new Intent(HouseDetailActivity.this,
					HousePropertyActivity.class);
			intent.putExtra("title", shop_name);
			intent.putExtra("adID", shopId);
			startActivity(intent);
			break;

		case R.id.ll_phone: // 获取手机号码
			// Opens the dialer prefilled with "tel:" plus the adviser's number; it only dials and
			// does not place the call, and an empty number shows a toast instead.
			if (!TextUtils.isEmpty(conItem.getAdvor_phone())) {
				Uri telUri = Uri.parse("tel:" + conItem.getAdvor_phone());
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(telUri);
				startActivity(intent);
			} else {
				ToastUtil.showToast(HouseDetailActivity.this, "暂无号码");
			}
			break;

		case R.id.back_btn: // 返回

			finish();
			break;
			
		case R.id.ll_detail_more:
			// Toggles between 4 and 10 visible description lines and swaps the arrow text and icon
			// to match.
			if(detail_more){
				detail_more = false;
				tv_arrow.setText("收起");
				des_tv.setMaxLines(10);
				img_arrow.setImageResource(R.drawable.ic_tab_up);
			}else{
				detail_more = true;
				tv_arrow.setText("更多");
				des_tv.setMaxLines(4);
				img_arrow.setImageResource(R.drawable.ic_tab_down_red);
			}
			

			break;
			
		case R.id.ll_address:
			
			// The nearby map needs coordinates and a street address; if any of the three is empty
			// it shows a toast and returns before building the intent.
			if(TextUtils.isEmpty(lat)||TextUtils.isEmpty(lon)||TextUtils.isEmpty(addrName_str)){
				ToastUtil.showToast(HouseDetailActivity.this, "无法获取商家位置信息");
				return;
			}
			intent = new Intent(HouseDetailActivity.this, NearbyMapActivity.class);
			intent.putExtra("map", "1");
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			intent.putExtra("title",product_name_str);
			intent.putExtra("address", addrName_str);
			intent.putExtra("shopId", product_id);
			intent.putExtra("url", product_imgStr);
			intent.putExtra("isSingle", "true");
			startActivity(intent);
			break;

		case R.id.iv_collect:
			// 点击关注
			if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))
					|| MyApplication.getInstance().getSharedPreferences().getString("loginSign") == null) {
				// A loginSign that is empty or null counts as logged out and sends the user to the
				// login screen; the same check guards booking and reservation.
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else { // 关注
				// isAttention picks the request: bookmarked listings are removed, others are
				// added, and the handler flips the flag only after the server confirms.
				if (isAttention) {
					loading.show();
					quitAttention();
				} else {
					loading.show();
					attentionShop();
				}

			}
			break;

		// Booking needs a login and a listing that is not yet reserved (isDeposit other than "1");
		// it passes the price, unit, deposit and type it received to SubscribeActivity.
		case R.id.ll_order: // 预定
			if ("".equals(MyApplication.getInstance().getSharedPreferences().getString(
					"loginSign"))
					|| MyApplication.getInstance().getSharedPreferences().getString(
							"loginSign") == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if("1".equals(isDeposit)){
					Toast.makeText(HouseDetailActivity.this, "此房源已经被预定", 0).show();
					return;
				}
				intent = new Intent(this, SubscribeActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("shopId", shopId);
				intent.putExtra("shopName", shop_name);
				intent.putExtra("url", product_imgStr);
				intent.putExtra("merchandiseName", product_name_str);
				intent.putExtra("price", price_str);
				intent.putExtra("h_type", h_type);
				intent.putExtra("unit", unit_str);
				intent.putExtra("isBuy", isBuy);
				intent.putExtra("deposit", deposit_str);
				startActivity(intent);
			}
			break;

		// Reservation has the same login check as booking but no isDeposit check, and it does not
		// pass the deposit.
		case R.id.ll_yuyue: // 预约---------------------------------------------------------------
			if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))
					|| MyApplication.getInstance().getSharedPreferences().getString(
							"loginSign") == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {

				intent = new Intent(HouseDetailActivity.this, HouseYuyueActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("shopId", shopId);
				intent.putExtra("shopName", shop_name);
				intent.putExtra("url", product_imgStr);
				intent.putExtra("merchandiseName", product_name_str);
				intent.putExtra("price", price_str);
				intent.putExtra("unit", unit_str);
				intent.putExtra("isBuy", isBuy);
				intent.putExtra("h_type", h_type);
				startActivity(intent);

			}
			break;

		// Opens the adviser page using the HCId stored in conItem, passed under the "shop_id" key.
		case R.id.iv_advsor:
			Intent intent = new Intent(HouseDetailActivity.this,
					AdvisorDetailActivity.class);
			intent.putExtra("shop_id", conItem.getProductId());
			startActivity(intent);
			break;

		}

	}

	/**
	 * 取消关注
	 */
	private void quitAttention() {
		// Removes the bookmark of type "4" for this listing; the sign is computed from loginSign
		// and userId. Code "1" leads to message 3, anything else to message 0.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance().getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"));
		mHashMap.put("type", "4");// 收藏类型
		mHashMap.put("itemId", product_id);
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.CANCEL_COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(3, "数据获取成功！");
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

	/**
	 * Mirror of quitAttention against Contacts.COLLECT: the same parameters and sign, with code
	 * "1" leading to message 2.
	 */
	private void attentionShop() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("type", "4");// 收藏类型
		mHashMap.put("itemId", product_id);
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance().getSharedPreferences()
				.getString("loginSign"), MyApplication.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								sendToHandler(2, "关注成功");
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

	/**
	 * Wraps a result code and text into a Message; handleMessage reads msg.obj as a String through
	 * toString().
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Positions are zero-based, so the first page shows "1/" plus the total count.
	 */
	@Override
	public void onItemSelected(int position) {
		img_pagesize.setText((position + 1) + "/" + views.size());
	}

	/**
	 * Loads the image for a zoom page lazily; the tag passed here is the image URL handed over
	 * through setContentData.
	 */
	@Override
	public void setItemContent(ZoomImageView view, int position, String tag) {
		ImageLoader.getInstance().displayImage(tag, view);
	}

	/**
	 * Refills the pager page at this position from the matching URL; it relies on views and
	 * imageUrls having the same length and order.
	 */
	@Override
	public void initItem(View view, int position) {
		ImageLoader.getInstance()
				.displayImage(imageUrls.get(position), views.get(position));
	}

	/**
	 * Moves the zoom viewer to the tapped page, then shows it only if there are images; with none
	 * it shows a toast and the detail layout stays visible.
	 */
	@Override
	public void onItemClick(int arg0) {
		zoomCarouse.setCurrentPage(arg0);
		if (views.size() > 0) {
			detail_l.setVisibility(View.GONE);
			img_detail_l.setVisibility(View.VISIBLE);
			isShow = true;
		} else {
			ToastUtil.showToast(HouseDetailActivity.this, "暂无图片介绍");
		}
	}

	/**
	 * The MapView must receive the activity's pause, resume and destroy calls so the map can stop
	 * and restart its rendering.
	 */
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	};

	protected void onResume() {
		mapView.onResume();
		super.onResume();
	};

	/**
	 * The finally block makes super.onDestroy run even if destroying the map throws.
	 */
	protected void onDestroy() {
		try {
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onDestroy();
		}
	}

	/**
	 * Reloads the detail every time the activity comes back from being stopped, for example after
	 * the login screen, so the bookmark and reservation state are fetched again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loading.show();
		httpLoadDetail();
	}

}
