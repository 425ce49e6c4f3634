package com.brinetro.bean;

/**
 * Area record. The id, name and city fields are public, so they can be set without the accessors.
 */
public class Areadata {
	public String area_id;
	public String area_name;
	public String city_id;
	public String getareaId() {
		return area_id;
	}
	public void setareaId(String id) {
		this.area_id = id;
	}
	public String getareaName() {
		return area_name;
	}
	public void setareaName(String name) {
		this.area_name = name;
	}
	public String getOrderCityId() {
		return city_id;
	}
	public void setOrderCityId(String provid) {
		this.city_id = provid;
	}
}
