// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.poi.PoiDetailResult): the details of one place
// (only named by the listener interface; no caller asks for details).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
