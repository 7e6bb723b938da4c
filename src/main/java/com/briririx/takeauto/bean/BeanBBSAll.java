/*
 * Holds one post as a serializable record: its author's key, name and avatar URL, title, theme,
 * content and time, praise and comment counts, the current praise flag, and lists of images,
 * comments and praises. Every member is a plain getter or setter that stores or returns the value
 * as given, with no checks or derived values.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BeanBBSAll implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String key;
	private String userKey;
	// 标题
	private String title;
	private String userName;
	private String content;// 文章内容
	private Date operTime;// 操作时间
	/**
	 * pariseNum and commentNum are stored apart from praiseList and commentList, and nothing here
	 * keeps the counts equal to the list sizes; imgCount likewise is not tied to imgUrlList.
	 */
	private int pariseNum;
	private int statusPraise;//是否点赞
	private int commentNum;
	private String theme;
	private int publicPersonal;//是否回复个人
	private int lv;
	private List<CircleImageEO> imgUrlList;
	private List<CircleCommentEO> commentList;
	private List<CirclePraiseEO> praiseList;
	private String userImgUrl;
	// 图片数量
	private int imgCount;
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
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
	public int getPariseNum() {
		return pariseNum;
	}
	public void setPariseNum(int pariseNum) {
		this.pariseNum = pariseNum;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	/**
	 * The list getters and setters share the list object with the caller, so changes made through
	 * either reference show up in this post.
	 */
	public List<CircleImageEO> getImgUrlList() {
		return imgUrlList;
	}
	public void setImgUrlList(List<CircleImageEO> imgUrlList) {
		this.imgUrlList = imgUrlList;
	}
	public List<CircleCommentEO> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<CircleCommentEO> commentList) {
		this.commentList = commentList;
	}
	public List<CirclePraiseEO> getPraiseList() {
		return praiseList;
	}
	public void setPraiseList(List<CirclePraiseEO> praiseList) {
		this.praiseList = praiseList;
	}
	public int getStatusPraise() {
		return statusPraise;
	}
	public void setStatusPraise(int statusPraise) {
		this.statusPraise = statusPraise;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Integer getPublicPersonal() {
		return publicPersonal;
	}
	/**
	 * publicPersonal and lv are int fields behind Integer accessors: the getters box the value and
	 * never return null, and passing null to these setters throws NullPointerException while
	 * unboxing.
	 */
	public void setPublicPersonal(Integer publicPersonal) {
		this.publicPersonal = publicPersonal;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public Integer getLv() {
		return lv;
	}
	public void setLv(Integer lv) {
		this.lv = lv;
	}
	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}
	public int getImgCount() {
		return imgCount;
	}
}
