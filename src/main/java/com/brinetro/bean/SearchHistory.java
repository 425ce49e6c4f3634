/*
 * Holds one saved search: an int row id, the search text, a type code and a display name for that
 * type. typeName is stored on its own and is not derived from type here.
 */
package com.brinetro.bean;

/**
 * 一条搜索记录（表 Log_Search）：type "1" 商家，"2" 商品。
 */
public class SearchHistory {

	private int id;
	private String searchText;
	private String type;
	private String typeName;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}
}
