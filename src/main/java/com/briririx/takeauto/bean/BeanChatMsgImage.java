/*
 * Plain holder for one chat image: an id, a display URL and an original-image URL, each set and
 * read on its own with no checks, so any of them may be null.
 */
package com.briririx.takeauto.bean;

public class BeanChatMsgImage  {

	private String image_id;
	private String image_url;
	private String original_image_url;
	public void setImage_id(String value) {
		image_id = value;
	}
	
	public String getImage_id() {
		return image_id;
	}
	
	public void setImage_url(String value) {
		image_url = value;
	}
	
	public String getImage_url() {
		return image_url;
	}
	
	public void setOriginal_image_url(String value) {
		original_image_url = value;
	}
	
	public String getOriginal_image_url() {
		return original_image_url;
	}
}
