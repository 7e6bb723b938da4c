/*
 * Describes a company role: its key, name and status, the permission entries that
 * BeanUserEO.initPurview turns into a code set, and a canOper flag. The class stores these values
 * and computes nothing from them.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公司角色及其权限。status为9时表示当前选中的角色（仅界面用）。
 */
public class BeanRoleEO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String cnName;
	private Integer status;
	/**
	 * May be null, in which case initPurview yields an empty code set. The list must be a
	 * Serializable implementation for the role to serialize along with its user.
	 */
	private List<BeanPurviewEO> purview;
	private boolean canOper;// 当前用户可否修改此角色的权限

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
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public List<BeanPurviewEO> getPurview() {
		return purview;
	}
	public void setPurview(List<BeanPurviewEO> purview) {
		this.purview = purview;
	}
	public boolean isCanOper() {
		return canOper;
	}
	public void setCanOper(boolean canOper) {
		this.canOper = canOper;
	}
}
