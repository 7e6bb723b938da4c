/*
 * Describes a dealer company: its identity, images, licence, contact data, city, review remark,
 * creator, staff list, favourite flag and level. It is Serializable so that it can travel inside a
 * serialized user or listing. Its only logic is the VIP test, which reads the level through the
 * static isCompanyVip. Callers holding a bare level, without a company object, can use that static
 * method too.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公司（车商）。随用户和车源一起序列化，所含对象也须可序列化。
 */
public class BeanCompanyEO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String cnName;
	private String imgUrl;// 公司头像
	private List<BeanImageItem> imgUrlList;// 公司图片
	private String licenseImgUrl;// 营业执照
	private String address;
	private String telephone;
	private String signing;// 简介
	private String city;
	private String cityShow;
	private String submitRemark;// 认证审核意见
	private String userKey;// 创建人
	/**
	 * Holds BeanUserEO objects, and each of them has its own BeanCompanyEO field, so a company and
	 * its staff can point at each other. Java serialization writes an object that is reached twice
	 * only once, so such cycles do not recurse.
	 */
	private List<BeanUserEO> buserList;// 公司人员
	/**
	 * Only the value 1 means favourited; the field reads 0 when it is unset.
	 */
	private int statusFavorite;// 1：已收藏
	/**
	 * Written only through setLv and read only through isVip; there is no getter, so other code
	 * sees the level only as a VIP flag.
	 */
	private Integer lv;// 公司等级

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
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public List<BeanImageItem> getImgUrlList() {
		return imgUrlList;
	}
	public void setImgUrlList(List<BeanImageItem> imgUrlList) {
		this.imgUrlList = imgUrlList;
	}
	public String getLicenseImgUrl() {
		return licenseImgUrl;
	}
	public void setLicenseImgUrl(String licenseImgUrl) {
		this.licenseImgUrl = licenseImgUrl;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getSigning() {
		return signing;
	}
	public void setSigning(String signing) {
		this.signing = signing;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityShow() {
		return cityShow;
	}
	public void setCityShow(String cityShow) {
		this.cityShow = cityShow;
	}
	public String getSubmitRemark() {
		return submitRemark;
	}
	public void setSubmitRemark(String submitRemark) {
		this.submitRemark = submitRemark;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public List<BeanUserEO> getBuserList() {
		return buserList;
	}
	public void setBuserList(List<BeanUserEO> buserList) {
		this.buserList = buserList;
	}
	public int getStatusFavorite() {
		return statusFavorite;
	}
	public void setStatusFavorite(int statusFavorite) {
		this.statusFavorite = statusFavorite;
	}
	public void setLv(Integer lv) {
		this.lv = lv;
	}

	/** 公司等级大于0为VIP，未知等级（null）不是 */
	public static boolean isCompanyVip(Integer lv) {
		// Examples: lv 2 gives true; lv 0 or -1 gives false; null gives false without unboxing,
		// because the null test short-circuits.
		return lv != null && lv > 0;
	}

	public boolean isVip() {
		return isCompanyVip(lv);
	}
}
