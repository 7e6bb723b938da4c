/*
 * Carries one pushed message as a numeric type plus a title and content. The type reads 0 when it
 * was never set, so 0 cannot mark an absent type.
 */
package com.briririx.takeauto.bean;

/**
 * 推送透传的消息，type为消息类型。
 */
public class BeanBroadcastMsg {

	private int type;
	private String title;
	private String content;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
