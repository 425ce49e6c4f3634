// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BaiduMapOptions): the settings a MapView is built with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	boolean scaleControlEnabled = true;
	boolean zoomControlsEnabled = true;
	MapStatus mapStatus;

	public BaiduMapOptions scaleControlEnabled(boolean enabled) {
		scaleControlEnabled = enabled;
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}
}
