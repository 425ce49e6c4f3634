/*
 * Holds the time and credits of one record as plain strings, with no parsing or validation.
 */
package com.brinetro.bean;

/**
 * 签到记录：时间与获得的积分。
 */
public class SignInRecord {

	private String time;
	private String credits;

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getCredits() {
		return credits;
	}
}
