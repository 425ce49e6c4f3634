/*
 * Carries one order as mostly string fields plus a list of products, and is Serializable so a
 * whole order can pass through Java serialization. Most setters for the order's own fields skip
 * null and keep the earlier value. Their getters return a fixed placeholder text while the field
 * is still null, so a field never set reads as the placeholder. The template, shop-template,
 * business, payment-name, shop-id, product-list and dispatch-fee accessors do neither; they store
 * and return values exactly.
 */
package com.brinetro.bean;

import java.io.Serializable;
import java.util.List;

public class MyOrder implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized orders readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String shop_id;
	private String order_id;
	private String shop_name;
	private String order_time;
	private String order_price;
	private String order_status;
	private String order_imgs;
	private String payment_id;
	private String order_count;
	private String order_status_id;
	private String pay_type;
	private String send_type;
	private String deliver_time;
	private String finish_time;
	/**
	 * A plain int that defaults to 0; unlike the string fields it has no placeholder.
	 */
	private int dispatchFee;
	private String paymentName;
	/**
	 * Product implements Serializable, so the elements serialize with the order. The list object
	 * itself must also be serializable, which depends on the implementation the caller passes in.
	 */
	private List<Product> products;
	private String businessId;
	private String templateId; //模板ID

	private String shopTemplateId;

	public String getShopTemplateId() {
		return shopTemplateId;
	}

	public void setShopTemplateId(String shopTemplateId) {
		this.shopTemplateId = shopTemplateId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void setShop_Name(String shop_name) {
		// A null argument is ignored, so a set name cannot be cleared back to null; e.g.
		// setShop_Name("A") then setShop_Name(null) still leaves "A". The other null-guarded
		// setters here behave the same way.
		if (null != shop_name) {
			this.shop_name = shop_name;
		}
	}

	public String getShop_Name() {
		// Only null triggers the placeholder; an empty string is returned as is.
		return this.shop_name != null ? this.shop_name : "暂无数据";
	}

	public void setOrder_Id(String order_id) {
		if (null != order_id) {
			this.order_id = order_id;
		}
	}

	public String getOrder_Id() {
		return this.order_id != null ? this.order_id : "暂无数据";
	}

	public void setOrder_Time(String order_time) {
		if (null != order_time) {
			this.order_time = order_time;
		}
	}

	public String getOrder_Time() {
		return this.order_time != null ? this.order_time : "暂无数据";
	}

	public void setOrder_Price(String order_price) {
		if (null != order_price) {
			this.order_price = order_price;
		}
	}

	public String getOrder_Price() {
		return this.order_price != null ? this.order_price : "暂无数据";
	}

	public void setOrder_Status(String order_status) {
		if (null != order_status) {
			this.order_status = order_status;
		}
	}

	public String getOrder_Status() {
		return this.order_status != null ? this.order_status : "暂无数据";
	}

	public void setOrder_Imgs(String order_imgs) {
		if (null != order_imgs) {
			this.order_imgs = order_imgs;
		}
	}

	public String getOrder_Imgs() {
		return this.order_imgs != null ? this.order_imgs : "暂无数据";
	}

	public void setPayment_Id(String payment_id) {
		if (null != payment_id) {
			this.payment_id = payment_id;
		}
	}

	public String getPayment_Id() {
		return this.payment_id != null ? this.payment_id : "暂无数据";
	}

	public String getOrder_count() {
		return order_count != null ? order_count : "暂无数据";
	}

	public void setOrder_count(String order_count) {
		if (null != order_count) {
			this.order_count = order_count;
		}
	}

	public String getOrder_status_id() {
		return order_status_id != null ? order_status_id : "暂无数据";
	}

	public void setOrder_status_id(String order_status_id) {
		if (null != order_status_id) {
			this.order_status_id = order_status_id;
		}
	}

	public String getPay_type() {
		return pay_type != null ? pay_type : "暂无数据";
	}

	public void setPay_type(String pay_type) {
		if (null != pay_type) {
			this.pay_type = pay_type;
		}
	}

	/**
	 * Unlike its neighbours, this getter has no placeholder and returns null until a non-null
	 * value is set. Its setter still ignores null.
	 */
	public String getSend_type() {
		return send_type;
	}

	public void setSend_type(String send_type) {
		if (send_type != null) {
			this.send_type = send_type;
		}
	}

	public String getDeliverTime() {
		return deliver_time != null ? deliver_time : "暂无数据";
	}

	public void setDeliverTime(String deliver_time) {
		if (null != deliver_time) {
			this.deliver_time = deliver_time;
		}
	}

	public String getFinishTime() {
		return finish_time != null ? finish_time : "暂无数据";
	}

	public void setFinishTime(String finish_time) {
		if (null != finish_time) {
			this.finish_time = finish_time;
		}
	}

	public String getPaymentName() {
		return paymentName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it change this order's
	 * products. It is null if never set.
	 */
	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public int getDispatchFee() {
		return dispatchFee;
	}

	public void setDispatchFee(int dispatchFee) {
		this.dispatchFee = dispatchFee;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
}
