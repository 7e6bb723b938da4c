/*
 * Serializable tree node with the same six base fields as BaseCodeClass, but without ActiveAndroid
 * annotations, plus weatherCode, zipCode, cellType and status. cityList holds child nodes and
 * parentItem holds the parent.
 */
package com.briririx.takeauto.jsonbean;

import java.io.Serializable;
import java.util.List;

public class BeanCityCodeItem implements Serializable {
	/**
	 * A fixed version id keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	protected String key;
	protected String mainKey;
	protected String cnName;
	protected int showOrder;
	protected String pinyinFirst;
	protected int level;
	
	private String weatherCode;
	private String zipCode;
	private int cellType;
	
	/**
	 * cityList and parentItem form a two-way link; Java serialization follows both and writes each
	 * node once, so serializing a child also writes its parent and all of the parent's other
	 * children.
	 */
	private List<BeanCityCodeItem> cityList;
	
	private BeanCityCodeItem parentItem;
	
	private int status;
	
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
	
	/**
	 * Returns the stored list itself, null until set; a caller that changes it changes this node's
	 * children.
	 */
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
	
	/**
	 * status is an int that defaults to 0; no range is checked.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
}
