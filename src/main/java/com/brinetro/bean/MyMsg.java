/*
 * Describes one message that may be tied to a shop and an order, with read and detail flags, an
 * image, a count and an order type. Four fields have two accessor names each
 * (getMsgTitle/getMsg_title, setHaveDetail/setHave_detail, setIsOrder/setOrder,
 * setIsRead/setRead). Each pair reads and writes the same field, so a value set through one name
 * is seen through the other.
 */
package com.brinetro.bean;

public class MyMsg {

	private String msgId;
	private String shopId;
	private String orderId;
	private String msg_title;
	private String msg_detail;
	private String msg_time;
	private String img;
	/**
	 * Defaults for a new message: no detail, counted as an order message, unread, count 0, and
	 * order type "undefine" until set.
	 */
	private boolean have_detail = false;
	private boolean isOrder = true;
	private boolean isRead = false;
	private int num;
	private String orderType = "undefine";

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * Writes the same field as setMsg_title below, so the last call of either wins.
	 */
	public void setMsgTitle(String title) {
		this.msg_title = title;
	}

	public String getMsgTitle() {
		return this.msg_title;
	}

	public String getMsgDetail() {
		return this.msg_detail;
	}

	public void setMsgDetail(String detail) {
		this.msg_detail = detail;
	}

	public String getMsgTime() {
		return this.msg_time;
	}

	public void setMsgTime(String tiem) {
		this.msg_time = tiem;
	}

	public void setHaveDetail(boolean b) {
		this.have_detail = b;
	}

	/**
	 * Returns the same field as isHave_detail below.
	 */
	public boolean getHaveDetail() {
		return this.have_detail;
	}

	public void setIsOrder(boolean is) {
		this.isOrder = is;
	}

	public boolean getIsOrder() {
		return this.isOrder;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean getIsRead() {
		return this.isRead;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderType() {
		return this.orderType;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_detail() {
		return msg_detail;
	}

	public void setMsg_detail(String msg_detail) {
		this.msg_detail = msg_detail;
	}

	public String getMsg_time() {
		return msg_time;
	}

	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}

	public boolean isHave_detail() {
		return have_detail;
	}

	public void setHave_detail(boolean have_detail) {
		this.have_detail = have_detail;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Same effect as setIsOrder; both only write isOrder, which getIsOrder returns.
	 */
	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}

	/**
	 * Same effect as setIsRead; both write the one isRead field.
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
