/*
 * Serializable node in a city-code tree, carrying names, ordering, codes and status plus a parent
 * link and a child list. The class maintains neither link: setting cityList leaves each child's
 * parentItem untouched, so code that builds the tree must set both directions.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;
import java.util.List;

public class BeanCityCodeItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Public constant key string; it is a String to match the type of key, so compare it with
	 * equals rather than ==.
	 */
	public static final String Key_QG = "0000";
	protected String key;
	protected String mainKey;
	protected String cnName;
	protected int showOrder;
	protected String pinyinFirst;
	protected int level;
	private String zipCode;
	private int status;
	private String weatherCode;
	/**
	 * Stored by reference; serializing an item writes this whole list, and because Java
	 * serialization shares objects, each element's parentItem back-reference is written only once.
	 */
	private List<BeanCityCodeItem> cityList;
	private int cellType;
	private BeanCityCodeItem parentItem;    
    public BeanCityCodeItem(){  
    }  
    public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMainKey() {
		return mainKey;
	}

	public void setMainKey(String mainKey) {
		this.mainKey = mainKey;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public String getPinyinFirst() {
		return pinyinFirst;
	}

	public void setPinyinFirst(String pinyinFirst) {
		this.pinyinFirst = pinyinFirst;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getWeatherCode() {
		return weatherCode;
	}

	public void setWeatherCode(String weatherCode) {
		this.weatherCode = weatherCode;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public int getCellType() {
		return cellType;
	}

	public void setCellType(int cellType) {
		this.cellType = cellType;
	}

	public List<BeanCityCodeItem> getCityList() {
		return cityList;
	}

	public void setCityList(List<BeanCityCodeItem> cityList) {
		this.cityList = cityList;
	}

	public BeanCityCodeItem getParentItem() {
		return parentItem;
	}

	public void setParentItem(BeanCityCodeItem parentItem) {
		this.parentItem = parentItem;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	

}
