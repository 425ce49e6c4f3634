/*
 * Pairs an image address with its ID; the setters say url and urlId, while the getters are named
 * getUri and getUriId.
 */
package com.brinetro.bean;

public class ShopImgs {

	private String url; //图片地址
	private String urlId; //图片地址ID

	public void setUrl(String url){
		this.url = url;
	}
	
	public String getUri(){
		return url;
	}
	
	public void setUrlId(String urlId){
		this.urlId = urlId;
	}
	
	public String getUriId(){
		return urlId;
	}
	
}
