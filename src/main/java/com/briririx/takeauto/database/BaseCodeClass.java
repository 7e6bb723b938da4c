/*
 * A generic ActiveAndroid model that serves as a base for tree-shaped code records. Key, parent
 * key, Chinese name, display order, pinyin initials and level are mapped to columns. childsList
 * and parentItem carry no @Column, so they are never stored and must be linked in memory by
 * whoever builds the tree. T is the node type for both links. The class has no @Table, so the
 * mapping applies only through subclasses.
 */
package com.briririx.takeauto.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;
import java.util.List;

public class BaseCodeClass<T>  extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Declared unique, so at most one saved row per key in any table that maps this column.
     */
    @Column(name = "key", unique = true)
    protected String key; //编码

    @Column(name = "mainKey")
    protected String mainKey;     //父编码

    @Column(name = "cnName")
    protected String cnName;     //中文名称

    @Column(name = "showOrder")
    protected int showOrder;     //显示顺序

    @Column(name = "pinyinFirst")
    protected String pinyinFirst;    // 中文拼音首字母

    /**
     * Plain int, so a row saved without setting it stores 0.
     */
    @Column(name = "level")
    protected int level;    //层级

    /**
     * Not a column: it is empty after a load until callers fill it.
     */
    protected List<T> childsList;    //孩子节点列表

    protected T parentItem;   //父节点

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
