/*
 * Tracks one info category tab and its paging state. items and page are package-private and have
 * no accessors, so only code in this package can read or advance them.
 */
package com.brinetro.community;

import java.util.List;

/**
 * 社区资讯的一个分类（标签页）：分类 id、名称，以及该分类已加载的资讯、当前页码和服务器给出的总条数。
 * items 在第一次加载前为 null。
 */
public class CommunityInfoClassifyItem {

	String classifyId;
	String classifyName;
	int totalcount;

	List<CommunityInfoItem> items;
	int page = 1;

	public String getClassifyId() {
		return classifyId;
	}
	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}
	public String getClassifyName() {
		return classifyName;
	}
	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}
	public int getTotalcount() {
		return totalcount;
	}
	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}
}
