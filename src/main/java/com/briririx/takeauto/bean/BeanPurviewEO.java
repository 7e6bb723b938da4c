/*
 * One permission entry in a role's purview list. BeanUserEO.initPurview reads only its key from
 * it, so the name, remark and status shown here do not affect isCanOper.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;

/**
 * 权限项。key为权限编码（见tools.Purview），status为1表示开启。
 */
public class BeanPurviewEO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String cnName;
	private String remark;
	/**
	 * Boxed and possibly null; a null-safe test such as Integer.valueOf(1).equals(status) avoids
	 * unboxing a null.
	 */
	private Integer status;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getCnName() {
		return cnName;
	}
	public void setCnName(String cnName) {
		this.cnName = cnName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
}
