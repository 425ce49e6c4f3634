// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.poi.PoiSearch), the place search server:
// it finds the city's places of PlaceList whose name or address holds the keyword, cuts out the asked
// page (pages count from 0) and hands the result to the listener later on the main thread, as the real
// search does.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		String keyword = option.keyword;
		if (keyword != null && keyword.length() > 0) {
			for (PoiInfo p : PlaceList.inCity(option.city)) {
				if (p.name.contains(keyword) || p.address.contains(keyword)) {
					found.add(p);
				}
			}
		}
		int from = option.pageNum * option.pageCapacity;
		final PoiResult result = new PoiResult();
		if (from < found.size()) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.pois = found.subList(from, Math.min(found.size(), from + option.pageCapacity));
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
