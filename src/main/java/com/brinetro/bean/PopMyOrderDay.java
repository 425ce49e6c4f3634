/*
 * Holds an id, a display name and a flag string for one filter option. The fixed serialVersionUID
 * keeps serialized instances readable while the field set stays compatible.
 */
package com.brinetro.bean;

import java.io.Serializable;

/**
 * 弹出列表的筛选项（天数、分类等）；作为 extra 传递，所以可序列化。
 */
public class PopMyOrderDay implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String flag;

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

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}
}
