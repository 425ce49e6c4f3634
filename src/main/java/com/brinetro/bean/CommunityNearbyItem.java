/*
 * Plain holder for one nearby business: id, name, address, distance and logo image. Each field has
 * a setter and getter, with no conversion.
 */
package com.brinetro.bean;

/**
 * 社区周边商家；distance 是以米为单位的数字字符串。
 */
public class CommunityNearbyItem {

	private String id;
	private String name;
	private String address;
	private String distance;
	private String img_logo;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Kept as text only. Callers must parse it before comparing or formatting distances.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}

	public void setImg_logo(String img_logo) {
		this.img_logo = img_logo;
	}

	public String getImg_logo() {
		return img_logo;
	}
}
