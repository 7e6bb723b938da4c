/*
 * Serializable holder of one image URL, kept as given by the setter and returned unchanged.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;

public class CircleImageEO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
