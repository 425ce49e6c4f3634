// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener): receives PoiSearch results.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
