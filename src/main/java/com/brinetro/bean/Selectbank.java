/*
 * Holds one bank choice as three strings: bank name, card ID and card details, each with a getter
 * and setter.
 */
package com.brinetro.bean;

public class Selectbank {
	
	private String bank_name; //银行名称
	private String bank_id;	//银行卡号ID
	private String bank_detail;	//银行卡详情

	public void setBankName(String name){
		this.bank_name = name;
	}
	public String getBankName(){
		return bank_name;
	}
	public void setBankId(String id){
		this.bank_id = id;
	}
	public String getBankId(){
		return bank_id;
	}
	
	/**
	 * The detail accessors take the field's underscore name, unlike the bank name and ID
	 * accessors.
	 */
	public String getBank_detail() {
		return bank_detail;
	}
	public void setBank_detail(String bankDetail) {
		bank_detail = bankDetail;
	}
}
