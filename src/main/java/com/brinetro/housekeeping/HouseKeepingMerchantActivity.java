/*
 * Shows one housekeeping service product with its shop. On create it builds a read-only map
 * centred on the stored device location and requests the product details. The product callback
 * stores the parsed fields and posts GET_PRODUCT to the handler. The handler fills the views,
 * image carousel and map marker, then requests the shop data using the shopId from that response.
 * Network callbacks write fields and pass a code through sendToHandler, and the main-thread
 * handler reads those fields. Follow and unfollow go through separate requests whose handler cases
 * change isAttention, and onRestart repeats the whole load.
 */
package com.brinetro.housekeeping;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.dravanix.activity.R;
import com.brinetro.activity.my.LoginActivity;
import com.brinetro.activity.other.NearbyMapActivity;
import com.brinetro.activity.other.WebActivity;
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.bean.Nearby;
import com.brinetro.community.CommunityServiceCenterDetailActivity;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.util.MD5Util;
import com.brinetro.util.StringUtil;
import com.brinetro.util.ToastUtil;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.Loading;
import com.brinetro.view.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseKeepingMerchantActivity extends Activity implements
		View.OnClickListener {
	private Button back_btn;
	private TextView name, service_class, distance, service_detail,
			tv_rating_num, address,tv_service_center_title;
	private MapView mapView;
	private LinearLayout ll_map, ll_call, ll_yuyue, ll_ratingbar,
			ll_community_service,ll_detail;
	private ViewFlow vf_advert;
	private CircleFlowIndicator indicator;
	private RatingBar service_center_ratingbar;
	private TextView tv_price;
	/**
	 * Carousel image URLs from the latest product response, written by the network callback and
	 * read by the GET_PRODUCT handler case.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private Loading loading;
	private BaiduMap bMap;
	private GeoCoder mkSearch;
	private boolean isShow = false;
	/**
	 * True when the current user follows this item; set from the response's isCollect and by
	 * handler cases 2 and 3, and read by the collect button to pick follow or unfollow.
	 */
	boolean isAttention = false;
	private ImageView iv_collect, img_service_center;
	private Intent intent;
	/**
	 * lat and lon start as the device location and are replaced by the product's coordinates;
	 * phone_str is filled only by the shop response, so the call button has no number until then.
	 */
	private String addrName_str = "", address_str = "", lat = "", lon = "",
			phone_str = "", merchandiseTypeName = "";
	String viewFlagType = "normal";
	private String productId = "";
	private Nearby item;
	private Bundle bundle;
	private String shopName = "";
	private String picDefault = "";
	private String price;
	private String str_name, str_intro, str_range,
			shopId, str_detail;
	private String unitName;
	private Boolean isHealth = false;
	private Context context;
	private List<Advertusement> adverts;
	private String service_center_logo;
	private String service_center_rating;
	private String service_center_addr;


	/**
	 * Handler code for a parsed product, kept apart from the 0–3 codes used by the other requests.
	 */
	private static final int GET_PRODUCT = 21;
	private static final int GET_PRODUCT_FAILD = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_house_keeping_merchant);
		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		context = this;
		loading = new Loading(this);
		// Cancelable, so the user can dismiss the dialog while requests are still pending.
		loading.setCancelable(true);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		ll_map = (LinearLayout) findViewById(R.id.ll_map);

		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_call.setOnClickListener(this);

		ll_yuyue = (LinearLayout) findViewById(R.id.ll_yuyue);
		ll_yuyue.setOnClickListener(this);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_collect.setOnClickListener(this);

		img_service_center = (ImageView) findViewById(R.id.img_service_center);
		ll_community_service = (LinearLayout) findViewById(R.id.ll_community_service);
		ll_community_service.setOnClickListener(this);
		ll_ratingbar = (LinearLayout) findViewById(R.id.ll_ratingbar);

		name = (TextView) findViewById(R.id.tv_name);
		service_class = (TextView) findViewById(R.id.tv_service_class);
		distance = (TextView) findViewById(R.id.tv_distance);
		service_detail = (TextView) findViewById(R.id.tv_service_detail);
		address = (TextView) findViewById(R.id.tv_address);
		address.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_rating_num = (TextView) findViewById(R.id.tv_rating_num);

		tv_service_center_address = (TextView) findViewById(R.id.tv_service_center_address);
		tv_service_center_title = (TextView) findViewById(R.id.tv_service_center_title);

		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		ll_detail.setOnClickListener(this);
		service_center_ratingbar = (RatingBar) findViewById(R.id.service_center_ratingbar);

		vf_advert = (ViewFlow) findViewById(R.id.vf_advert);
		indicator = (CircleFlowIndicator) findViewById(R.id.indicator);
		initUIData();

	}

	private void initUIData() {
		// Product id from the launching intent; sent as merchandiseId, as itemId for follow and
		// unfollow, and passed on to booking.
		productId = getIntent().getStringExtra("productId");
		// String copies of the device location; they only hold until the product response replaces
		// them.
		lat = Contacts.lat + "";
		lon = Contacts.lon + "";
		// Scale and zoom controls are off and the camera starts at zoom 15 on the device location;
		// the product marker later recentres it.
		BaiduMapOptions options = new BaiduMapOptions().scaleControlEnabled(
				false).zoomControlsEnabled(false).mapStatus(
				new MapStatus.Builder()
						.target(new LatLng(Contacts.lat, Contacts.lon))
						.zoom(15.0f).build());
		mapView = new MapView(this, options);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ll_map.addView(mapView, params);
		bMap = mapView.getMap();
		// 屏蔽地图的触摸手势
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// Used only when the product response lacks positive coordinates; it resolves address_str
		// and marks the result.
		mkSearch = GeoCoder.newInstance();
		mkSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

				LatLng ll = result.getLocation();
				// The location is null when the address could not be resolved, and then nothing is
				// drawn.
				if (ll != null) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					bMap.setMapStatus(u);
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.poi_from_server);
					OverlayOptions option = new MarkerOptions().position(ll)
							.icon(bitmap);
					bMap.addOverlay(option);
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

			}
		});
		// The dialog stays up through both the product request and the shop request, until handler
		// case 0 or 1 cancels it.
		loading.show();
		httpLoadProduData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.ll_call:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			if (!TextUtils.isEmpty(phone_str)) {
				Uri uri = Uri.parse("tel:" + phone_str);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(uri);
				startActivity(intent);
			} else {
				ToastUtil.showToast(this, "暂无号码");

			}
			break;
		case R.id.ll_community_service:
			// shopId is null until the product response arrives, so an early tap passes a null
			// extra.
			intent = new Intent(context, CommunityServiceCenterDetailActivity.class);
			intent.putExtra("shopId",shopId);
			startActivity(intent);
			break;
		case R.id.tv_address:
			// lat always starts as the device location text, so this toast only appears when the
			// product response supplied an empty latitude.
			if (TextUtils.isEmpty(lat)) {
				ToastUtil.showToast(this, "无法获取位置信息");
				return;
			}
			intent = new Intent(this, NearbyMapActivity.class);
			// Opens a single-point map from the string coordinates, with a blank title and
			// address.
			intent.putExtra("map", "1");
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			intent.putExtra("title", "");
			intent.putExtra("address", "");
			intent.putExtra("isSingle", "true");
			startActivity(intent);
			break;
		case R.id.ll_yuyue:
			// Booking needs a stored loginSign; without one the user goes to login instead.
			if (StringUtil.isEmpty(MyApplication.getInstance()
					.getSharedPreferences().getString("loginSign"))) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);

			} else {

				intent = new Intent(this, HouseKeepingYuyueActivity.class);
				// All of these values come from the product response, so they are unset if the
				// user taps before it loads.
				intent.putExtra("shopName", shopName);
				intent.putExtra("merchandiseName", str_name);
				intent.putExtra("picDefault", picDefault);
				intent.putExtra("shopId", shopId);
				intent.putExtra("merchandiseId", productId);
				intent.putExtra("price", price);
				startActivity(intent);
			}

			break;
		case R.id.iv_collect:
			if (TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("loginSign"))){
				intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else {
				// The icon and isAttention change only when the server confirms, through handler
				// case 2 or 3.
				if (isAttention){
					loading.show();
					quitAttention();
				}else {
					loading.show();
					attentionShop();
				}
			}

			break;
		case R.id.ll_detail:
			intent = new Intent(this,WebActivity.class);
			// str_detail is Contacts.IP1 joined with the response's detailURL, passed as the page
			// address under the "result" key.
			intent.putExtra("result",str_detail);
			intent.putExtra("title",str_name);
			startActivity(intent);
			break;
		}

	}

	/**
	 * POSTs the merchandise id with a sign built from it, and stores the parsed product fields for
	 * the GET_PRODUCT handler case.
	 */
	private void httpLoadProduData() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();

		mHashMap.put("merchandiseId", productId);
		mHashMap.put("sign", MD5Util.createSign(productId));
		// A missing userId is sent as an empty string instead of being dropped from the map.
		if (MyApplication.getInstance().getSharedPreferences().getString("userId") == null) {
			mHashMap.put("userId", "");
		} else {
			mHashMap.put("userId", MyApplication.getInstance()
					.getSharedPreferences().getString("userId"));
		}

		AsyncRunner.getInstance().request(Contacts.GOODS_DETAIL, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						// Code 0 only closes the dialog; the handler does not show this text.
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout("httpLoadProduData----"+values);
							JSONObject jsonObject = new JSONObject(values);
							// Only code "1" counts as success; any other code sends the server's
							// message to case 0, which ignores it.
							if (jsonObject.getString("code").equals("1")) {
								if (jsonObject.has("isCollect")){
									String isCollect = jsonObject.getString("isCollect");
									// Only "1" sets the flag; other values leave it as it was
									// before this load.
									if ("1".equals(isCollect)){
										isAttention = true;

									}

								}
								// Product fields sit in a nested "details" object, which is parsed
								// separately from the top-level response.
								JSONObject jsonObject2 = new JSONObject(
										jsonObject.getString("details"));
								address_str = jsonObject2.getString("address");
								lat = jsonObject2.getString("latitude");
								lon = jsonObject2.getString("longitude");

								str_intro = jsonObject2.getString("brief");
								str_detail = Contacts.IP1 + jsonObject2.getString("detailURL");
								str_name = jsonObject2
										.getString("merchandiseName");
								shopName = jsonObject2.getString("shopName");
								str_range = jsonObject2.getString("range");
								shopId = jsonObject2.getString("shopId");
								// Example: a picDefault of "/a.jpg" becomes FILE_ADDRESS +
								// "/200/a.jpg".
								picDefault = Contacts.FILE_ADDRESS + "/200"
										+ jsonObject2.getString("picDefault");
								price = jsonObject2.getString("price");
								unitName = jsonObject2.getString("unitName");
								merchandiseTypeName = jsonObject2
										.getString("merchandiseTypeName");

											// The image list is read from the top-level response,
											// not from "details".
											JSONArray jsonArray = jsonObject
													.getJSONArray("images");
											// Cleared before refilling so that the reload from
											// onRestart does not duplicate images.
											imageUrls.clear();
											for (int i = 0; i < jsonArray
													.length(); i++) {
												String imgurl = Contacts.FILE_ADDRESS
														+ jsonArray
																.getJSONObject(
																		i)
																.getString(
																		"imgUrl");
												imageUrls.add(imgurl);
											}
								
								// GET_PRODUCT both shows the product and starts the shop request,
								// so the two requests run in sequence.
								sendToHandler(GET_PRODUCT, "成功");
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
	/**
	 * Depends on shopId from the product response, so it is called only from the GET_PRODUCT
	 * handler case; the sign is built from userId and shopId.
	 */
	private void httpLoadShopData() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();

		mHashMap.put("shopId", shopId);
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("userId"), shopId));

		AsyncRunner.getInstance().request(Contacts.SHOP_INFO_BY_ID, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								2000,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {

						try {
							MyApplication.getInstance().logout(
									"httpLoadShopData----" + values);

							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {

								JSONObject jsonShop = jsonObject
										.getJSONObject("erpShop");
								service_center_logo = Contacts.FILE_ADDRESS
										+ "/200"
										+ jsonShop
												.getString("logoUrl");
								// Phone, score and address are read only when the shop has an
								// erpShopImages key; otherwise they keep their earlier values.
								if (jsonShop.has("erpShopImages")) {
									jsonShop.getJSONArray("erpShopImages");
									phone_str = jsonShop
											.getString("phone");
									service_center_rating = jsonShop
											.getString("score");
									service_center_addr = jsonShop
											.getString("address");


								}
								// Code 1 makes the handler fill the shop card from the fields
								// stored above.
								sendToHandler(1, jsonObject
										.getString("message"));
							} else {
								sendToHandler(0, jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}
					}
				});
	}
	private TextView tv_service_center_address;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * update views for the network callbacks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Failure for every request: it closes the dialog and leaves the views unchanged.
			case 0:
				loading.cancel();
				break;

			case 1:
				loading.cancel();
				tv_service_center_address.setText(service_center_addr);
				tv_service_center_title.setText(shopName);
				// Ratings that are empty or at most 0.1 hide the bar; for example "4.5" shows
				// "4.5分" with 4.5 stars, while "0" hides it.
				if (TextUtils.isEmpty(service_center_rating)
						|| Float.parseFloat(service_center_rating) <= 0.1) {
					ll_ratingbar.setVisibility(View.INVISIBLE);
				} else {
					tv_rating_num.setText(service_center_rating + "分");
					service_center_ratingbar.setRating(Float
							.parseFloat(service_center_rating));
				}
				ImageLoader.getInstance().displayImage(service_center_logo,
						img_service_center);
				break;
			// msg.obj carries the success text from attentionShop.
			case 2:
				loading.cancel();
				Toast.makeText(HouseKeepingMerchantActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				iv_collect.setImageResource(R.drawable.notice_collect);
				isAttention = true;
				break;
			case 3:
				loading.cancel();
				// This case shows a fixed text and ignores msg.obj.
				isAttention = false;
				iv_collect.setImageResource(R.drawable.notice_quit_collect);
				Toast.makeText(HouseKeepingMerchantActivity.this, "取消关注",
						Toast.LENGTH_SHORT).show();
				break;

			case GET_PRODUCT:

				// Only the followed state changes the icon; otherwise the layout's default
				// remains.
				if (isAttention){
					iv_collect.setImageResource(R.drawable.notice_collect);
				}
				ImagePagerAdapter adapter_advert = new ImagePagerAdapter(
						HouseKeepingMerchantActivity.this, imageUrls);

				// Looping and auto-advance apply only with more than one image, so a single image
				// stays still.
				if (imageUrls.size() > 1) {
					adapter_advert.setInfiniteLoop(true);
				} else {
					adapter_advert.setInfiniteLoop(false);
				}
				vf_advert.setAdapter(adapter_advert);
				vf_advert.setmSideBuffer(imageUrls.size());
				vf_advert.setFlowIndicator(indicator);
				vf_advert.setTimeSpan(4500);
				// The start position is a multiple of the image count, far into the range; for
				// example 3 images start at 3000.
				vf_advert.setSelection(imageUrls.size() * 1000);
				if (imageUrls.size() > 1) {
					vf_advert.startAutoFlowTimer();
				}
				// Response coordinates are used only if both are non-empty and positive; for
				// example a latitude of "0" falls back to geocoding address_str within
				// Contacts.cityName. The empty checks run first so that parseDouble never sees "".
				if (!lat.equals("") && Double.parseDouble(lat) > 0
						&& !lon.equals("") && Double.parseDouble(lon) > 0) {
					LatLng ll = new LatLng(Double.parseDouble(lat),
							Double.parseDouble(lon));
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					bMap.setMapStatus(u);
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.poi_from_server);
					OverlayOptions option = new MarkerOptions().position(ll)
							.icon(bitmap);
					bMap.addOverlay(option);
				} else {
					mkSearch.geocode(new GeoCodeOption().address(address_str)
							.city(Contacts.cityName));
				}
				name.setText(str_name);
				service_detail.setText(str_intro);
				// Example: a range of "350" shows "350米", and a price of "50" with unit "次" shows
				// "￥50/次".
				distance.setText(str_range + "米");
				address.setText(address_str);
				tv_price.setText("￥" + price + "/" + unitName);
				service_class.setText(merchandiseTypeName);
				// Runs only after the product fields are set, because the shop request needs
				// shopId.
				httpLoadShopData();

				break;
			}
		}

	};

	/**
	 * 关注商户
	 */
	private void attentionShop() {
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		// Follows the product itself (itemId is productId) with type "2"; the sign is built from
		// loginSign and userId.
		mHashMap.put("type","2");
		mHashMap.put("itemId",productId);
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"), MyApplication
				.getInstance().getSharedPreferences().getString("userId")));
		AsyncRunner.getInstance().request(Contacts.COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {

						try {
							MyApplication.getInstance().logout(values);

							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {

								// Code 2 shows this text, switches to the followed icon and sets
								// isAttention.
								sendToHandler(2, "关注成功");
							} else {
								sendToHandler(0, jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}

					}

				});

	}

	/**
	 * 取消关注
	 */
	private void quitAttention() {

		// Sends the same fields and sign as attentionShop, but to the cancel endpoint.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("userId", MyApplication.getInstance()
				.getSharedPreferences().getString("userId"));
		mHashMap.put("loginSign", MyApplication.getInstance()
				.getSharedPreferences().getString("loginSign"));
		mHashMap.put("type","2");
		mHashMap.put("itemId",productId);
		mHashMap.put("sign", MD5Util.createSign(MyApplication.getInstance()
						.getSharedPreferences().getString("loginSign"),
				MyApplication.getInstance().getSharedPreferences()
						.getString("userId")));
		AsyncRunner.getInstance().request(Contacts.CANCEL_COLLECT, "POST",
				mHashMap.entrySet(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(
								0,
								"请求失败,可能有以下的原因:\n 1.请求的服务器异常. \n 2.你的网络异常,请检查你的网络.");
					}

					@Override
					public void onComplete(String values) {

						try {
							MyApplication.getInstance().logout(values);

							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("code").equals("1")) {
								// Code 3 clears isAttention and shows its own fixed toast, so this
								// text is not displayed.
								sendToHandler(3, "数据获取成功！");
							} else {
								sendToHandler(0, jsonObject
										.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "数据解析异常!");
						}

					}

				});
	}
	
	/**
	 * Callable from any thread; it wraps the code and text in a pooled Message so they are handled
	 * on the handler's main thread.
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
		// Forwards the activity lifecycle to the map view so that it pauses and resumes with the
		// screen.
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
			// Wrapped so that super.onDestroy still runs if the map teardown throws.
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onDestroy();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen, for example after login or booking, reloads the product and
		// then the shop, which refreshes the follow state from isCollect.
		loading.show();
		httpLoadProduData();
	}
}
