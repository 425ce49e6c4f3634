/*
 * Plain holder for one address record: address text, name, phone, address ID, province, city and
 * region IDs, street, zip code, memo and a def flag. Every field is a String that starts as null,
 * and nothing is validated.
 */
package com.brinetro.bean;

public class MyAddress {
	private String address;
	private String name;
	private String phone ;
	private String address_id;
	private String city_id;
	private String province_id;
	private  String region_id;
	private String street;
	private String ship_zip;
	private String memo;
	private String def;
	public void setAddress(String str) {
		address= str;
	}
	/**
	 * Returns the value stored by setAddress.
	 */
	public String getAddrss(){
		return address;
	}
	public void setName(String str) {
		name= str;
	}
	public String getName(){
		return name;
	}
	public void setPhone(String str) {
		phone= str;
	}
	public String getPhone(){
		return phone;
	}
	public void setAddress_Id(String str) {
		address_id= str;
	}
	public String getAddress_Id(){
		return address_id;
	}
	/**
	 * Stored as the given text; nothing here interprets it as a flag.
	 */
	public void setDef(String str) {
		def= str;
	}
	public String getDef(){
		return def;
	}
	public void setMemo(String str) {
		memo= str;
	}
	public String getMemo(){
		return memo;
	}
	public void setCity_Id(String str) {
		city_id= str;
	}
	public String getCity_Id(){
		return city_id;
	}
	public void setProvince_Id(String str) {
		province_id= str;
	}
	public String getProvince_Id(){
		return province_id;
	}
	public void setRegion_Id(String str) {
		region_id= str;
	}
	public String getRegion_Id(){
		return region_id;
	}
	public void setStreet(String str) {
		street= str;
	}
	public String getStreet(){
		return street;
	}
	public void setShip_Zip(String str) {
		ship_zip= str;
	}
	public String getShip_Zip(){
		return ship_zip;
	}
}
