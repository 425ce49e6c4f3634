/*
 * Id/name pair that exposes getters only. The class itself never assigns either field.
 */
package com.brinetro.bean;

/**
 * 商家类型筛选项。
 */
public class PopBusinessType {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
