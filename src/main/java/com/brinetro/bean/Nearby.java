/*
 * Describes one shop for a nearby listing: name, distance, address, coordinates, hours, rating,
 * collect flag, and several type and status fields, mostly as strings. It is Serializable so an
 * entry can travel through Java serialization. All accessors store and return values unchanged
 * except the rating, which is stored as text and read back as a float.
 */
package com.brinetro.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class Nearby implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shop_name;
	private String distance;
	private String delivery_amout;
	private String shop_id;
	private String shop_img;
	private String send_out;
	private String range;
	private String shop_address;
	/**
	 * Latitude and longitude are kept as strings, so any code that computes with them must parse
	 * them first.
	 */
	private String lat;
	private String lon;
	private String spe_Id;
	private String isCollect;
	/**
	 * Written by setRatingbarNums and read only through getRatingNums; there is no getter for the
	 * raw text.
	 */
	private String rating; // 商家评分
	private String businessHours;
	private String introduce;
	private String shop_type_name;
	private int id;
	/**
	 * Defaults for a new entry: dispatch status 1, shop type "00", template id "00", and id 0.
	 */
	private int dispatchStatus = 1;
	private String is_inbusiness;
	private String shop_type = "00";
	private String shop_templateid = "00";

	/**
	 * Writes is_inbusiness, which getIsInBusiness returns. There is no default, so the value is
	 * null until set.
	 */
	public void setIsInBusiness(String IsInBusiness) {
		this.is_inbusiness = IsInBusiness;
	}

	public String getIsInBusiness() {
		return is_inbusiness;
	}

	public void setShop_Name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getShop_Name() {
		return this.shop_name;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return this.distance;
	}

	public void setDelivery_Amout(String delivery_amout) {
		this.delivery_amout = delivery_amout;
	}

	public String getDelivery_Amout() {
		return this.delivery_amout;
	}

	public void setShop_Id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_Id() {
		return this.shop_id;
	}

	public void setShop_Img(String shop_img) {
		this.shop_img = shop_img;
	}

	public String getShop_Img() {
		return this.shop_img;
	}

	public void setSend_Out(String send_out) {
		this.send_out = send_out;
	}

	public String getSend_Out() {
		return this.send_out;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getRange() {
		return this.range;
	}

	public void setShop_Address(String shop_address) {
		this.shop_address = shop_address;
	}

	public String getShop_Address() {
		return this.shop_address;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLat() {
		return this.lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLon() {
		return this.lon;
	}

	public void setSpe_Id(String spe_Id) {
		this.spe_Id = spe_Id;
	}

	public String getSpe_Id() {
		return this.spe_Id;
	}

	public void setRatingbarNums(String nums) {
		this.rating = nums;
	}

	public float getRatingNums() {
		// TextUtils.isEmpty treats both null and "" as empty, which gives 0. Otherwise the text is
		// parsed: "4.5" yields 4.5f, while a non-numeric text such as "n/a" makes Float.parseFloat
		// throw NumberFormatException.
		return !TextUtils.isEmpty(rating) ? Float.parseFloat(rating) : 0;
	}

	public String getShop_type() {
		return shop_type;
	}

	public void setShop_type(String shop_type) {
		this.shop_type = shop_type;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getShop_type_name() {
		return shop_type_name;
	}

	public void setShop_type_name(String shop_type_name) {
		this.shop_type_name = shop_type_name;
	}


	public String getShop_templateid() {
		return shop_templateid;
	}

	public void setShop_templateid(String shop_templateid) {
		this.shop_templateid = shop_templateid;
	}


	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public int getDispatchStatus() {
		return dispatchStatus;
	}

	public void setDispatchStatus(int dispatchStatus) {
		this.dispatchStatus = dispatchStatus;
	}
}
