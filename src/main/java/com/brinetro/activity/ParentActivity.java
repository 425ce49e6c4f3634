/*
 * Base activity that owns a Baidu LocationClient for its subclasses. onCreate creates the client
 * and registers MyLocationListener; subclasses then call startLocation or reLocate and may set a
 * LocationListener. The first fix after each start is written into static Contacts fields,
 * resolved to a city id through SQLHandle, and passed to the registered listener.
 * is_locate_finished then blocks later fixes until reLocate clears it.
 */
package com.brinetro.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brinetro.application.MyApplication;
import com.brinetro.db.SQLHandle;
import com.brinetro.util.Contacts;

public class ParentActivity extends FragmentActivity {

	private LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Optional callback from a subclass; when it is null the fix is still stored in Contacts.
	 */
	private LocationListener l_locate;
	/**
	 * Shared by reLocate and the location callback: false means the next fix is taken, true means
	 * fixes are ignored.
	 */
	private Boolean is_locate_finished =false;

	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
	}
	
	public void setLocationListener(LocationListener listener){
		l_locate = listener;
	}
	
	/**
	 * Clears the flag before restarting so that the next fix is accepted again.
	 */
	public void reLocate(){
		is_locate_finished =false;
		mLocationClient.stop();
		startLocation();
	}

	public void startLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// A 1000 ms scan span keeps fixes arriving every second, which is why the flag is needed
		// to take only one.
		option.setScanSpan(1000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setLocationNotify(true);
		option.setIsNeedAddress(true);
		option.setIgnoreKillProcess(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		if (mLocationClient != null)
			mLocationClient.requestLocation();
		mLocationClient.start();
	}

	/**
	 * Stops the client so it no longer delivers fixes to a destroyed activity.
	 */
	protected void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null == location) {
				MyApplication.getInstance().logout("finish--lat:null");
				return;
			}
			// only the first fix after a (re)locate is taken
			if (is_locate_finished) {
				return;
			}
			// Both the cur* values and the plain lat, lon, address and street values are set to
			// the new fix.
			Contacts.curLat = location.getLatitude();
			Contacts.curLon = location.getLongitude();
			Contacts.lat = location.getLatitude();
			Contacts.lon = location.getLongitude();
			Contacts.curAddress = location.getAddrStr();
			Contacts.address = location.getAddrStr();
			Contacts.curStreet = location.getStreet()+location.getStreetNumber();
			Contacts.street = Contacts.curStreet;
			Contacts.currentCityName = location.getCity();
			SQLHandle sqlHandle = new SQLHandle(ParentActivity.this);
			sqlHandle.open();
			// The city name from the fix is looked up in the local database to get the id stored
			// in Contacts.currentCityId.
			Contacts.currentCityId = sqlHandle.queryCityIdForCity(location.getCity());
			if(l_locate!=null){
				l_locate.onLocation(location);
			}
			// Set only after Contacts and the listener are updated, so every fix until this point
			// is handled in full.
			is_locate_finished =true;
			MyApplication.getInstance().logout("finish--lat:"+ Contacts.lat + "lon:" + Contacts.lon);
			MyApplication.getInstance().logout(
					"finish--lat:" + location.getStreet() + location.getStreetNumber() + location.getDistrict() + location.getFloor());
		}
	}

	public interface LocationListener {
		public void onLocation(BDLocation location);
	}

}
