/*
 * Mutable holder for one user's entry on a post: who wrote it and their display data, an optional
 * user being replied to, the text and its time. Every field is an object type, so any field that
 * is never set stays null, including publicPersonal.
 */
package com.briririx.takeauto.bean;

import java.util.Date;

/**
 * 帖子的评论。publicPersonal为1表示公开个人信息。
 */
public class BeanBBSPraise {

	private String userKey;
	private String userName;
	private String userImgUrl;
	/**
	 * Boxed Integer, so it can be null; unboxing it without a null check throws
	 * NullPointerException.
	 */
	private Integer publicPersonal;
	private String targetUserName;// 回复的人
	private String content;
	private Date operTime;

	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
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
	public Integer getPublicPersonal() {
		return publicPersonal;
	}
	public void setPublicPersonal(Integer publicPersonal) {
		this.publicPersonal = publicPersonal;
	}
	public String getTargetUserName() {
		return targetUserName;
	}
	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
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
