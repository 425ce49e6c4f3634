/*
 * Holds one account flow entry as strings, with setters and getters. flowId can be set but has no
 * getter, so this class never returns it.
 */
package com.brinetro.bean;

/**
 * 账户流水：金额、时间、流水号、类型名称。
 */
public class CountFlow {

	private String count;
	private String createTime;
	private String flowId;
	private String type;

	public void setCount(String count) {
		this.count = count;
	}

	public String getCount() {
		return count;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
