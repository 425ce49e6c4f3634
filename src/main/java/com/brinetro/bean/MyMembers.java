/*
 * Keeps one member's details as strings, and every getter swaps a null field for a fixed
 * placeholder text, so display code can show a value without null checks. Setters store the
 * argument as given, including null, which the matching getter then masks.
 */
package com.brinetro.bean;

public class MyMembers {
	private String member_code;
	private String member_name;
	private String member_phone;
	private String member_in_time;
	private String member_in_type;
	private String member_recent_cost;
	private String member_bianma;

	public void setMemberCode(String member_code) {
		this.member_code = member_code;
	}

	public String getMemberCode() {
		// Callers cannot tell an unset code from one actually stored as this placeholder text. An
		// empty string passes through unchanged, because only null is replaced.
		return this.member_code != null ? this.member_code : "暂无数据";
	}

	public void setMemberName(String member_name) {
		this.member_name = member_name;
	}

	public String getMemberName() {
		return this.member_name != null ? this.member_name : "暂无数据";
	}

	public void setMemberPhone(String member_phone) {
		this.member_phone = member_phone;
	}

	public String getMemberPhone() {
		return this.member_phone != null ? this.member_phone : "暂无数据";
	}

	public void setMemberInTime(String member_in_time) {
		this.member_in_time = member_in_time;
	}

	public String getMemberInTime() {
		return this.member_in_time != null ? this.member_in_time : "暂无数据";
	}

	public void setMemberInType(String member_in_type) {
		this.member_in_type = member_in_type;
	}

	public String getMemberInType() {
		return this.member_in_type != null ? this.member_in_type : "暂无数据";
	}

	public void setMemberRecentCost(String member_recent_cost) {
		this.member_recent_cost = member_recent_cost;
	}

	public String getMemberRecentCost() {
		// Unlike the fields above, recent cost falls back to its own placeholder text, and bianma
		// below uses yet another one.
		return this.member_recent_cost != null ? this.member_recent_cost : "暂无记录";
	}

	public void setMemberBianma(String member_bianma) {
		this.member_bianma = member_bianma;
	}

	public String getMemberBianma() {
		return this.member_bianma != null ? this.member_bianma : "暂无状态";
	}

}
