/*
 * Plain id/name pair with accessors. Both fields stay null until their setters run.
 */
package com.brinetro.bean;

/**
 * 搜索类型（商家/商品）。
 */
public class SearchType {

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
