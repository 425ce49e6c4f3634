/*
 * A plain holder for one community entry: eight String fields with matching getters and setters,
 * no logic and no validation; fields are package-private, so same-package code may also set them
 * directly.
 */
package com.brinetro.community;

public class CommunityInfoItem {
	
	String infoId;
	String infoTitle;
	String infoLogo;
	
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
	public String getInfoTitle() {
		return infoTitle;
	}
	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}
	public String getInfoLogo() {
		return infoLogo;
	}
	public void setInfoLogo(String infoLogo) {
		this.infoLogo = infoLogo;
	}
	public String getInfoIsSignup() {
		return infoIsSignup;
	}
	public void setInfoIsSignup(String infoIsSignup) {
		this.infoIsSignup = infoIsSignup;
	}
	public String getInfoDays() {
		return infoDays;
	}
	public void setInfoDays(String infoDays) {
		this.infoDays = infoDays;
	}
	public String getInfoNums() {
		return infoNums;
	}
	public void setInfoNums(String infoNums) {
		this.infoNums = infoNums;
	}
	public String getInfoIntro() {
		return infoIntro;
	}
	public void setInfoIntro(String infoIntro) {
		this.infoIntro = infoIntro;
	}
	public String getInfoCreateTime() {
		return infoCreateTime;
	}
	public void setInfoCreateTime(String infoCreateTime) {
		this.infoCreateTime = infoCreateTime;
	}
	/**
	 * These fields are declared after the accessors but behave the same; every value, including
	 * days and nums, is kept as raw text and never parsed.
	 */
	String infoIsSignup;
	String infoDays;
	String infoNums;
	String infoIntro;
	String infoCreateTime;
	
	

}
