// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.geocode.GeoCodeResult): the point found for an address, null when none.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
