/*
 * Plain id/name pair with accessors. Both fields stay null until their setters run.
 */
package com.brinetro.bean;

/**
 * 订单类型筛选项。
 */
public class PopBusinessOrderType {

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
