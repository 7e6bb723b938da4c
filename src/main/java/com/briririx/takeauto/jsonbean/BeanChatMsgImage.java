/*
 * Plain holder of three image strings with get/set pairs. Unlike the other beans it does not
 * implement Serializable, so Java serialization of an object holding a non-null one fails.
 */
package com.briririx.takeauto.jsonbean;

public class BeanChatMsgImage {
	private String image_id;
	private String image_url;
	private String original_image_url;
	
	public String getImage_id() {
		return image_id;
	}
	
	public void setImage_id(String value) {
		this.image_id = value;
	}
	
	public String getImage_url() {
		return image_url;
	}
	
	public void setImage_url(String value) {
		this.image_url = value;
	}
	
	public String getOriginal_image_url() {
		return original_image_url;
	}
	
	public void setOriginal_image_url(String value) {
		this.original_image_url = value;
	}
}
