/*
 * Describes one product with its shop, prices, quantities, sales and display flags. It is
 * Serializable, so it can sit in MyOrder's product list and be serialized with it. Most fields are
 * strings stored and returned unchanged; a few start with preset defaults, and the original price
 * is a boxed Double.
 */
package com.brinetro.bean;

import java.io.Serializable;

public class Product implements Serializable {
	private String product_name;
	private String product_price;
	private String product_num;
	private String product_img;
	private String product_id;
	private String buy;
	private String sales;
	private String duibi_num;
	private String shop_name;
	private String shopId;
	private String range;
	/**
	 * mktPrice, product_price and org_price are separate fields, and nothing here keeps them
	 * consistent with each other.
	 */
	private String mktPrice; //门市价
	private String intro;
	/**
	 * Defaults for a new product: template id "00", isTuijian and isCollect "0", unit name empty
	 * rather than null, original price 0.0, and isQuery false.
	 */
	private String templateid = "00";
	private String isTuijian = "0"; // 是否推荐
	private String unitName = ""; // 单位名称
	/**
	 * Because this is a boxed Double, setOrg_price(null) is accepted and getOrg_price then returns
	 * null. A caller that unboxes it to double would throw NullPointerException.
	 */
	private Double org_price = 0.00; // 原价
	private String isCollect = "0"; // 是否收藏
	private boolean isQuery = false;

	public String getMktPrice() {
		return mktPrice;
	}

	public void setMktPrice(String mktPrice) {
		this.mktPrice = mktPrice;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getShop_name() {
		return shop_name;
	}

	/**
	 * The parameter is named shopName, unlike the field, so the assignment needs no this prefix.
	 */
	public void setShop_name(String shopName) {
		shop_name = shopName;
	}

	public void setProduct_Name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_Name() {
		return this.product_name;
	}

	public void setProduct_Price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_Price() {
		return this.product_price;
	}

	public void setProduct_Num(String product_num) {
		this.product_num = product_num;
	}

	public String getProduct_Num() {
		return this.product_num;
	}

	public void setProduct_Img(String product_img) {
		this.product_img = product_img;
	}

	public String getProduct_Img() {
		return this.product_img;
	}

	public void setProduct_Id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_Id() {
		return this.product_id;
	}

	public void setBuy(String buy) {
		this.buy = buy;
	}

	public String getBuy() {
		return this.buy;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getSales() {
		return this.sales;
	}

	public String getDuibi_num() {
		return duibi_num;
	}

	public void setDuibi_num(String duibi_num) {
		this.duibi_num = duibi_num;
	}

	public String getTemplateid() {
		return templateid;
	}

	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}
	public String getIsTuijian() {
		return isTuijian;
	}

	public void setIsTuijian(String isTuijian) {
		this.isTuijian = isTuijian;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public Double getOrg_price() {
		return org_price;
	}

	public void setOrg_price(Double org_price) {
		this.org_price = org_price;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	/**
	 * Uses the getIs form, so JavaBeans introspection pairs it with setIsQuery as a property named
	 * isQuery.
	 */
	public boolean getIsQuery() {
		return isQuery;
	}

	public void setIsQuery(boolean isQuery) {
		this.isQuery = isQuery;
	}

}
