/*
 * Serializable tree node with the same six base fields as BaseCodeClass, plus futures, areaType,
 * cellType and a selection flag. childsList and parentItem link a node to its children and its
 * parent of this same class.
 */
package com.briririx.takeauto.jsonbean;

import com.activeandroid.annotation.Column;

import java.io.Serializable;
import java.util.List;

public class BeanCarSourceItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@Column(name = "key", unique = true)
	protected String key;
	@Column(name = "mainKey")
	protected String mainKey;
	@Column(name = "cnName")
	protected String cnName;
	@Column(name = "showOrder")
	protected int showOrder;
	@Column(name = "pinyinFirst")
	protected String pinyinFirst;
	@Column(name = "level")
	protected int level;
	
	@Column(name = "futures")
	private int futures;
	@Column(name = "areaType")
	private int areaType;
	private int cellType;
	
	private boolean isSelected;
	
	/**
	 * Both links are plain serializable fields, so serializing one node writes its whole connected
	 * tree; Java serialization writes each node once and uses back-references for the parent/child
	 * cycle.
	 */
	protected List<BeanCarSourceItem> childsList;
	
	protected BeanCarSourceItem parentItem;
	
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
	
	/**
	 * Returns the stored list itself, which is null until setChildsList is called.
	 */
	public List<BeanCarSourceItem> getChildsList() {
		return childsList;
	}
	
	public void setChildsList(List<BeanCarSourceItem> childsList) {
		this.childsList = childsList;
	}
	
	public BeanCarSourceItem getParentItem() {
		return parentItem;
	}
	
	public void setParentItem(BeanCarSourceItem parentItem) {
		this.parentItem = parentItem;
	}
	
	public int getFutures() {
		return futures;
	}
	
	public void setFutures(int futures) {
		this.futures = futures;
	}
	
	public int getAreaType() {
		return areaType;
	}
	
	public void setAreaType(int areaType) {
		this.areaType = areaType;
	}
	
	public int getCellType() {
		return cellType;
	}
	
	public void setCellType(int cellType) {
		this.cellType = cellType;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
