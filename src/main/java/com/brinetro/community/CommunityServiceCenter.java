/*
 * Shows a community service center screen: an auto-scrolling advertisement banner above a map that
 * only displays one marked point. On creation, initUI binds the views and starts
 * loadAdvertisement. It then builds a MapView centered on the stored current coordinates, and
 * either marks those coordinates or geocodes a fixed address in the current city and marks the
 * result. The advertisement callback fills imageUrls and signals the handler, which builds the
 * banner adapter from that same list. onPause, onResume and onDestroy pass the activity lifecycle
 * on to the map view.
 */
package com.brinetro.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.brinetro.adapter.ImagePagerAdapter;
import com.brinetro.application.MyApplication;
import com.brinetro.bean.Advertusement;
import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;
import com.brinetro.util.Contacts;
import com.brinetro.view.CircleFlowIndicator;
import com.brinetro.view.Loading;
import com.brinetro.view.ViewFlow;
import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小区服务中心的详情
 * 
 */
public class CommunityServiceCenter extends Activity implements View.OnClickListener {
	Button back_btn;
	LinearLayout ll_map;

	Loading loading; //载入数据
	boolean isLoading = false;

	/**
	 * Parsed banner entries, rebuilt on each successful response in the same order as imageUrls.
	 */
	private List<Advertusement> adverts; //广告栏
	private CircleFlowIndicator indicator;
	private ViewFlow vf_advert;
	/**
	 * Full banner image addresses; the handler reads this list when it gets what 21, so it must be
	 * filled before that message is sent.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private MapView mapView;
	private BaiduMap bMap;
	private GeoCoder mkSearch;
	private String addrName_str = "";
	/**
	 * Fallback address, geocoded within Contacts.cityName when the stored coordinates are not both
	 * positive.
	 */
	private String address_str = "天河公园";
	
	// 该点的经纬度
	private String lat = "";
	private String lon = "";

