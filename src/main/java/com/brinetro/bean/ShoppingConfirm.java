/*
 * Holds one shop's summary for order confirmation: product image, quantity, price, shop ID and
 * shop name as strings, and a dispatch fee as an int. It implements Serializable, so instances can
 * be written and read with Java object serialization.
 */
package com.brinetro.bean;

import java.io.Serializable;

public class ShoppingConfirm implements Serializable {

	/**
	 * A fixed ID is not recomputed when the class changes, and changing its value makes earlier
	 * serialized instances fail to load.
	 */
	private static final long serialVersionUID = -8661983410745539009L;
	private String product_img;
	private String product_num;
	private String product_price;
	private String shop_id;
	private String shop_name;
	/**
	 * Stored as an int, so the fee holds whole units only, and it reads 0 until set.
	 */
	private int dispatchFee;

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
	public void setProduct_Price(String productprice){
		this.product_price = productprice;
	}
	public String getProduct_Price(){
		return product_price;
	}
	public void setProduct_Num(String productnum){
		this.product_num = productnum;
	}
	public String getProduct_Num(){
		return product_num;
	}
	public void setProduct_Img(String productimg){
		this.product_img = productimg;
	}
	public String getProduct_Img(){
		return product_img;
	}
	public int getDispatchFee() {
		return dispatchFee;
	}
	public void setDispatchFee(int dispatchFee) {
		this.dispatchFee = dispatchFee;
	}
	
}
