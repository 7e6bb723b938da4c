/*
 * An ActiveAndroid table row for a car type. It repeats the code columns of BaseCodeClass rather
 * than extending it, and adds label, image URL, type, operation time and area type columns.
 * Selection, cell type, group flag, price, area label, parent and child links, the detail list and
 * the image list are plain fields, so they live only in memory and are lost on reload.
 * DBManager.insertDBCarTypeOfCommon keeps a small most-recently-used list of these rows, ordered
 * by showOrder with the newest at 0. getSupplyTypeArea and setSupplyTypeArea read and write the
 * same areaType field as getAreaType and setAreaType.
 */
package com.briririx.takeauto.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.briririx.takeauto.bean.BeanImageItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table(name = "DBCarTypeOfCommon")
public class DBCarTypeOfCommon extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * insertDBCarTypeOfCommon matches stored rows against a new entry by this key, ignoring case.
     */
    @Column(name = "key", unique = true)
    protected String key;

    @Column(name = "mainKey")
    protected String mainKey;     //父编码

    @Column(name = "cnName")
    protected String cnName;     //中文名称

    /**
     * In the common list 0 marks the most recent pick, and other rows are renumbered from 1 upward
     * on each insert.
     */
    @Column(name = "showOrder")
    protected int showOrder;     //显示顺序

    @Column(name = "pinyinFirst")
    protected String pinyinFirst;    // 中文拼音首字母

    @Column(name = "level")
    protected int level;    //层级

    @Column(name = "label")
    private String label;           //显示标签

    @Column(name = "imgUrl")
    private String imgUrl;           //车型显示图片

    /**
     * A primitive int, so it is never null and defaults to 0, unlike areaType.
     */
    @Column(name = "type")
    private int type;                //车型类别

    @Column(name = "operTime")
    private Date operTime;          //操作时间
    /**
     * An Integer that may be null when no area type was given, and insertDBCarTypeOfCommon copies
     * that null as is.
     */
    @Column(name = "areaType")
    private Integer areaType;           //本人供应的保方类型

    /**
     * Like parentItem below, not a column, so nothing saved here survives a reload from the table.
     */
    protected List<DBCarTypeOfCommon> childsList;    //孩子节点列表

    protected DBCarTypeOfCommon parentItem;   //父节点
    private boolean isSelected;//是否被选中

    private int cellType;//2为特殊显示,其他为普通
    private boolean group;//是否显示组名称

    /**
     * Boxed, so null means no price is set, not a price of zero.
     */
    private Double price; //模拟价格
    /**
     * Not a column: a display string that sits beside areaType but is not derived from it here.
     */
    private String areaTypeShow;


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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * The parameter is named imageUrl but is stored into imgUrl, the imgUrl column.
     */
    public void setImgUrl(String imageUrl) {
        this.imgUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * @return the operTime
     */
    public Date getOperTime() {
        return operTime;
    }

    /**
     * @param operTime the operTime to set
     */
    public void setOperTime(Date operTime) {
        this.operTime = operTime;
    }

    public Integer getAreaType() {
        return areaType;
    }

    public void setAreaType(Integer areaType) {
        this.areaType = areaType;
    }

    public List<DBCarTypeOfCommon> getChildsList() {
        return childsList;
    }

    public void setChildsList(List<DBCarTypeOfCommon> childsList) {
        this.childsList = childsList;
    }

    public DBCarTypeOfCommon getParentItem() {
        return parentItem;
    }

    public void setParentItem(DBCarTypeOfCommon parentItem) {
        this.parentItem = parentItem;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getCellType() {
        return cellType;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getAreaTypeShow() {
        return areaTypeShow;
    }

    public void setAreaTypeShow(String areaTypeShow) {
        this.areaTypeShow = areaTypeShow;
    }

    /**
     * An in-memory list only, and insertDBCarTypeOfCommon does not copy it into the row it saves.
     */
    private List<DBCarTypeOfCommon> detailList;

    public List<DBCarTypeOfCommon> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<DBCarTypeOfCommon> detailList) {
        this.detailList = detailList;
    }

    /**
     * Not mapped to a column, so callers must fill it again after loading.
     */
    private List<BeanImageItem> imgUrlList;

    public List<BeanImageItem> getImgUrlList() {
        return imgUrlList;
    }

    public void setImgUrlList(List<BeanImageItem> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    /**
     * A second name for areaType: setting through either pair of accessors changes the same field.
     */
    public Integer getSupplyTypeArea() {
        return this.areaType;
    }

    public void setSupplyTypeArea(Integer areaType) {
        this.areaType = areaType;
    }
}
