/*
 * Serializable data holder made only of private fields and plain get/set pairs, with no logic or
 * validation. Each setter stores its argument as given and each getter returns the field itself.
 * Besides scalar values, it links to two BeanCompanyEO objects, a list of BeanImageItem and,
 * through supply, another instance of this same class.
 */
package com.briririx.takeauto.jsonbean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BeanCarInfoDetails implements Serializable {
	/**
	 * Public constant 1 offered to callers; no code in this class refers to it.
	 */
	public static final int STATUS_CHECKED = 1;
	
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across builds while the field
	 * layout stays compatible; changing it makes older streams fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String key;
	private String supplyKey;
	private String userKey;
	private String companyKey;
	private String companyShow;
	private String supplyTypeKey;
	private String supplyTypeShow;
	private int supplyTypeType;
	private int supplyTypeAreaType;
	private int supplyTypeFutures;
	
	/**
	 * Each Key field and its Show field are separate values, set independently; nothing here keeps
	 * them consistent.
	 */
	private String autoType1Key;
	private String autoType1Show;
	private String autoType2Key;
	private String autoType2Show;
	private String autoType3Key;
	private String autoType3Show;
	private String autoType;
	/**
	 * price, priceRel and priceReference are doubles, so decimal amounts are not exact; for
	 * example, 0.1 + 0.2 yields 0.30000000000000004.
	 */
	private double price;
	private String color1;
	private String color2;
	private String vin;
	private String conf;
	private String proce;
	private String zone;
	private String zoneKey;
	private String zoneShow;
	private String remark;
	/**
	 * status, status1 and status2 are boxed Integer and may be null; unboxing a null getter result
	 * into an int throws NullPointerException, unlike the int status fields, which default to 0.
	 */
	private Integer status;
	private Integer status1;
	private Integer status2;
	private Date createTime;
	private Date operTime;
	private String etaRemark;
	private int type;
	/**
	 * A nested instance of this same class; Java serialization writes it too, and a cycle back to
	 * this object is handled by the stream's back-references.
	 */
	private BeanCarInfoDetails supply;
	/**
	 * companyeo, supplyCompanyeo and the items of imgUrlList must be Serializable when non-null,
	 * or serializing this object throws NotSerializableException.
	 */
	private BeanCompanyEO companyeo;
	private List<BeanImageItem> imgUrlList;
	
	private int agentCount;
	
	private int priceType;
	private double priceRel;
	private double priceReference;
	private String priceRemark;
	
	/**
	 * Defaults to false; the accessors are isSelected and setSelected, so JavaBeans-style tools
	 * see a property named selected, not isSelected.
	 */
	private boolean isSelected;
	private int statusCheck;
	private int statusAgent;
	private int statusFavorite;
	
	private BeanCompanyEO supplyCompanyeo;
	
	/**
	 * The explicit false matches the boolean default; the accessors are isSelfCompany and
	 * setSelfCompany.
	 */
	private boolean selfCompany = false;
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String value) {
		this.key = value;
	}
	
	public String getSupplyKey() {
		return supplyKey;
	}
	
	public void setSupplyKey(String supplyKey) {
		this.supplyKey = supplyKey;
	}
	
	public String getUserKey() {
		return userKey;
	}
	
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	
	public String getCompanyKey() {
		return companyKey;
	}
	
	public void setCompanyKey(String companyKey) {
		this.companyKey = companyKey;
	}
	
	public String getSupplyTypeKey() {
		return supplyTypeKey;
	}
	
	public void setSupplyTypeKey(String supplyTypeKey) {
		this.supplyTypeKey = supplyTypeKey;
	}
	
	public String getAutoType1Key() {
		return autoType1Key;
	}
	
	public void setAutoType1Key(String autoType1Key) {
		this.autoType1Key = autoType1Key;
	}
	
	public String getAutoType2Key() {
		return autoType2Key;
	}
	
	public void setAutoType2Key(String autoType2Key) {
		this.autoType2Key = autoType2Key;
	}
	
	public String getAutoType3Key() {
		return autoType3Key;
	}
	
	public void setAutoType3Key(String autoType3Key) {
		this.autoType3Key = autoType3Key;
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
	
	public String getProce() {
		return proce;
	}
	
	public void setProce(String proce) {
		this.proce = proce;
	}
	
	public String getZone() {
		return zone;
	}
	
	public void setZone(String zone) {
		this.zone = zone;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * Returns the boxed value as stored, which may be null.
	 */
	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public Integer getStatus1() {
		return status1;
	}
	
	public void setStatus1(Integer status1) {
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
	
	public List<BeanImageItem> getImgUrlList() {
		return imgUrlList;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through getImgUrlList.
	 */
	public void setImgUrlList(List<BeanImageItem> imageList) {
		this.imgUrlList = imageList;
	}
	
	public String getAutoType1Show() {
		return autoType1Show;
	}
	
	public void setAutoType1Show(String autoType1Show) {
		this.autoType1Show = autoType1Show;
	}
	
	public String getAutoType2Show() {
		return autoType2Show;
	}
	
	public void setAutoType2Show(String autoType2Show) {
		this.autoType2Show = autoType2Show;
	}
	
	public String getAutoType3Show() {
		return autoType3Show;
	}
	
	public void setAutoType3Show(String autoType3Show) {
		this.autoType3Show = autoType3Show;
	}
	
	public String getCompanyShow() {
		return companyShow;
	}
	
	public void setCompanyShow(String companyShow) {
		this.companyShow = companyShow;
	}
	
	public Integer getStatus2() {
		return status2;
	}
	
	public void setStatus2(Integer status2) {
		this.status2 = status2;
	}
	
	public String getSupplyTypeShow() {
		return supplyTypeShow;
	}
	
	public void setSupplyTypeShow(String supplyTypeShow) {
		this.supplyTypeShow = supplyTypeShow;
	}
	
	public int getSupplyTypeType() {
		return supplyTypeType;
	}
	
	public void setSupplyTypeType(int supplyTypeType) {
		this.supplyTypeType = supplyTypeType;
	}
	
	public int getSupplyTypeAreaType() {
		return supplyTypeAreaType;
	}
	
	public void setSupplyTypeAreaType(int supplyTypeAreaType) {
		this.supplyTypeAreaType = supplyTypeAreaType;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getEtaRemark() {
		return etaRemark;
	}
	
	public void setEtaRemark(String etaRemark) {
		this.etaRemark = etaRemark;
	}
	
	public int getSupplyTypeFutures() {
		return supplyTypeFutures;
	}
	
	public void setSupplyTypeFutures(int supplyTypeFutures) {
		this.supplyTypeFutures = supplyTypeFutures;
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
	
	public BeanCarInfoDetails getSupply() {
		return supply;
	}
	
	/**
	 * Stores the reference without copying, so the caller and this object share the nested
	 * instance.
	 */
	public void setSupply(BeanCarInfoDetails supply) {
		this.supply = supply;
	}
	
	public BeanCompanyEO getCompanyeo() {
		return companyeo;
	}
	
	public void setCompanyeo(BeanCompanyEO companyeo) {
		this.companyeo = companyeo;
	}
	
	public int getAgentCount() {
		return agentCount;
	}
	
	public void setAgentCount(int agentCount) {
		this.agentCount = agentCount;
	}
	
	public int getPriceType() {
		return priceType;
	}
	
	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
	
	public double getPriceRel() {
		return priceRel;
	}
	
	public void setPriceRel(double priceRel) {
		this.priceRel = priceRel;
	}
	
	public double getPriceReference() {
		return priceReference;
	}
	
	public void setPriceReference(double priceReference) {
		this.priceReference = priceReference;
	}
	
	public String getPriceRemark() {
		return priceRemark;
	}
	
	public void setPriceRemark(String priceRemark) {
		this.priceRemark = priceRemark;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public int getStatusCheck() {
		return statusCheck;
	}
	
	public void setStatusCheck(int statusCheck) {
		this.statusCheck = statusCheck;
	}
	
	public int getStatusAgent() {
		return statusAgent;
	}
	
	public void setStatusAgent(int statusAgent) {
		this.statusAgent = statusAgent;
	}
	
	public int getStatusFavorite() {
		return statusFavorite;
	}
	
	public void setStatusFavorite(int statusFavorite) {
		this.statusFavorite = statusFavorite;
	}
	
	public BeanCompanyEO getSupplyCompanyeo() {
		return supplyCompanyeo;
	}
	
	public void setSupplyCompanyeo(BeanCompanyEO supplyCompanyeo) {
		this.supplyCompanyeo = supplyCompanyeo;
	}
	
	public boolean isSelfCompany() {
		return selfCompany;
	}
	
	public void setSelfCompany(boolean selfCompany) {
		this.selfCompany = selfCompany;
	}
	
}
