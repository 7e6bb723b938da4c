/*
 * Mutable query description: paging values, a sort string and an ordered list of filter
 * expressions. The two addExp overloads build that list one entry per call and return this, so
 * calls can be chained.
 */
package com.briririx.takeauto.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchBean {
    /**
     * Boxed Integers, so an unset page number or size stays null rather than 0.
     */
    private Integer pageNumber;
    private Integer pageSize;
    private String sortOrder;
    private List<SearchExpBean> expList;
    public SearchBean(){
        
    }
    /**
     * 获取当前页数
     *
     * @return 当前页数
     */
    public Integer getPageNumber() {
        return pageNumber;
    }

    /**
     * 设置当前页数
     *
     * @param pageNumber
     *            当前页数
     */
    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * 获取每页记录数
     *
     * @return 每页记录数
     */
    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * 设置每页记录数
     *
     * @param pageSize
     *            每页记录数
     */
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }


    /**
     * 获取排序规则
     *
     * @return 排序规则
     */
    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * 设置排序规则
     *
     * @param sortOrder
     *            排序规则
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }


    public List<SearchExpBean> getExpList() {
        return expList;
    }

    public void setExpList(List<SearchExpBean> expList) {
        this.expList = expList;
    }
    
    public SearchBean addExp(String prop, String val) {
        // Creates the list on first use, so after setExpList(null) the next addExp starts a fresh
        // list. Entries are appended, so repeating a name adds a second entry instead of replacing
        // the first; for example addExp("a","x").addExp("a","y") leaves two entries, in that
        // order.
        if(expList == null) expList = new ArrayList<SearchExpBean>();
        SearchExpBean s = new SearchExpBean();
        s.setName(prop);
        s.setStrValue(val);
        expList.add(s);
        return this;
    }

    public SearchBean addExp(String prop, Date val) {
        if(expList == null) expList = new ArrayList<SearchExpBean>();
        SearchExpBean s = new SearchExpBean();
        s.setName(prop);
        s.setTimeValue(val);
        expList.add(s);
        return this;
    }
}
