/*
 * Describes one shop's group in a cart: shop name and ID, template ID, whether checkout is
 * allowed, a free-shipping threshold and a shipping-fee range string.
 */
package com.brinetro.bean;

public class ShoppingCart {

	private String shop_name;
	private String shop_id;
	/**
	 * Defaults to false, so checkout stays off until setAllowAddOrder(true) is called.
	 */
	private boolean allowAddOrder = false;	//是否可以结算
	private String shopTemplateId;
	/**
	 * Defaults to 0 until set; it is a float, while the item prices in ShoppingCartItem are
	 * strings.
	 */
	private float minPrice = 0;	//免运费价格
	private String range;	//运费区间

	public void setShop_Name(String shopName){
		this.shop_name = shopName;
	}
	public String getShop_Name(){
		return shop_name;
	}
	public void setShop_Id(String shopId){
		this.shop_id = shopId;
	}
	public String getShop_Id(){
		return shop_id;
	}
	public boolean isAllowAddOrder() {
		return allowAddOrder;
	}
	public void setAllowAddOrder(boolean allowAddOrder) {
		this.allowAddOrder = allowAddOrder;
	}

	public String getShopTemplateId() {
		return shopTemplateId;
	}

	public void setShopTemplateId(String shopTemplateId) {
		this.shopTemplateId = shopTemplateId;
	}

	public float getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(float minPrice) {
		this.minPrice = minPrice;
	}
	public String getRange() {
		return range;
	}
	
	public void setRange(String range){
		this.range = range;
	}
}
