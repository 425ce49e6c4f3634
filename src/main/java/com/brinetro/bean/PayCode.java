/*
 * Holds one payment record (order id, time, status, amount and shop name) as plain strings stored
 * and returned unchanged. It is Serializable so a record can travel through Java serialization.
 */
package com.brinetro.bean;

import java.io.Serializable;

public class PayCode implements Serializable {
	/**
	 * The explicit serialVersionUID keeps serialized records readable while the class changes
	 * compatibly.
	 */
	private static final long serialVersionUID = -8661983410745539009L;
	private String order_id;
	private String order_time;
	private String order_status;
	private String pay_amount;
	private String shop_name;

	public void setOrder_Id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_Id() {
		return this.order_id;
	}

	public void setOrder_Time(String order_time) {
		this.order_time = order_time;
	}

	public String getOrder_Time() {
		return this.order_time;
	}

	public void setOrder_Status(String order_status) {
		this.order_status = order_status;
	}

	public String getOrder_Status() {
		return this.order_status;
	}

	public void setPay_Amount(String pay_amount) {
		this.pay_amount = pay_amount;
	}

	public String getPay_Amount() {
		return this.pay_amount;
	}

	public void setShop_Name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getShop_Name() {
		return this.shop_name;
	}
}
