/*
 * Plain id/name pair with accessors. Both fields are null until set.
 */
package com.brinetro.bean;

/**
 * 附近商家排序项。
 */
public class NearbySort {

	private String id;
	private String name;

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
}
