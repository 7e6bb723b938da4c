/*
 * Serializable node in a tree of car-source entries, holding display text, ordering and pricing
 * values plus a link to a parent and a list of children. Fields tagged @Column declare an
 * ActiveAndroid column name; the untagged ones (children, parent, cell type, selection, label,
 * group flag, price) are plain in-memory state. The class never links parent and children itself,
 * so code that builds the tree must set both sides. The areaType and areaTypeShow accessors are
 * aliases, so they always read the same fields as the supplyTypeArea ones.
 */
package com.briririx.takeauto.bean;

import com.activeandroid.annotation.Column;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BeanCarSourceItem  implements Serializable{
	
	/**
	 * Fixed version id; Java serialization rejects a stored stream whose id differs, so change it
	 * only when old serialized items should stop loading.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Declared unique, so two items sharing a key would collide in that column.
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
	@Column(name = "operTime")
	private Date operTime;
	/**
	 * Held by reference and serialized with the item, so writing one node also writes every child
	 * subtree.
	 */
	protected  List<BeanCarSourceItem> childsList; 
	/**
	 * Java serialization writes an object it has already written only once, so this back-reference
	 * to a parent does not make the parent/child cycle loop.
	 */
	protected BeanCarSourceItem parentItem;
	@Column(name = "futures")
	private int futures;
	private int cellType;
	private boolean isSelected;
	private String label;
	@Column(name = "imgUrl")
	private String imgUrl;
	@Column(name = "type")
	private int type;
	private boolean group;
	@Column(name = "areaType")
	private Integer supplyTypeArea;
	@Column(name = "areaTypeShow")
	private String supplyTypeAreaShow;
	
	private double price;
	
	public BeanCarSourceItem(){  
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

	/**
	 * Returns the stored list itself, not a copy, so edits through the result change this item's
	 * children.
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imageUrl) {
		this.imgUrl = imageUrl;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Date getOperTime() {
		return operTime;
	}
	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}
	public boolean isGroup() {
		return group;
	}
	public void setGroup(boolean group) {
		this.group = group;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public Integer getSupplyTypeArea() {
		return supplyTypeArea;
	}
	public void setSupplyTypeArea(Integer supplyTypeArea) {
		this.supplyTypeArea = supplyTypeArea;
	}
	/**
	 * Alias of getSupplyTypeArea: both read supplyTypeArea, and setAreaType writes that same
	 * field, which backs the areaType column.
	 */
	public Integer getAreaType() {
		return supplyTypeArea;
	}
	public void setAreaType(Integer areaType) {
		this.supplyTypeArea = areaType;
	}
	/**
	 * Alias of getSupplyTypeAreaShow over supplyTypeAreaShow, the field mapped to the areaTypeShow
	 * column.
	 */
	public String getAreaTypeShow() {
		return supplyTypeAreaShow;
	}
	public void setAreaTypeShow(String areaTypeShow) {
		this.supplyTypeAreaShow = areaTypeShow;
	}
	public String getSupplyTypeAreaShow() {
		return supplyTypeAreaShow;
	}
	public void setSupplyTypeAreaShow(String supplyTypeAreaShow) {
		this.supplyTypeAreaShow = supplyTypeAreaShow;
	}
	
}
