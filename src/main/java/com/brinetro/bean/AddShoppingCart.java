/*
 * Holds a cart entry's ID and quantity as strings, with plain accessors and no validation.
 */
package com.brinetro.bean;

public class AddShoppingCart {
	private String cart_id;
    private String cart_num;
    
    public void setCart_Id(String id) {
    	cart_id = id;
    }
    public String getCart_Id(){
    	return cart_id;
    }
    public void setCart_Num(String num) {
    	cart_num = num;
    }
    public String getCart_Num(){
    	return cart_num;
    }
}
