/*
 * Holds a message with a title, detail, time and urls string. setTitle and getTitle read and write
 * the creater_str field.
 */
package com.brinetro.bean;

public class LeaveMsg {
	private String creater_str="";
	private String detail_str="";
	/**
	 * Unlike the other three fields, which start as "", urls starts as null.
	 */
	private String urls;
	private String time_str="";
	
	public void setUrls(String name) {
		urls = name;
	}
	public String getUrls() {
		return urls;
	}
	public void setDetail(String name) {
		detail_str = name;
	}
	public String getDetail() {
		return detail_str;
	}
	public void setTitle(String name) {
		creater_str = name;
	}
	public String getTitle(){
		return creater_str;
	}
	public void setTime(String name) {
		time_str = name;
	}
	public String getTime(){
		return time_str;
	}
}
