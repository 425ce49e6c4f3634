/*
 * Holds one order line (product id, name, quantity, price and image) plus a template id. All are
 * strings stored and returned unchanged with no defaults, so each getter yields null until its
 * setter is called.
 */
package com.brinetro.bean;

public class MyOrderDetail {
	private String product_id;
	private String product_name;
	private String product_num;
	private String product_price;
	private String product_img;

	private String templateId;

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	/**
	 * Quantity and price stay as text, so any arithmetic must parse them first. A null or
	 * non-numeric value is not guarded here.
	 */
	public void setProduct_Name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_Name() {
		return this.product_name;
	}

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

	public void setProduct_Price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_Price() {
		return this.product_price;
	}

	public void setProduct_Img(String product_img) {
		this.product_img = product_img;
	}

	public String getProduct_Img() {
		return this.product_img;
	}

}
