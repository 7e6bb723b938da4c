/*
 * Holds one activity entry: the actor's name and avatar, the text and the time. Unlike the EO
 * beans it is not Serializable, so it cannot be written with Java object streams.
 */
package com.briririx.takeauto.bean;

import java.util.Date;

public class BeanFriendCircleActivity {

	private String userName;
	private String userImgUrl;
	private String content;
	private Date operTime;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserImgUrl() {
		return userImgUrl;
	}
	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getOperTime() {
		return operTime;
	}
	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}
}
