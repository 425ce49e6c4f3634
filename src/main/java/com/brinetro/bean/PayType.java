package com.brinetro.bean;

/**
 * Describes one payment option (id, name and an editable flag, all strings) plus whether it is
 * currently selected.
 */
public class PayType {
	private String isEditable;
	private String payId;
	private String payName;
	/**
	 * This is a boxed Boolean, but it starts false and the setter only takes a primitive. So
	 * getIsSelect's unboxing never meets null.
	 */
	private Boolean isSelect = false;

	public void setIsEditable(String isEditable) {
		this.isEditable = isEditable;
	}

	public String getIsEditable() {
		return this.isEditable;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getPayId() {
		return this.payId;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getPayName() {
		return this.payName;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean getIsSelect() {
		return this.isSelect;
	}
}
