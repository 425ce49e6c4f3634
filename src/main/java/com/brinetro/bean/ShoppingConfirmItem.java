/*
 * Holds one product line for confirmation: name, ID, quantity, price and image address, each a
 * String with its own getter and setter.
 */
package com.brinetro.bean;

/**
 * Unlike ShoppingConfirm, this class does not implement Serializable, so Java object serialization
 * cannot write its instances as it stands.
 */
public class ShoppingConfirmItem {

	private String product_name;

	private String product_id;

	private String product_num;

	private String product_price;

	private String product_img;

	public void setProduct_Name(String productname){
		this.product_name = productname;
	}
	public String getProduct_Name(){
		return product_name;
	}
	public void setProduct_Id(String productid){
		this.product_id = productid;
	}
	public String getProduct_Id(){
		return product_id;
	}
	public void setProduct_Num(String productnum){
		this.product_num = productnum;
	}
	public String getProduct_Num(){
		return product_num;
	}
	public void setProduct_Price(String productprice){
		this.product_price = productprice;
	}
	public String getProduct_Price(){
		return product_price;
	}
	public void setProduct_Img(String productimg){
		this.product_img = productimg;
	}
	public String getProduct_Img(){
		return product_img;
	}
	
}
