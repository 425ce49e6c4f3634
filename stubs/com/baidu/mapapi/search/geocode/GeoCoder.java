// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.geocode.GeoCoder), the address lookup
// server: it looks the address up in the city's places of PlaceList (first place whose name or address
// the address contains, or which contains the address) and hands the result to the listener later on
// the main thread, as the real search does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		String address = option.address;
		if (address != null && address.length() > 0) {
			for (PoiInfo p : PlaceList.inCity(option.city)) {
				if (address.contains(p.name) || address.contains(p.address)
						|| p.name.contains(address) || p.address.contains(address)) {
					result.error = SearchResult.ERRORNO.NO_ERROR;
					result.location = p.location;
					break;
				}
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
