/*
 * Holds one ad as four plain string fields with getters and setters. Nothing checks the values, so
 * any field may be null. Because the class is Serializable, it can be passed in an Intent or
 * Bundle.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;

/**
 * 广告：图片、标题、内容和点开的网页地址。
 */
public class BeanAd implements Serializable {
	/**
	 * Fixed so that serialized ads stay readable while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String adImgUrl;
	private String adTitle;
	private String adContent;
	private String adUrl;

	public String getAdImgUrl() {
		return adImgUrl;
	}
	public void setAdImgUrl(String adImgUrl) {
		this.adImgUrl = adImgUrl;
	}
	public String getAdTitle() {
		return adTitle;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
	public String getAdContent() {
		return adContent;
	}
	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}
	public String getAdUrl() {
		return adUrl;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
