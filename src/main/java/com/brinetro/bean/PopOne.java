/*
 * Plain holder for a first-level category entry: parent id, name, own id and background color,
 * each with a setter and getter. No value is checked, so an unparsable color string is stored as
 * given.
 */
package com.brinetro.bean;

/**
 * 分类第一级：id 为上级 id，spe_Id 为本级分类 id（为空表示没有下级），itemBgColor 为 Color.parseColor 可解析的颜色。
 */
public class PopOne {

	private String id;
	private String name;
	private String spe_Id;
	private String itemBgColor;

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

	public void setSpe_Id(String spe_Id) {
		this.spe_Id = spe_Id;
	}

	public String getSpe_Id() {
		return spe_Id;
	}

	public void setItemBgColor(String itemBgColor) {
		this.itemBgColor = itemBgColor;
	}

	public String getItemBgColor() {
		return itemBgColor;
	}
}
