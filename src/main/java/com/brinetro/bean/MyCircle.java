/*
 * Holds one shop entry: ID, name, image, minimum amount, business hours and a shop type, all as
 * strings. Only shop_type has a default; the others stay null until set.
 */
package com.brinetro.bean;

public class MyCircle {
	private String shop_id;
    private String shop_name;
    private String shop_img;
    private String min_amount;
    private String business_hours;
    /**
     * Starts as "00" until setShop_type is called.
     */
    private String shop_type="00";
    
    public void setShop_Name(String name) {
    	shop_name = name;
    }
    public String getShop_Name(){
    	return shop_name;
    }
    public void setShop_Img(String name) {
    	shop_img = name;
    }
    public String getShop_Img(){
    	return shop_img;
    }
    public void setMin_Amount(String name) {
    	min_amount = name;
    }
    public String getMin_Amount(){
    	return min_amount;
    }
    public void setShop_Id(String name) {
    	shop_id = name;
    }
    public String getShop_Id(){
    	return shop_id;
    }
    public void setBusiness_Hours(String name) {
    	business_hours = name;
    }
    /**
     * Returns the value stored by setBusiness_Hours.
     */
    public String  getBusiness_Hour(){
    	return business_hours;
    }
	public String getShop_type() {
		return shop_type;
	}
	public void setShop_type(String shop_type) {
		this.shop_type = shop_type;
	}
}
