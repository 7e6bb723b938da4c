/*
 * Serializable row for a combined car and company search result, holding a key, name, image URL,
 * two phone numbers, city key and display text, a signing string and two int values. All accessors
 * are plain, so any string may be null.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;

public class BeanSearchCarAndCompanyItem implements Serializable{
	private static final long serialVersionUID = 1L;

	private String key;
	
	private String cnName;
	
	private String imgUrl;

	/**
	 * phone and phone2 are independent; nothing here fills phone2 when phone is empty.
	 */
	private String phone;
	
	private String phone2;
	
	/**
	 * cityKey and cityShow are set separately; no setter keeps the shown name matching the key.
	 */
	private String cityKey;
	
	private String cityShow;
	
	private String signing;
	
	private int lv;
	
	private int tag;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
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
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone2() {
		return phone2;
	}
	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
	public String getCityKey() {
		return cityKey;
	}
	public void setCityKey(String cityKey) {
		this.cityKey = cityKey;
	}
	public String getCityShow() {
		return cityShow;
	}
	public void setCityShow(String cityShow) {
		this.cityShow = cityShow;
	}
	public String getSigning() {
		return signing;
	}
	public void setSigning(String signing) {
		this.signing = signing;
	}
	public int getLv() {
		return lv;
	}
	public void setLv(int lv) {
		this.lv = lv;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}

}
