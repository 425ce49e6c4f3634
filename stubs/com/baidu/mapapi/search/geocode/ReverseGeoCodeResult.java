// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult): the address found for a point
// (only named by the listener interface; no caller asks for a reverse lookup).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
