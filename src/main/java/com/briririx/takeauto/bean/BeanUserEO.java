/*
 * Models a dealer user: profile data, real-name and company verification states, company and role,
 * plus the permission checks built on the role. initPurview must run after role is set, because it
 * copies the role's permission keys into purviewSet, which isCanOper then searches. isCompanyAdmin
 * lets the master role key bypass that search. Until initPurview runs, purviewSet is null, and
 * only the master role or Purview.UNDEFINED codes pass.
 */
package com.briririx.takeauto.bean;

import com.briririx.takeauto.tools.Purview;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 用户（车商人员）。登录后由SelfPersonInfo序列化保存，所含对象也须可序列化。
 * statusCompany：0未认证，1已认证，2认证中，9无效；statusIdCard同样取值。
 */
public class BeanUserEO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String account;// 账号（手机号）
	private String password;
	private String cnName;
	private String enName;
	private int sex;// 0男，1女
	private String imgUrl;// 头像
	private String signing;// 签名
	private String phone;
	private String phone2;// 备用电话
	private String qq;
	private String weixin;
	private String idCard;// 身份证号
	private int statusIdCard;// 实名认证状态
	private String companyKey;
	private String companyShow;// 公司名称
	private int statusCompany;// 公司认证状态
	private BeanCompanyEO companyeo;
	private String roleKey;
	private String roleShow;// 角色名称
	private int roleLv;// 角色等级
	private BeanRoleEO role;
	private String urlShow;// 微信展示地址
	private String userKey;
	/**
	 * Has no getter apart from isFriend. Only the value 1 counts as followed, so 0 and every other
	 * value read as not followed.
	 */
	private int statusFriend;// 1：已关注
	/** 公司主账号的角色，可做一切操作 */
	private static final String ROLE_MASTER = "BRO2015900";
	/** 角色所含的权限编码（见tools.Purview），由initPurview生成 */
	private HashSet<String> purviewSet;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getCnName() {
		return cnName;
	}
	public void setCnName(String cnName) {
		this.cnName = cnName;
	}
	public String getEnName() {
		return enName;
	}
	public void setEnName(String enName) {
		this.enName = enName;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getSigning() {
		return signing;
	}
	public void setSigning(String signing) {
		this.signing = signing;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone2() {
		return phone2;
	}
	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getWeixin() {
		return weixin;
	}
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
	public String getIdCard() {
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public int getStatusIdCard() {
		return statusIdCard;
	}
	public void setStatusIdCard(int statusIdCard) {
		this.statusIdCard = statusIdCard;
	}
	public String getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(String companyKey) {
		this.companyKey = companyKey;
	}
	public String getCompanyShow() {
		return companyShow;
	}
	public void setCompanyShow(String companyShow) {
		this.companyShow = companyShow;
	}
	public int getStatusCompany() {
		return statusCompany;
	}
	public void setStatusCompany(int statusCompany) {
		this.statusCompany = statusCompany;
	}
	public BeanCompanyEO getCompanyeo() {
		return companyeo;
	}
	public void setCompanyeo(BeanCompanyEO companyeo) {
		this.companyeo = companyeo;
	}
	public String getRoleKey() {
		return roleKey;
	}
	public void setRoleKey(String roleKey) {
		this.roleKey = roleKey;
	}
	public String getRoleShow() {
		return roleShow;
	}
	public void setRoleShow(String roleShow) {
		this.roleShow = roleShow;
	}
	public int getRoleLv() {
		return roleLv;
	}
	public void setRoleLv(int roleLv) {
		this.roleLv = roleLv;
	}
	public BeanRoleEO getRole() {
		return role;
	}
	public void setRole(BeanRoleEO role) {
		this.role = role;
	}
	public String getUrlShow() {
		return urlShow;
	}
	public void setUrlShow(String urlShow) {
		this.urlShow = urlShow;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public void setStatusFriend(int statusFriend) {
		this.statusFriend = statusFriend;
	}

	/**
	 * 由角色的权限列表生成权限编码集合，取得用户数据后调用
	 */
	public void initPurview() {
		// A fresh set replaces the old one, so calling this again after the role changes drops any
		// codes the new role lacks.
		purviewSet = new HashSet<String>();
		// A null role or a null purview list leaves the set empty rather than null.
		if (role != null && role.getPurview() != null) {
			for (BeanPurviewEO eo : role.getPurview()) {
				// Every listed entry's key is added whatever its status, and duplicate keys
				// collapse into a single set entry.
				purviewSet.add(eo.getKey());
			}
		}
	}

	/**
	 * 是否可做某操作：公司主账号可做一切；其他人的角色须含所给编码之一。
	 * 未定义的编码（Purview.UNDEFINED）是无效的权限，不限制操作。
	 */
	public boolean isCanOper(String... purviewCodes) {
		// Checked first, so the master role passes even before initPurview has run.
		if (isCompanyAdmin()) {
			return true;
		}
		// One match is enough. For example, codes A and B against a role holding only B returns
		// true at B. With no codes passed the loop is skipped, and a non-master user gets false.
		for (String code : purviewCodes) {
			// The null test covers users whose initPurview was never called; UNDEFINED passes
			// whether or not the set exists.
			if (Purview.UNDEFINED.equals(code) || (purviewSet != null && purviewSet.contains(code))) {
				return true;
			}
		}
		return false;
	}

	/** 是否公司管理者（主账号） */
	public boolean isCompanyAdmin() {
		// Compares from the constant side, so a null roleKey gives false instead of throwing.
		return ROLE_MASTER.equals(roleKey);
	}

	/** 是否已关注 */
	public boolean isFriend() {
		return statusFriend == 1;
	}
}
