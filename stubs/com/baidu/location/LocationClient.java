// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClient), the device's positioning.
// It hands its listeners a fix read from system properties (location.lat, location.lon, location.city,
// location.district, location.street, location.streetNumber, location.addr), by default a point in
// Guangzhou. Like the real client, fixes arrive later on the main thread: one after start(), one per
// requestLocation() while started; stop() drops fixes not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// Only the address setting is used; the real client also repeats fixes every scanSpan ms.
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		deliverFix();
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** 0 when the request is taken, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliverFix();
		return 0;
	}

	private void deliverFix() {
		final BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(System.getProperty("location.lat", "23.1436"));
		location.longitude = Double.parseDouble(System.getProperty("location.lon", "113.3356"));
		if (option.needAddress()) {
			location.city = System.getProperty("location.city", "广州市");
			location.district = System.getProperty("location.district", "天河区");
			location.street = System.getProperty("location.street", "天河路");
			location.streetNumber = System.getProperty("location.streetNumber", "208号");
			location.addrStr = System.getProperty("location.addr", "广东省广州市天河区天河路208号");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
