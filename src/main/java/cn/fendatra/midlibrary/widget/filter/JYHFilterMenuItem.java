/*
 * Holds one node of a filter menu: key, title, count text, type, a remark and a refresh flag, plus
 * child items and the currently chosen child, which together form a tree. Several accessor pairs
 * are aliases over the same field: getKey/getItemKey, getTitle/getItemTitle, getProp/getPostKey,
 * getSubList/getChilds and getGroup/getItemType. The count is stored as text, and the int
 * accessors convert on each call.
 */
package cn.fendatra.midlibrary.widget.filter;

import java.util.List;

public class JYHFilterMenuItem {
	// 单元Key
	protected String mItemKey;
	// 单元Title
	protected String mItemTitle;
	// 单元个数
	protected String mItemCount;
	// 单元类型
	protected int mItemType;
	// 当前选择子单元
	protected JYHFilterMenuItem mCurChild;
	// 子单元列表
	protected List<JYHFilterMenuItem> mChilds;
	// 过滤字段
	protected String mPostKey;
	// 是否被选中
	protected boolean mIsSelected;

	/**
	 * Values for mItemType, also read and written through getGroup and setGroup.
	 */
	public static final int Type_Item = 0;
	public static final int Type_Section = 1;
	// 附加标示
	protected String remark;
	// 是否刷新数据
	private String refresh;

	/**
	 * 单元Key
	 * 
	 * @return
	 */
	public String getItemKey() {
		return mItemKey;
	}

	/**
	 * 单元Key
	 */
	public void setItemKey(String value) {
		this.mItemKey = value;
	}

	/**
	 * 单元Title
	 * 
	 * @return
	 */
	public String getItemTitle() {
		return mItemTitle;
	}

	/**
	 * 单元Title
	 */
	public void setItemTitle(String value) {
		this.mItemTitle = value;
	}

	/**
	 * 单元类型
	 * 
	 * @return
	 */
	public int getItemType() {
		return mItemType;
	}

	/**
	 * 单元类型
	 */
	public void setItemType(int value) {
		this.mItemType = value;
	}

	/**
	 * 单元个数
	 * 
	 * @return
	 */
	public String getItemCount() {
		return mItemCount;
	}

	/**
	 * 单元个数
	 */
	public void setItemCount(String value) {
		this.mItemCount = value;
	}

	/**
	 * 当前选择子单元
	 * 
	 * @return
	 */
	public JYHFilterMenuItem getCurChild() {
		// null means no child is chosen; the main cell then shows "全部" as details.
		return mCurChild;
	}

	/**
	 * 当前选择子单元
	 */
	public void setCurChild(JYHFilterMenuItem value) {
		this.mCurChild = value;
	}

	/**
	 * 子单元列表
	 * 
	 * @return
	 */
	public List<JYHFilterMenuItem> getChilds() {
		return mChilds;
	}

	/**
	 * 子单元列表
	 */
	public void setChilds(List<JYHFilterMenuItem> value) {
		this.mChilds = value;
	}

	/**
	 * 过滤字段
	 * 
	 * @return
	 */
	public String getPostKey() {
		return mPostKey;
	}

	/**
	 * 过滤字段
	 */
	public void setPostKey(String value) {
		this.mPostKey = value;
	}

	/**
	 * 是否被选中
	 * 
	 * @return
	 */
	public boolean isSelected() {
		return mIsSelected;
	}

	/**
	 * 是否被选中
	 */
	public void setSelected(boolean mIsSelected) {
		this.mIsSelected = mIsSelected;
	}

	/**
	 * 单元Key
	 * 
	 * @return
	 */
	public String getKey() {
		return mItemKey;
	}

	/**
	 * 单元Key
	 */
	public void setKey(String key) {
		this.mItemKey = key;
	}

	/**
	 * 单元Title
	 * 
	 * @return
	 */
	public String getTitle() {
		return mItemTitle;
	}

	/**
	 * 单元Title
	 */
	public void setTitle(String title) {
		this.mItemTitle = title;
	}

	/**
	 * 过滤字段
	 * 
	 * @return
	 */
	public String getProp() {
		return mPostKey;
	}

	/**
	 * 过滤字段
	 */
	public void setProp(String prop) {
		this.mPostKey = prop;
	}

	/**
	 * 子单元列表
	 * 
	 * @return
	 */
	public List<JYHFilterMenuItem> getSubList() {
		return mChilds;
	}

	/**
	 * 子单元列表
	 */
	public void setSubList(List<JYHFilterMenuItem> subList) {
		this.mChilds = subList;
	}

	public int getGroup() {
		return mItemType;
	}

	public void setGroup(int group) {
		this.mItemType = group;
	}

	public int getCount() {
		// Parses the count text on each call; a null or non-numeric value such as "12a" throws
		// NumberFormatException.
		return Integer.valueOf(mItemCount);
	}

	public void setCount(int count) {
		// Stores the decimal text, e.g. 12 becomes "12", so getItemCount returns the same value as
		// a string.
		this.mItemCount = String.valueOf(count);
	}
	//添加属性标识
	public void setReMark(String remark) {
		this.remark = remark;
	}
	public String getRemark(){
		// Shown as the right-hand text of the detail cell; an empty or null remark shows nothing
		// there.
		return remark;
	}

	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}
	public String getRefresh(){
		return refresh;
	}
}
