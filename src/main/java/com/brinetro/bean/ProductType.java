/*
 * Holds one product category of a shop. shopId, itemBgColor and parentId have setters only, so
 * within this class only the type id and name can be read back.
 */
package com.brinetro.bean;

/**
 * 店铺内的商品分类。
 */
public class ProductType {

	private String shopId;
	private String merchandiseTypeId;
	private String merchandiseTypeName;
	private String itemBgColor;
	private String parentId;

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setMerchandiseTypeId(String merchandiseTypeId) {
		this.merchandiseTypeId = merchandiseTypeId;
	}

	public String getMerchandiseTypeId() {
		return merchandiseTypeId;
	}

	public void setMerchandiseTypeName(String merchandiseTypeName) {
		this.merchandiseTypeName = merchandiseTypeName;
	}

	public String getMerchandiseTypeName() {
		return merchandiseTypeName;
	}

	public void setItemBgColor(String itemBgColor) {
		this.itemBgColor = itemBgColor;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
