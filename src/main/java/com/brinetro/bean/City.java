/*
 * Holds one city with its id, name and owning province id. The public fields and the accessor
 * pairs refer to the same values. The no-argument constructor leaves all three null.
 */
package com.brinetro.bean;

public class City {
		public String city_id;
		public String city_name;
		public String province_id;
		public City() {
		}
		public City(String cityId, String cityName, String provinceId) {
			this.city_id = cityId;
			this.city_name = cityName;
			this.province_id = provinceId;
		}
		public String getCityId() {
			return city_id;
		}
		public void setCityId(String id) {
			this.city_id = id;
		}
		public String getCityName() {
			return city_name;
		}
		public void setCityName(String name) {
			this.city_name = name;
		}
		public String getProvinceId() {
			return province_id;
		}
		public void setProvinceId(String provid) {
			this.province_id = provid;
		}	
}
