/*
 * Holds one province with an id, a full name and a short name. The two-argument constructor sets
 * only the id and name, so the short name stays null until setShortName runs. The public fields
 * and the accessors refer to the same values.
 */
package com.brinetro.bean;

public class Province {

	public String province_id;
	public String province_name;
	public String province_s_name;

	public Province() {
	}

	public Province(String provinceId, String provinceName) {
		this.province_id = provinceId;
		this.province_name = provinceName;
	}

	/**
	 * 获得省标识
	 */
	public String getProvinceId() {
		return province_id;
	}

	/**
	 * 设置省标识
	 */
	public void setProvinceId(String province_id) {
		this.province_id = province_id;
	}

	/**
	 * 获得省名称
	 */
	public String getProvinceName() {
		return province_name;
	}

	/**
	 * 设置省名称
	 */
	public void setProvinceName(String province_name) {
		this.province_name = province_name;
	}

	/**
	 * 获得省简名称
	 */
	public String getProvinceShortName() {
		return province_s_name;
	}

	/**
	 * 设置省简名称
	 */
	public void setShortName(String province_s_name) {
		this.province_s_name = province_s_name;
	}
}
