/*
 * Holds an order status ID, its name and a count, all as strings; getId and getName read the two
 * status fields.
 */
package com.brinetro.bean;

public class BusinessStatueNum {
	private String orderStatusId;
    private String orderStatusName;
    private String num;
    public String getId() {
    	return orderStatusId;
    }
    public String getName(){
    	return orderStatusName;
    }
    public void setId(String name) {
    	orderStatusId = name;
    }
    public void setName(String name) {
    	orderStatusName = name;
    }
    public void setNum(String name) {
    	num = name;
    }
    public String getNum(){
    	return num;
    }
}
