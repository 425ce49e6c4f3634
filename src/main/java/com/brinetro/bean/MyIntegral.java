/*
 * Holds one integral record as five plain strings (a time, a code, a number, a memo and a shop
 * name). None of them has parsing, defaults or null handling, so each getter returns exactly what
 * was last set, or null.
 */
package com.brinetro.bean;

public class MyIntegral {
	private String integral_time;
	private String integral_code;
	private String integral_num;
	private String integral_memo;
	private String shopName;

	/**
	 * The accessor suffix is capitalised while the field is not, so under JavaBeans naming the
	 * property is integral_Time rather than the field name integral_time.
	 */
	public void setIntegral_Time(String integral_time) {
		this.integral_time = integral_time;
	}

	public String getIntegral_Time() {
		return this.integral_time;
	}

	public void setIntegral_Code(String integral_code) {
		this.integral_code = integral_code;
	}

	public String getIntegral_Code() {
		return this.integral_code;
	}

	public void setIntegral_Num(String integral_num) {
		this.integral_num = integral_num;
	}

	public String getIntegral_Num() {
		return this.integral_num;
	}

	public void setIntegral_Memo(String integral_memo) {
		this.integral_memo = integral_memo;
	}

	public String getIntegral_Memo() {
		return this.integral_memo;
	}

	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
