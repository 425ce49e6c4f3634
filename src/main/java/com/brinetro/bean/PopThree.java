/*
 * Plain holder for a third-level category entry with parent id, name and own id. Each field has a
 * setter and getter.
 */
package com.brinetro.bean;

/**
 * 分类第三级：id 为上级 id，spe_Id 为本级分类 id。
 */
public class PopThree {

	private String id;
	private String name;
	private String spe_Id;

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
}
