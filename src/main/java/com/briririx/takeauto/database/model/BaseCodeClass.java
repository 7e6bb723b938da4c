/*
 * Generic ActiveAndroid model holding the key, mainKey, cnName, showOrder, pinyinFirst and level
 * columns shared by code-list rows. T stands for the subclass type so that childsList and
 * parentItem can link entries of that type into a tree.
 */
package com.briririx.takeauto.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;
import java.util.List;

public class BaseCodeClass<T> extends Model implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The unique constraint allows no two saved rows to share a key.
	 */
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
	
	protected List<T> childsList;
	
	protected T parentItem;
	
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
	
	public List<T> getChildsList() {
		return childsList;
	}
	
	public void setChildsList(List<T> childsList) {
		this.childsList = childsList;
	}
	
	public T getParentItem() {
		return parentItem;
	}
	
	public void setParentItem(T parentItem) {
		this.parentItem = parentItem;
	}
}
