/*
 * Pairs a product id with a quantity as a minimal cart entry; both are strings stored and returned
 * unchanged.
 */
package com.brinetro.bean;

public class Product_ShoppingCart {
	private String product_id;
	private String product_num;

	public void setProduct_Id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_Id() {
		return this.product_id;
	}

	public void setProduct_Num(String product_num) {
		this.product_num = product_num;
	}

	public String getProduct_Num() {
		return this.product_num;
	}
}
