/*
 * Collects the parameters of a payment request (app id, partner id, prepay id, nonce, timestamp,
 * total fee, app key, order id and access token) as strings stored and returned unchanged. It is
 * Serializable so the whole set can travel through Java serialization.
 */
package com.brinetro.bean;

import java.io.Serializable;

public class PayWxEntity implements Serializable {

	private String appid;// 应用id

	private String partnerid;// 商家id

	private String prepayid;// 预支付订单

	/**
	 * Final and preset, so every instance reports the same package value and no setter exists.
	 */
	private final String packageValue = "WXPay";// 固定参数WXPay

	private String noncestr;// 随机串

	private String timestamp;// 时间戳

	private String total_fee;// 交易总金额

	/**
	 * Starts with a preset text and changes only through setAppkey.
	 */
	private String appkey = "YOUR_WX_APP_KEY";

	private String orderId;

	private String access_token;

	public void setOrderId(String OrderId) {
		this.orderId = OrderId;
	}

	/**
	 * Returns orderId. Because the name lacks the get prefix, JavaBeans introspection finds no
	 * readable orderId property.
	 */
	public String OrderId() {
		return orderId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayid = prepayId;
	}

	public String getPrepayId() {
		return prepayid;
	}

	public void setTotalFee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getTotalFee() {
		return total_fee;
	}

	/**
	 * Writes access_token, which getAccessToken returns.
	 */
	public void setAccessTolken(String tolken) {
		this.access_token = tolken;
	}

	public String getAccessToken() {
		return access_token;
	}

	public void setAppid(String appId) {
		this.appid = appId;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppkey(String appKey) {
		this.appkey = appKey;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setNoncestr(String string) {
		this.noncestr = string;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public void setPartnerid(String partnerId) {
		this.partnerid = partnerId;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setTimestamp(String timeStamp) {
		this.timestamp = timeStamp;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
