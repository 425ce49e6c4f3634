/*
 * Plain id/name pair with a setter and getter for each. Both fields are null until set.
 */
package com.brinetro.bean;

/**
 * 区域菜单的一项（id 与名称）。
 */
public class ExpandEntity {

	private String itemId;
	private String itemName;

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemName() {
		return itemName;
	}
}
