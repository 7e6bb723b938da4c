/*
 * ActiveAndroid table of users referenced by DBMsgDetails and DBMsgList; key is unique and indexed
 * for lookups by key.
 */
package com.briririx.takeauto.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DBUserData")
public class DBUserData extends Model {
	
	@Column(name = "key", unique = true, index = true)
	public String key;
	@Column(name = "cnName")
	public String cnName;
	@Column(name = "enName")
	public String enName;
	@Column(name = "sex")
	public int sex;
	@Column(name = "imgUrl")
	public String imgUrl;
}
