/*
 * ActiveAndroid table of conversations: the shared uniqueGroups entry allows one row per userData
 * and targetData pair, each with an unread count and a reference to a DBMsgDetails row.
 */
package com.briririx.takeauto.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DBMsgList")
public class DBMsgList extends Model {
	@Column(name = "userData", uniqueGroups = { "userData", "targetData" })
	public DBUserData userData;
	@Column(name = "targetData", uniqueGroups = { "userData", "targetData" })
	public DBUserData targetData;
	@Column(name = "unReadCount")
	public long unReadCount;
	@Column(name = "msgDetails")
	public DBMsgDetails msgDetails;
}
