/*
 * Describes one information-circle entry: the posting user's key, name, avatar and company, the
 * car model name, the text and the time. The same type also carries ad entries in adTitle and
 * adUrl. Consumers must therefore test adUrl before treating a row as a user's post. All fields
 * are object types and read null until set.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 信息圈的帖子；adUrl不为空时是广告。
 */
public class BeanInformationCircleSearch implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String userKey;
	private String userName;
	private String imgUrl;
	private String companyShow;
	private String autoName;// 车型名称
	private String content;
	private Date operTime;
	/**
	 * adTitle and adUrl stay null on ordinary posts; detection relies on adUrl, so an entry with
	 * only adTitle set still counts as a post.
	 */
	private String adTitle;
	private String adUrl;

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
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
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
	public String getAutoName() {
		return autoName;
	}
	public void setAutoName(String autoName) {
		this.autoName = autoName;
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
	public String getAdTitle() {
		return adTitle;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
	public String getAdUrl() {
		return adUrl;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
