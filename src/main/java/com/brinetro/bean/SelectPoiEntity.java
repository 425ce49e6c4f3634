/*
 * Holds a place name with latitude and longitude as doubles. Both coordinates default to 0.0 until
 * set.
 */
package com.brinetro.bean;

/**
 * 地点搜索结果：名称与经纬度。
 */
public class SelectPoiEntity {

	private String name;
	private double lat;
	private double lon;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLat() {
		return lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLon() {
		return lon;
	}
}
