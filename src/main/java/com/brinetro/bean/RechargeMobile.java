/*
 * Holds one mobile top-up option: product ID, price and price name as strings, plus a selection
 * flag, each behind its own getter and setter.
 */
package com.brinetro.bean;

public class RechargeMobile {

	private String merchandise_id;	//产品ID
	private String price;	//资费、面值
	private String price_name;	//资费、面值名称
	/**
	 * Starts false, so a new option stays unselected until setSelected(true) is called.
	 */
	private boolean isSelected = false;
	
	public void setMerchandise_Id(String id){
		this.merchandise_id = id;
	}
	public String getMerchandise_Id(){
		return merchandise_id;
	}
	public void setPrice(String price){
		this.price = price;
	}
	public String getPrice(){
		return price;
	}
	public void setPrice_Name(String name){
		this.price_name = name;
	}
	public String getPrice_Name(){
		return price_name;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
