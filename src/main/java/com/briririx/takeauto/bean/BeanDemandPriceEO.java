/*
 * Holds one price quote on a car request: the quote's key, the quoting user's key, name, avatar
 * and company, the price and a remark. It has no behaviour beyond storing the values.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;

/**
 * 寻车的报价：报价人、公司、价格和备注。
 */
public class BeanDemandPriceEO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String userKey;
	private String cnName;
	private String imgUrl;
	private String companyShow;
	/**
	 * Primitive double, so an unset quote reads 0.0 rather than null; binary floating point may
	 * not hold a decimal amount exactly.
	 */
	private double price;
	private String remark;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public String getCnName() {
		return cnName;
	}
	public void setCnName(String cnName) {
		this.cnName = cnName;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getCompanyShow() {
		return companyShow;
	}
	public void setCompanyShow(String companyShow) {
		this.companyShow = companyShow;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
