/*
 * Holds one chat message for display, with the keys, names, avatars and company names of both
 * sender and receiver, its read and delivery state, and its payload. The payload is spread over
 * content, docUrl with timeLength, data and autoData, and the class itself never interprets them.
 * The int fields default to 0, so a fresh instance reads as unread, with sendStatus 0 and
 * timeLength 0, until the setters run. The Date fields stay null until they are set.
 */
package com.briririx.takeauto.bean;

import java.util.Date;

/**
 * 聊天消息。user为发送方，target为接收方；messageType见DBMsgDetails。
 */
public class BeanChatMsgDetail {

	/**
	 * Identifier of this message; the user* fields describe the sender and the target* fields
	 * describe the receiver, mirrored field for field.
	 */
	private String key;
	private String userKey;
	private String userShow;
	private String userImgUrl;
	private String userCompanyShow;
	private String targetKey;
	private String targetShow;
	private String targetImgUrl;
	private String targetCompanyShow;
	private int status;// 0未读，1已读
	/**
	 * Separate from status: status records reading, while the values this delivery field takes are
	 * not defined in this class.
	 */
	private int sendStatus;
	private int messageType;
	private String content;
	private int timeLength;// 语音时长
	private String docUrl;// 图片或语音的地址
	/**
	 * Free-form string payload that is stored and returned as-is, with no parsing here.
	 */
	private String data;
	private String autoData;// 车源消息的数据
	/**
	 * Both createTime and operTime can be null, so callers that format them must check first.
	 */
	private Date createTime;
	private Date operTime;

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
	public String getUserShow() {
		return userShow;
	}
	public void setUserShow(String userShow) {
		this.userShow = userShow;
	}
	public String getUserImgUrl() {
		return userImgUrl;
	}
	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}
	public String getUserCompanyShow() {
		return userCompanyShow;
	}
	public void setUserCompanyShow(String userCompanyShow) {
		this.userCompanyShow = userCompanyShow;
	}
	public String getTargetKey() {
		return targetKey;
	}
	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}
	public String getTargetShow() {
		return targetShow;
	}
	public void setTargetShow(String targetShow) {
		this.targetShow = targetShow;
	}
	public String getTargetImgUrl() {
		return targetImgUrl;
	}
	public void setTargetImgUrl(String targetImgUrl) {
		this.targetImgUrl = targetImgUrl;
	}
	public String getTargetCompanyShow() {
		return targetCompanyShow;
	}
	public void setTargetCompanyShow(String targetCompanyShow) {
		this.targetCompanyShow = targetCompanyShow;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getTimeLength() {
		return timeLength;
	}
	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}
	public String getDocUrl() {
		return docUrl;
	}
	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getAutoData() {
		return autoData;
	}
	public void setAutoData(String autoData) {
		this.autoData = autoData;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getOperTime() {
		return operTime;
	}
	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}
}