	private String phone_str = "";

	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper; network results reach the views only through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Banner data is ready. The adapter is built from imageUrls and wired to the
			// indicator.
			case 21:
				loading.cancel();
				ImagePagerAdapter adapter_advert = new ImagePagerAdapter(
						CommunityServiceCenter.this, imageUrls);
				// Looping and the auto-flow timer are only turned on with two or more images, so a
				// single image stays still.
				if (imageUrls.size() > 1) {
					adapter_advert.setInfiniteLoop(true);
				} else {
					adapter_advert.setInfiniteLoop(false);
				}
				vf_advert.setAdapter(adapter_advert);
				vf_advert.setmSideBuffer(imageUrls.size());
				vf_advert.setFlowIndicator(indicator);
				vf_advert.setTimeSpan(4500);
				// Starts far from position 0 at a multiple of the image count; for example, 3
				// images give 3000.
				vf_advert.setSelection(imageUrls.size() * 1000);
				if (imageUrls.size() > 1) {
					vf_advert.startAutoFlowTimer();
				}
				break;
			// Closes the loading dialog and clears isLoading.
			case 1:
				loading.cancel();
				isLoading = false;
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community_service_center);
		initUI();
	}

	private void initUI() {
		back_btn = (Button) findViewById(R.id.back_btn);
		ll_map = (LinearLayout) findViewById(R.id.ll_map);
		back_btn.setOnClickListener(this);
		vf_advert = (ViewFlow) findViewById(R.id.vf_advert);
		indicator = (CircleFlowIndicator) findViewById(R.id.vpi_advert);
		loading = new Loading(this);
		loading.setCancelable(true);
		// The banner request starts before the map is built; its result arrives later through the
		// handler.
		loadAdvertisement();
		// String copies of the stored coordinates, used only for the positivity check and the
		// marker below.
		lat = Contacts.curLat + "";
		lon = Contacts.curLon + "";

		// The map opens at zoom 15 on the stored coordinates without scale or zoom controls, so it
		// is already centered before any marker exists.
		BaiduMapOptions option = new BaiduMapOptions()
				.scaleControlEnabled(false).zoomControlsEnabled(false)
				.mapStatus(new MapStatus.Builder()
						.target(new LatLng(Contacts.curLat, Contacts.curLon))
						.zoom(15).build());
		mapView = new MapView(this, option);

		RelativeLayout.LayoutParams params_map = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ll_map.addView(mapView, params_map);

		bMap = mapView.getMap();
		// 地图只做展示, 屏蔽触摸操作
		mapView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionevent) {
				return true;
			}
		});
		// The listener is attached before geocode is called further down, so the fallback result
		// always has a receiver.
		mkSearch = GeoCoder.newInstance();
		mkSearch
				.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult arg0) {
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult arg0) {
						// A null location leaves the map at its initial center with no marker.
						LatLng point = arg0.getLocation();
						if (point != null) {
							MapStatusUpdate status = MapStatusUpdateFactory
									.newLatLng(point);
							bMap.setMapStatus(status);
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.poi_from_server);
							OverlayOptions option = new MarkerOptions().position(
									point).icon(bitmap);
							bMap.addOverlay(option);
						}
					}
				});
		// Both values must parse to numbers above zero. For example, "23.1" and "113.3" put a
		// marker there directly, while "0.0" for either one falls back to geocoding address_str.
		if (!lat.equals("") && Double.parseDouble(lat) > 0
				&& !lon.equals("") && Double.parseDouble(lon) > 0) {
			LatLng point = new LatLng(Double.parseDouble(lat),
					Double.parseDouble(lon));
			MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
			bMap.setMapStatus(status);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.poi_from_server);
			OverlayOptions option1 = new MarkerOptions().position(point)
					.icon(bitmap);
			bMap.addOverlay(option1);
		} else {
			mkSearch.geocode(new GeoCodeOption().address(address_str)
					.city(Contacts.cityName));
		}
	}

	// 加载广告栏位
	private void loadAdvertisement() {
		// Cancelled by the handler's what 21 branch.
		loading.show();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cityId", Contacts.cityId);
		// Fixed page code sent with the city id to select this screen's advertisements.
		mHashMap.put("adPage", "07");
		AsyncRunner.getInstance().request(Contacts.ADVERT, "POST",
				mHashMap.entrySet(), new AsyncListener() {

					@Override
					public void onException(Object value) {
						sendToHandler(0, "");
					}

					@Override
					public void onComplete(String values) {
						try {
							MyApplication.getInstance().logout(values);
							JSONObject jsonObject = new JSONObject(values);
							MyApplication.getInstance().logout(
									jsonObject.toString());
							// Only a code of "1" is parsed; any other code sends what 0.
							if (jsonObject.getString("code").equals("1")) {
								// Both lists are reset first, so a repeated response does not
								// duplicate images.
								imageUrls.clear();
								adverts = new ArrayList<Advertusement>();
								JSONArray topAdArray = jsonObject
										.getJSONArray("topAd");
								for (int i = 0; i < topAdArray.length(); i++) {
									Advertusement advertusement = new Advertusement();
									advertusement
											.setName(topAdArray
													.getJSONObject(i)
													.getString(
															"advertisementName"));
									advertusement.setPicUrl(topAdArray
											.getJSONObject(i).getString(
													"pictureUrl"));
									advertusement.setAdType(topAdArray
											.getJSONObject(i).getString(
													"adType"));
									// For ad types "03" and "05" the entry's url field holds
									// advertisementId instead of url.
									if (topAdArray.getJSONObject(i)
											.getString("adType")
											.equals("03")
											|| topAdArray.getJSONObject(i)
													.getString("adType")
													.equals("05")) {
										advertusement.setUrl(topAdArray
												.getJSONObject(i).getString(
														"advertisementId"));
									} else {
										advertusement.setUrl(topAdArray
												.getJSONObject(i).getString(
														"url"));
									}

									// Template ids are optional keys and are copied only when
									// present.
									if (topAdArray.getJSONObject(i).has(
											"shopTemplateId")) {
										advertusement.setShopTemplateId(topAdArray.getJSONObject(i).getString("shopTemplateId"));
									}

									if (topAdArray.getJSONObject(i).has(
											"merchandiseTemplateId")) {
										advertusement
												.setMerchandiseTemplateId(topAdArray
														.getJSONObject(i)
														.getString(
																"merchandiseTemplateId"));
									}

									adverts.add(advertusement);
									// Each image address is Contacts.FILE_ADDRESS followed by the
									// entry's pictureUrl.
									imageUrls
											.add(Contacts.FILE_ADDRESS
													+ topAdArray.getJSONObject(
															i).getString(
															"pictureUrl"));
								}
								sendToHandler(21, "");

							} else {
								sendToHandler(0, "");
							}
						} catch (Exception e) {
							// getString throws when a required key is missing, so one incomplete
							// entry ends parsing and sends what 0 instead of 21.
							e.printStackTrace();
							sendToHandler(0, "");
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts what with the text as obj to the main-looper handler.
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
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// finally makes super.onDestroy run even if the map teardown throws, which Android
		// requires of every activity.
		try {
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onDestroy();
		}
	}

}
