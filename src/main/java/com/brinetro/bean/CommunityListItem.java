/*
 * Serializable row describing one community: ID, name, type, logo, street ID, address, hotline,
 * distance, intro, detail and sort letters. Every field is a String that starts as null, and the
 * accessors store and return values without checking them.
 */
package com.brinetro.bean;

import java.io.Serializable;

public class CommunityListItem implements Serializable{
	
	private String communityId;
	private String detail;
	private String intro;
	private String communityType;
	private String streetId;
	private String hotline;
	private String communityLogo;
	private String communityName;
	private String address;
	/**
	 * Kept as text; nothing in this class parses or formats it.
	 */
	private String distance;
	/**
	 * Set only by the caller; this class never derives it from communityName.
	 */
	private String sortLetters;
	
	public String getCommunityLogo() {
		return communityLogo;
	}
	public void setCommunityLogo(String name) {
		this.communityLogo = name;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String name) {
		this.distance = name;
	}
	public  String getDetail() {
		return detail;
	}
	public void setDetail(String name) {
		this.detail = name;
	}
	public  String getAddress() {
		return address;
	}
	public void setAddress(String name) {
		this.address = name;
	}
	public  String getHotline() {
		return hotline;
	}
	public void setHotline(String name) {
		this.hotline = name;
	}
	public  String getStreetId() {
		return streetId;
	}
	public void setStreetId(String name) {
		this.streetId = name;
	}
	public  String getCommunityType() {
		return communityType;
	}
	public void setCommunityType(String name) {
		this.communityType = name;
	}
	public String getCommunityName() {
		return communityName;
	}
	public void setCommunityName(String  name){
		this.communityName=name;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getCommunityId() {
		return communityId;
	}
	public void setCommunityId(String name){
		this.communityId=name;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
}
