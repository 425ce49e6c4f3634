/*
 * A plain holder for one trade record: time, order, price, type and status, all kept as strings
 * with matching getters and setters and no checks on the values. MemberTradeTetailAdapter reads it
 * to fill one list row.
 */
package com.brinetro.adapter;

public class MemberTradeDetail {
	private String trade_time;
	private String trade_order;
	private String order_price;
	private String trade_type;
	/**
	 * Holds the status text, which the adapter shows exactly as stored.
	 */
	private String trade_statue;
	public void setTradeTime(String trade_time){
		this.trade_time=trade_time;
	}
	public String getTradeTime(){
		return trade_time;
	}
	public void setTradeOrder(String trade_order){
		this.trade_order=trade_order;
	}
	public String getTradeOrder(){
		return trade_order;
	}
	public String getOrderPrice() {
		return order_price;
	}
	public void setOrderPrice(String order_price) {
		this.order_price = order_price;
	}
	public String getTradeType() {
		return trade_type;
	}
	public void setTradeType(String trade_type) {
		this.trade_type = trade_type;
	}
	public String getTradeStatue() {
		return trade_statue;
	}
	public void setTradeStatue(String trade_statue) {
		this.trade_statue = trade_statue;
	}
}
