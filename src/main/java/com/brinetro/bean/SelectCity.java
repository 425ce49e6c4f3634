/*
 * Id/name pair that exposes getters only. The class itself never assigns either field.
 */
package com.brinetro.bean;

/**
 * 可选城市。
 */
public class SelectCity {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
