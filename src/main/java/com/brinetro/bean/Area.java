/*
 * Holds one area: its own id, its display name and the id of the city it belongs to. The fields
 * are public, and the getters and setters read and write them directly.
 */
package com.brinetro.bean;

public class Area {
	public String area_id;
	public String area_name;
	public String city_id;
	public Area() {
	}
	public Area(String areaId, String name, String cityId) {
		this.area_id = areaId;
		this.area_name = name;
		this.city_id = cityId;
	}
	public String getAreaId() {
		return area_id;
	}
	public void setAreaId(String id) {
		this.area_id = id;
	}
	public String getName() {
		return area_name;
	}
	public void setName(String name) {
		this.area_name = name;
	}
	public String getCityId() {
		return city_id;
	}
	public void setCityId(String provid) {
		this.city_id = provid;
	}
}
