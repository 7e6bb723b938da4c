/*
 * Plain mutable bean whose three properties are independent: a caller may set either value, both
 * or neither, and any that are unset stay null.
 */
package com.briririx.takeauto.bean;

import java.util.Date;

/**
 * 查询条件：名称及字符串值或时间值（fastjson把时间写为毫秒）。
 */
public class SearchExpBean {

	private String name;
	private String strValue;
	private Date timeValue;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStrValue() {
		return strValue;
	}
	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}
	public Date getTimeValue() {
		return timeValue;
	}
	/**
	 * Stores the given Date reference itself, so later changes to that object show here too.
	 */
	public void setTimeValue(Date timeValue) {
		this.timeValue = timeValue;
	}
}
