/*
 * Shows a Baidu map with either one marker for a given place or one marker per shop from a JSON
 * list. The centre comes from the lat and lon extras. It falls back to the stored current location
 * when they are missing or not numbers. The map view is built in code with that centre and zoom
 * 15, then added to ll_map. Its lifecycle is forwarded from onPause, onResume and onDestroy.
 */
package com.brinetro.activity.other;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.brinetro.application.MyApplication;
import com.brinetro.util.Contacts;
import com.dravanix.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图页: isSingle="true" 时在 lat/lon 处标出一个地点 (title, address);
 * 否则 map 是商家列表的 JSON 数组, 每个有坐标的商家标一个点, 地图以 lat/lon 为中心
 */
public class NearbyMapActivity extends Activity implements View.OnClickListener {

	private Button back_btn;
	private TextView title, tv_title, tv_address;
	private LinearLayout ll_map, ll_info;
	private MapView mapView;
	private BaiduMap bMap;
	private BitmapDescriptor bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_nearby_map);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		ll_map = (LinearLayout) findViewById(R.id.ll_map);

		// center is null when either extra is missing or not a number.
		LatLng center = toLatLng(getIntent().getStringExtra("lat"), getIntent().getStringExtra("lon"));
		BaiduMapOptions option = new BaiduMapOptions().scaleControlEnabled(false)
				.zoomControlsEnabled(true).mapStatus(new MapStatus.Builder()
						.target(center != null ? center : new LatLng(Contacts.curLat, Contacts.curLon)).zoom(15).build());
		mapView = new MapView(this, option);
		ll_map.addView(mapView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		bMap = mapView.getMap();
		// All markers share this one icon descriptor.
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.poi_from_server);

		if ("true".equals(getIntent().getStringExtra("isSingle"))) {
			title.setText("位置");
			tv_title.setText(getIntent().getStringExtra("title"));
			tv_address.setText(getIntent().getStringExtra("address"));
			ll_info.setVisibility(View.VISIBLE);
			// In single mode with no valid centre, no marker is added, but the title and address
			// are still shown.
			addMarker(center);
		} else {
			title.setText("附近商家");
			ll_info.setVisibility(View.GONE);
			addShops(getIntent().getStringExtra("map"));
		}
		// This runs only with a valid centre, so the fallback location set in the options stays
		// otherwise.
		if (center != null) {
			bMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
		}
	}

	/** 商家列表里带 latitude/longitude 的商家各标一个点 */
	private void addShops(String map) {
		if (TextUtils.isEmpty(map)) {
			return;
		}
		try {
			JSONArray shops = new JSONArray(map);
			for (int i = 0; i < shops.length(); i++) {
				JSONObject shop = shops.getJSONObject(i);
				// optString gives an empty string for a missing key, which fails to parse. Shops
				// without coordinates are therefore skipped without stopping the loop.
				addMarker(toLatLng(shop.optString("latitude"), shop.optString("longitude")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addMarker(LatLng point) {
		if (point != null) {
			bMap.addOverlay(new MarkerOptions().position(point).icon(bitmap));
		}
	}

	private LatLng toLatLng(String lat, String lon) {
		try {
			// parseDouble throws on null or bad text, and both cases become null.
			return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		// MapView needs these lifecycle calls forwarded from the activity.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
