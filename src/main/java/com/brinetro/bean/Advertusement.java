/*
 * Plain holder for one advertisement, with a setter and getter per field and no validation. Every
 * field starts null until it is set.
 */
package com.brinetro.bean;

/**
 * 广告：名称、图片、类型、链接，以及打开店铺/商品时用的模板号。
 * adType 为 03/05 时 url 存放的是广告 id。模板号只在返回里有时才设置，否则为 null。
 */
public class Advertusement {

	private String name;
	private String picUrl;
	private String adType;
	private String url;
	private String shopTemplateId;
	private String merchandiseTemplateId;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdType() {
		return adType;
	}

	/**
	 * Stores the value unchanged. Whether it is a link or an id depends only on adType, so the two
	 * should be set together to stay consistent.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setShopTemplateId(String shopTemplateId) {
		this.shopTemplateId = shopTemplateId;
	}

	public String getShopTemplateId() {
		return shopTemplateId;
	}

	public void setMerchandiseTemplateId(String merchandiseTemplateId) {
		this.merchandiseTemplateId = merchandiseTemplateId;
	}

	public String getMerchandiseTemplateId() {
		return merchandiseTemplateId;
	}
}
