/*
 * Serializable cart entry holding an ID and a quantity as strings. It has the same shape as
 * AddShoppingCart, but being Serializable it can be put in a Bundle.
 */
package com.brinetro.bean;

import java.io.Serializable;

public class Cartid  implements Serializable{
	private static final long serialVersionUID = -8661983410745539009L;
	private String cart_id;
    private String cart_num;
    public void setCart_Id(String cart_name) {
    	cart_id = cart_name;
    }
    public String getCart_Id(){
    	return cart_id;
    }
    public void setCart_Num(String cart_price) {
    	cart_num = cart_price;
    }
    public String getCart_Num(){
    	return cart_num;
    }
}
