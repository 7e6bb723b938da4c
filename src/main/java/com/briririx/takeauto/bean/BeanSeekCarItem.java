/*
 * Serializable record for one car-seeking entry, gathering the poster, company, vehicle type
 * levels, colours, location, timing, validity, offer counts and advertisement fields, plus nested
 * company, user and price-list objects. Most references come as key/show pairs (company, supply
 * type, three auto-type levels, zone, city), and each half has its own setter, so whoever fills
 * the bean must keep each pair consistent. Every accessor only stores or returns its field, with
 * no validation, defaulting or derived value. Serializing an instance also writes the nested
 * objects, so they must be serializable as well.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BeanSeekCarItem implements Serializable{
	/**
	 * Fixed stream version; a serialized item whose id differs is rejected on read with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	
	private String key;
	private String userKey;
	private String userName;
	private String companyKey;
	private String companyShow;
	private String supplyTypeKey;
	private String supplyTypeShow;
	/**
	 * Three parallel key/show levels for the vehicle type; autoType below is a separate string and
	 * is not derived from them.
	 */
	private String autoType1Key;
	private String autoType1Show;
	private String autoType2Key;
	private String autoType2Show;
	private String autoType3Key;
	private String autoType3Show;
	private String autoType;
	/**
	 * Stored as a double, so 0.1 + 0.2 comes back as 0.30000000000000004; compare prices with a
	 * tolerance rather than ==.
	 */
	private double price;
	private String color1;
	private String color2;
	private String vin;
	private String conf;
	/**
	 * zone, zoneKey and zoneShow are three separate fields; setting one changes neither of the
	 * others.
	 */
	private String zone;
	private String zoneKey;
	private String zoneShow;
	private String remark;
	private String deliveryType;
	/**
	 * Date fields are held by reference: a getter hands out the same mutable object, so calling
	 * setTime on it changes this bean.
	 */
	private Date eta;
	private String location;
	private Date createTime;
	private Date operTime;
	/**
	 * statusl and status1 are distinct fields with their own getters and setters; reading one
	 * never returns the other's value.
	 */
	private int statusl;
	private int status1;
	private int status2;
	private String proce;
	private int type;
	private int publicPersonal;
	/**
	 * validDate and validCount are stored as given; nothing here checks one against the other or
	 * against the current time.
	 */
	private Date validDate;
	private int validCount;
	private String city;
	private String cityKey;
	/**
	 * Kept apart from price; nothing here computes one from the other.
	 */
	private double priceReference;
	/**
	 * Set on its own and not recomputed from pricelist, so the two can disagree until a caller
	 * updates both.
	 */
	private int offerCount;
	private String titleShow;
	/**
	 * These nested objects are written with this bean during serialization; if any of them, or the
	 * list, is not serializable, writeObject throws NotSerializableException.
	 */
	private BeanCompanyEO companyeo;
	private BeanUserEO busereo;
	private List<BeanDemandPriceEO> pricelist;
	private int statusOffer;
	private int statusValid;
	

	/**
	 * Advertisement fields, all independent strings that may be null.
	 */
	private String adType;
	private String adTitle;
	private String adTag;
	private String adUrl;
	
	/**
	 * Boxed Integer, so an unset value is null, and auto-unboxing it to int throws
	 * NullPointerException.
	 */
	private Integer supplyTypeArea;
	private String supplyTypeAreaShow;
	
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
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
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
	public String getSupplyTypeKey() {
		return supplyTypeKey;
	}
	public void setSupplyTypeKey(String supplyTypeKey) {
		this.supplyTypeKey = supplyTypeKey;
	}
	public String getSupplyTypeShow() {
		return supplyTypeShow;
	}
	/**
	 * Writes supplyTypeShow; the parameter is spelled differently, but this is the same field that
	 * getSupplyTypeShow returns.
	 */
	public void setSupplyTypeShow(String supplayTypeShow) {
		this.supplyTypeShow = supplayTypeShow;
	}

	public String getAutoType1Key() {
		return autoType1Key;
	}
	public void setAutoType1Key(String autoType1Key) {
		this.autoType1Key = autoType1Key;
	}
	public String getAutoType1Show() {
		return autoType1Show;
	}
	public void setAutoType1Show(String autoType1Show) {
		this.autoType1Show = autoType1Show;
	}
	public String getAutoType2Key() {
		return autoType2Key;
	}
	public void setAutoType2Key(String autoType2Key) {
		this.autoType2Key = autoType2Key;
	}
	public String getAutoType2Show() {
		return autoType2Show;
	}
	public void setAutoType2Show(String autoType2Show) {
		this.autoType2Show = autoType2Show;
	}
	public String getAutoType3Key() {
		return autoType3Key;
	}
	public void setAutoType3Key(String autoType3Key) {
		this.autoType3Key = autoType3Key;
	}
	public String getAutoType3Show() {
		return autoType3Show;
	}
	public void setAutoType3Show(String autoType3Show) {
		this.autoType3Show = autoType3Show;
	}
	public String getAutoType() {
		return autoType;
	}
	public void setAutoType(String autoType) {
		this.autoType = autoType;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getColor1() {
		return color1;
	}
	public void setColor1(String color1) {
		this.color1 = color1;
	}
	public String getColor2() {
		return color2;
	}
	public void setColor2(String color2) {
		this.color2 = color2;
	}
	public String getVin() {
		return vin;
	}
	public void setVin(String vin) {
		this.vin = vin;
	}
	public String getConf() {
		return conf;
	}
	public void setConf(String conf) {
		this.conf = conf;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public String getProce() {
		return proce;
	}
	public void setProce(String proce) {
		this.proce = proce;
	}
	public String getZoneKey() {
		return zoneKey;
	}
	public void setZoneKey(String zoneKey) {
		this.zoneKey = zoneKey;
	}
	public String getZoneShow() {
		return zoneShow;
	}
	public void setZoneShow(String zoneShow) {
		this.zoneShow = zoneShow;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getStatusl() {
		return statusl;
	}
	public void setStatusl(int statusl) {
		this.statusl = statusl;
	}
	public int getStatus1() {
		return status1;
	}
	public void setStatus1(int status1) {
		this.status1 = status1;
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
	public int getStatus2() {
		return status2;
	}
	public void setStatus2(int status2) {
		this.status2 = status2;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getDeliveryType() {
		return deliveryType;
	}
	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}
	public Date getEta() {
		return eta;
	}
	public void setEta(Date eta) {
		this.eta = eta;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPublicPersonal() {
		return publicPersonal;
	}
	public void setPublicPersonal(int publicPersonal) {
		this.publicPersonal = publicPersonal;
	}
	public Date getValidDate() {
		return validDate;
	}
	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}
	public int getValidCount() {
		return validCount;
	}
	public void setValidCount(int validCount) {
		this.validCount = validCount;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityKey() {
		return cityKey;
	}
	public void setCityKey(String cityKey) {
		this.cityKey = cityKey;
	}
	public int getOfferCount() {
		return offerCount;
	}
	public void setOfferCount(int offerCount) {
		this.offerCount = offerCount;
	}
	public String getTitleShow() {
		return titleShow;
	}
	public void setTitleShow(String titleShow) {
		this.titleShow = titleShow;
	}
	public BeanCompanyEO getCompanyeo() {
		return companyeo;
	}
	public void setCompanyeo(BeanCompanyEO companyeo) {
		this.companyeo = companyeo;
	}
	public BeanUserEO getBusereo() {
		return busereo;
	}
	public void setBusereo(BeanUserEO busereo) {
		this.busereo = busereo;
	}
	/**
	 * Returns the stored list itself, so adding or removing through it changes this bean's price
	 * entries.
	 */
	public List<BeanDemandPriceEO> getPricelist() {
		return pricelist;
	}
	public void setPricelist(List<BeanDemandPriceEO> pricelist) {
		this.pricelist = pricelist;
	}
	public int getStatusOffer() {
		return statusOffer;
	}
	public void setStatusOffer(int statusOffer) {
		this.statusOffer = statusOffer;
	}
	public int getStatusValid() {
		return statusValid;
	}
	public void setStatusValid(int statusValid) {
		this.statusValid = statusValid;
	}
	public double getPriceReference() {
		return priceReference;
	}
	public void setPriceReference(double priceReference) {
		this.priceReference = priceReference;
	}
	public String getAdTag() {
		return adTag;
	}
	public void setAdTag(String adTag) {
		this.adTag = adTag;
	}
	public String getAdType() {
		return adType;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public String getAdTitle() {
		return adTitle;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
	public String getAdUrl() {
		return adUrl;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
	public Integer getSupplyTypeArea() {
		return supplyTypeArea;
	}
	public void setSupplyTypeArea(Integer supplyTypeArea) {
		this.supplyTypeArea = supplyTypeArea;
	}
	public String getSupplyTypeAreaShow() {
		return supplyTypeAreaShow;
	}
	public void setSupplyTypeAreaShow(String supplyTypeAreaShow) {
		this.supplyTypeAreaShow = supplyTypeAreaShow;
	}

	
}
