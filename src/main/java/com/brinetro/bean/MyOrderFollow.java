/*
 * Holds one step in an order's progress (a time, a status and an operator) as plain strings that
 * are stored and returned unchanged, null included.
 */
package com.brinetro.bean;

public class MyOrderFollow {
	private String order_time;
	private String order_status;
	private String operator;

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

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return this.operator;
	}
	
}
