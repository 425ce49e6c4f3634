package com.brinetro.bean;

/**
 * City record. The fields are public, and province_id links the city to its province.
 */
public class Citydata {
		public String city_id;
		public String city_name;
		public String province_id;
		public String getcityId() {
			return city_id;
		}
		public void setcityId(String id) {
			this.city_id = id;
		}
		public String getcityName() {
			return city_name;
		}
		public void setcityName(String name) {
			this.city_name = name;
		}
		public String getOderProvinceID() {
			return province_id;
		}
		public void setOderProvinceID(String provid) {
			this.province_id = provid;
		}	
}
