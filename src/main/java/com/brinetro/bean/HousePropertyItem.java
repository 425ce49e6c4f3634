/*
 * Plain holder for one property listing. It stores the image URL, the house name, detail, price
 * and price unit, the advor name, sex, title and phone, a live name and detail, distance,
 * distrint, product ID, defineId, ctype and a list of ExpandListEntity items. The accessors store
 * and return values without conversion or checks.
 */
package com.brinetro.bean;

import java.util.List;

public class HousePropertyItem {

	private String img_url;
	
	private String house_name;
	private String house_detail_tv;
	private String house_price_tv;
	private String price_unit ;
	private String advor_name;
	private String sex_tv;
	private String advor_title_tv;
	/**
	 * These three start as empty strings, so their getters return "" when unset, while the
	 * undefaulted String fields return null.
	 */
	private String live_name = "";
	private String live_detail_tv = "";
	private String distance_tv = "";
	/**
	 * Starts as the text "0".
	 */
	private String defineId = "0";
	private  String productId;
	private  String advor_phone;
	private String distrint;
	/**
	 * Null until setCharas is called. The setter keeps the caller's list reference, so later
	 * changes to that list show through here.
	 */
	private List<ExpandListEntity> charas;
	/**
	 * Starts as the text "6"; nothing here checks what values it may take.
	 */
	private String ctype = "6";
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getHouse_name() {
		return house_name;
	}
	public void setHouse_name(String house_name) {
		this.house_name = house_name;
	}
	public String getHouse_detail_tv() {
		return house_detail_tv;
	}
	public void setHouse_detail_tv(String house_detail_tv) {
		this.house_detail_tv = house_detail_tv;
	}
	public String getHouse_price_tv() {
		return house_price_tv;
	}
	public void setHouse_price_tv(String house_price_tv) {
		this.house_price_tv = house_price_tv;
	}
	public String getPrice_unit() {
		return price_unit;
	}
	public void setPrice_unit(String price_unit) {
		this.price_unit = price_unit;
	}
	public String getAdvor_name() {
		return advor_name;
	}
	public void setAdvor_name(String advor_name) {
		this.advor_name = advor_name;
	}
	public String getSex_tv() {
		return sex_tv;
	}
	public void setSex_tv(String sex_tv) {
		this.sex_tv = sex_tv;
	}
	public String getAdvor_title_tv() {
		return advor_title_tv;
	}
	public void setAdvor_title_tv(String advor_title_tv) {
		this.advor_title_tv = advor_title_tv;
	}
	public String getLive_name() {
		return live_name;
	}
	public void setLive_name(String live_name) {
		this.live_name = live_name;
	}
	public String getLive_detail_tv() {
		return live_detail_tv;
	}
	public void setLive_detail_tv(String live_detail_tv) {
		this.live_detail_tv = live_detail_tv;
	}
	public String getDistance_tv() {
		return distance_tv;
	}
	public void setDistance_tv(String distance_tv) {
		this.distance_tv = distance_tv;
	}
	public String getDefineId() {
		return defineId;
	}
	public void setDefineId(String defineId) {
		this.defineId = defineId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getAdvor_phone() {
		return advor_phone;
	}
	public void setAdvor_phone(String advor_phone) {
		this.advor_phone = advor_phone;
	}
	public List<ExpandListEntity> getCharas() {
		return charas;
	}
	public void setCharas(List<ExpandListEntity> charas) {
		this.charas = charas;
	}
	public String getDistrint() {
		return distrint;
	}
	public void setDistrint(String distrint) {
		this.distrint = distrint;
	}
	public String getCtype() {
		return ctype;
	}
	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	
}
