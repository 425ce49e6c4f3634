/*
 * Holds one cart line: product name and ID, cart ID, quantity, price and image address as strings,
 * plus an original price as a double.
 */
package com.brinetro.bean;

public class ShoppingCartItem {

	private String product_name;
	private String product_id;
	private String cart_id;
	/**
	 * Quantity and price are stored as text, so any arithmetic needs parsing first; for example, a
	 * quantity of "2" must become the number 2 before it can multiply a price.
	 */
	private String product_num;
	private String product_price;
	private String product_img;	//商品图片地址
	/**
	 * This is the only numeric field in the class, and it reads 0.0 until setOrg_price is called.
	 */
	private double org_price;

	public void setProduct_Name(String productName){
		this.product_name = productName;
	}
	public String getProduct_Name(){
		return product_name;
	}
	public void setProduct_Id(String productId){
		this.product_id = productId;
	}
	public String getProduct_Id(){
		return product_id;
	}
	public void setCart_Id(String cartId){
		this.cart_id = cartId;
	}
	public String getCart_Id(){
		return cart_id;
	}
	public void setProduct_Num(String productNum){
		this.product_num = productNum;
	}
	public String getProduct_Num(){
		return product_num;
	}
	public void setProduct_Price(String productPrice){
		this.product_price = productPrice;
	}
	public String getProduct_Price(){
		return product_price;
	}
	public void setProduct_Img(String productImg){
		this.product_img = productImg;
	}
	public String getProduct_Img(){
		return product_img;
	}
	public double getOrg_price() {
		return org_price;
	}
	public void setOrg_price(double orgPrice) {
		org_price = orgPrice;
	}

}
