/*
 * Plain holder for one property-management company with a name, an address and an int picture
 * reference. pic stays 0 until it is set.
 */
package com.brinetro.bean;

/**
 * 物业公司条目；pic 是图片的 drawable 资源 id。
 */
public class CommunityTenementItem {

	private String name;
	private String address;
	private int pic;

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

	public void setPic(int pic) {
		this.pic = pic;
	}

	public int getPic() {
		return pic;
	}
}
