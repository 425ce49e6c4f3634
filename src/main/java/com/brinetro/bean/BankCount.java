/*
 * Serializable bank account record with string fields for bank, name, number, status, account ID,
 * identity and mobile. Account type and identity type are stored as ints, and their getters return
 * fixed label strings instead of numbers.
 */
package com.brinetro.bean;

import java.io.Serializable;

public class BankCount implements Serializable{
	/**
	 * The fixed serial version lets stored instances still deserialize after compatible changes to
	 * the class; Cartid declares the same value.
	 */
	private static final long serialVersionUID = -8661983410745539009L;
    private String count_bank;
    private String count_name;
    private String count;
    private String count_statue;
    private String accountId;
    private int accountType;
    private String identity;
    private String mobile;
    private int identityTypeId;
    
    public void setCountBank(String name) {
    	count_bank = name;
    }
    public String getCountBank(){
    	return count_bank;
    }
    public void setCountName(String name) {
    	count_name = name;
    }
    public String getCountName(){
    	return count_name;
    }
    public void setCount(String name) {
    	count = name;
    }
    public String getCount(){
    	return count;
    }
    public void setCountStatue(String name) {
    	count_statue = name;
    }
    public String getCountStatue(){
    	return count_statue;
    }
    public void setAccountId(String name) {
    	accountId = name;
    }
    public String getAccountId(){
    	return accountId;
    }
    public void setMobile(String name) {
    	mobile = name;
    }
    public String getMobile(){
    	return mobile;
    }
    public void setIdentityTypeId(int name) {
    	identityTypeId = name;
    }
    /**
     * Maps 1, 2 and 3 to three different labels. Any other value, including the unset default 0,
     * returns the same label as 1.
     */
    public String  getIdentityTypeId(){
    	String type;
    	switch (identityTypeId) {
		case 1:
			type="\u8eab\u4efd\u8bc1";
			break;
		case 2:
			type="\u519b\u4eba\u8bc1";
			break;
		case 3:
			type="\u6237\u53e3\u672c";
			break;
		default:
			type="\u8eab\u4efd\u8bc1";
			break;
		}
    	return type;
    }
    public void setIdentity(String name) {
    	identity = name;
    }
    public String getIdentity(){
    	return identity;
    }
    public void setAccountType(int name) {
    	accountType = name;
    }
    /**
     * Only 1 returns the second label. The unset default 0 and every other value return the first
     * label.
     */
    public String getAccountType(){
    	String str;
    	switch (accountType){
    	case 0:
    		str="\u94f6\u884c\u5361";
    		break;
    	case 1:
    		str="\u94f6\u884c\u5b58\u6298";
    		break;
    	
    	default:
    		str="\u94f6\u884c\u5361";
    		break;	
    	 }
    	return str;
    }
}
