/*
 * ActiveAndroid table of single chat messages, one row per unique key, with sender and target
 * stored as references to DBUserData rows and a byte payload in msgData.
 */
package com.briririx.takeauto.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "DBMsgDetails")
public class DBMsgDetails extends Model {
	@Column(name = "key", unique = true)
	public String key;
	@Column(name = "createTime")
	public Date createTime;
	@Column(name = "operTime")
	public Date operTime;
	@Column(name = "messageType")
	public int messageType;
	@Column(name = "status")
	public int status;
	@Column(name = "sendStatus")
	public int sendStatus;
	/**
	 * A Model-typed column stores the referenced row's id, so the DBUserData needs to be saved
	 * first for the link to resolve.
	 */
	@Column(name = "userData")
	public DBUserData userData;
	@Column(name = "targetData")
	public DBUserData targetData;
	
	@Column(name = "content")
	public String content;
	@Column(name = "docUrl")
	public String docUrl;
	@Column(name = "timeLength")
	public int timeLength;
	
	@Column(name = "msgData")
	public byte[] msgData;
}
