/*
 * Holds the details of one car listing as a serializable record that screens can pass around and
 * fill from data. Besides its own fields, it carries a nested listing under supply, whole user and
 * company objects, and two image lists. Apart from isCompanyVip, which hands the company level to
 * BeanCompanyEO, every method just stores or returns a field, with no validation, copying or
 * derived values.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Unset values follow the field types: int, double and boolean fields read as 0 or false, while
 * Integer, String, Date, List and object fields read as null.
 */
public class BeanCarInfoDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int STATUS_CHECKED = 1;
	/**
	 * Key
	 */
	private String key;
	
	/**
	 * The four ad fields are independent strings; nothing here links them to the car data or
	 * checks that they are set together.
	 */
	private String adTag;
	private String adType;
	private String adTitle;
	private String adUrl;
	
	//实车类型
	private int realType;
	private int specialType;
	private String location;
	/**
	 * busereo, companyeo and supplyCompanyeo hold whole objects alongside the plain userKey,
	 * companyKey and supplyKey strings, and setting one side never updates the other.
	 */
	private BeanUserEO busereo;
	
	//真实的图片地址
	private List<BeanImageItem> realImgUrlList;
	private String type3Url;
	
	/**
	 * 资源来源Key：个人
	 */
	private String userKey;
	
	/**
	 * 用户名字
	 */
	public String userName;
	
	/**
	 * 资源来源Key：企业
	 */
	private String companyKey;
	
	/**
	 * 企业名称
	 */
	private String companyShow;
	/**
	 * 企业的等级
	 */
	private Integer companyLv;
	
	/**
	 * 企业
	 */
	private BeanCompanyEO companyeo;
	
	/**
	 * 企业供货
	 */
	private String supplyKey;
	
	/**
	 * 企业供货
	 */
	private BeanCompanyEO supplyCompanyeo;
	
	/**
	 * supply is another instance of this same class, so serializing a listing also writes the
	 * nested listing and everything it refers to in turn.
	 */
	private BeanCarInfoDetails supply;

	
	/**
	 * 资源类型
	 */
	private String supplyTypeKey;
	/**
	 * The supply type is split into a key, a display text and three int codes; any code never set
	 * stays 0.
	 */
	private String supplyTypeShow;
	private int supplyTypeType;
	private int supplyTypeArea;
	
	private int supplyTypeFutures;
	
	/**
	 * Key：车辆型号1
	 */
	private String autoType1Key;
	
	/**
	 * 车辆型号1
	 */
	private String autoType1Show;
	
	/**
	 * Key：车辆型号2
	 */
	private String autoType2Key;
	
	/**
	 * 车辆型号2
	 */
	private String autoType2Show;
	
	/**
	 * Key：车辆型号3
	 */
	private String autoType3Key;
	
	/**
	 * 车辆型号3
	 */
	private String autoType3Show;
	
	/**
	 * 车辆型号
	 */
	private String autoType;
	
	/**
	 * 价格
	 */
	private double price;
	
	/**
	 * 颜色1：外饰
	 */
	private String color1;
	
	/**
	 * 颜色2：内饰
	 */
	private String color2;
	
	/**
	 * 车架号码
	 */
	private String vin;
	
	/**
	 * 车辆配置
	 */
	private String conf;
	
	/**
	 * 车辆加装
	 */
	private String proce;
	
	/**
	 * 汽车所在区域
	 */
	private String zone;
	
	/**
	 * zone, zoneKey and zoneShow are separate values, and the same holds for each autoType key and
	 * show pair above; setting one never fills the others.
	 */
	private String zoneKey;
	private String zoneShow;
	
	/**
	 * 车辆备注信息
	 */
	private String remark;
	
	//订单号
	private String manageNo;
	
	/**
	 * 状态
	 */
	private Integer status;
	
	/**
	 * 状态1
	 */
	private Integer status1;
	
	/**
	 * 状态2
	 */
	private Integer status2;
	
	/**
	 * 创建时间
	 */
	private Date createTime;
	
	/**
	 * 修改时间
	 */
	private Date operTime;
	private String etaRemark;
	/**
	 * 车辆类型
	 */
	private int type;
	
	//关注
	private int statusFavorite;
	//验证
	private int statusCheck;
	
	/**
	 * statusFavorite, statusCheck and statusAgent are ints, so unset means 0, while status,
	 * status1 and status2 are Integer and read as null until set.
	 */
	private int statusAgent;
	//图片
	private List<BeanImageItem> imgUrlList;
	
	//代卖数量
	private int agentCount;
	
	//订单价格类型(1点数,2优惠金额,3加价金额,4直接价格)
	private int priceType;
	/**
	 * priceRel is the amount read against priceType, whose coding of 1 to 4 matches the types the
	 * price editor sets; priceReference is a separate reference value.
	 */
	private double priceRel;
	//订单参考价格
	private double priceReference;
	private String priceRemark;
	/**
	 * isSelected is exposed through isSelected and setSelected and defaults to false.
	 */
	private boolean isSelected;
	//是否是本公司的货源
    private boolean selfCompany = false;
    
    /**
     * Passes companyLv as stored, so the result, including the case where it was never set and is
     * null, depends entirely on BeanCompanyEO.isCompanyVip.
     */
    public boolean isCompanyVip() {
    	return BeanCompanyEO.isCompanyVip(this.companyLv);
    }
    
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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
	 * Returns the Integer as stored, so a caller that assigns it to an int gets
	 * NullPointerException when status was never set; getStatus1 and getStatus2 behave the same
	 * way.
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

	/**
	 * Dates are stored and returned without copying, so changing a returned Date also changes this
	 * listing's time.
	 */
	public Date getOperTime() {
		return operTime;
	}

	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}

	/**
	 * imgUrlList and realImgUrlList are two separate lists, and each is shared with the caller
	 * rather than copied.
	 */
	public List<BeanImageItem> getImgUrlList() {
		return imgUrlList;
	}

	public void setImgUrlList(List<BeanImageItem> imgUrlList) {
		this.imgUrlList = imgUrlList;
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

	public int getSupplyTypeArea() {
		return supplyTypeArea;
	}

	public void setSupplyTypeArea(int supplyTypeArea) {
		this.supplyTypeArea = supplyTypeArea;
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

	/**
	 * Returns null when no nested listing was set, and a nested listing may have its own supply,
	 * so walking the chain needs a null check at each level.
	 */
	public BeanCarInfoDetails getSupply() {
		return supply;
	}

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

	public void setStatusFavorite(int favorite) {
		this.statusFavorite = favorite;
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

	/**
	 * companyLv is an Integer, so it stays null until set, and isCompanyVip reads it in that state
	 * too.
	 */
	public Integer getCompanyLv() {
		return companyLv;
	}

	public void setCompanyLv(Integer companyLv) {
		this.companyLv = companyLv;
	}

	public BeanUserEO getBusereo() {
		return busereo;
	}

	public void setBusereo(BeanUserEO busereo) {
		this.busereo = busereo;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

    public void setRealImgUrlList(List<BeanImageItem> realImgUrlList) {
        this.realImgUrlList = realImgUrlList;
    }

    public List<BeanImageItem> getRealImgUrlList() {
        return realImgUrlList;
    }

    public void setRealType(int realType) {
        this.realType = realType;
    }

    public int getRealType() {
        return realType;
    }

	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}

	public int getSpecialType() {
		return specialType;
	}

	public void setType3Url(String type3Url) {
		this.type3Url = type3Url;
	}

	public String getType3Url() {
		return type3Url;
	}

	public void setManageNo(String manageNo) {
		this.manageNo = manageNo;
	}

	public String getManageNo() {
		return manageNo;
	}

	/**
	 * userName is the only public field, so other code may read or write it directly as well as
	 * through these accessors.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
