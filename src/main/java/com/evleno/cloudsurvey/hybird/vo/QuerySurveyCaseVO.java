/*
 * Carries the search criteria for survey cases: location, company, type, keyword, sort order,
 * paging and the current user. Every numeric criterion is a nullable Integer, so any criterion can
 * be left out by leaving it null. Getters and setters only read and write fields.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class QuerySurveyCaseVO implements Serializable {

    /**
     * 调查案例检索条件实体
     */
    private static final long serialVersionUID = -4952856512424479302L;
    /**
     * Because these criteria are Integer rather than int, each one starts as null; no default page
     * index or page size is set, so a caller must supply them if paging is wanted.
     */
    private Integer areaId;
    private String caseId;
    private Integer cityId;
    private Integer fxtCompanyId;
    /**
     * key and orderBy are free strings stored as given, with no check on their contents.
     */
    private String key;
    private String orderBy;
    private Integer pageIndex;
    private Integer pageSize;
    private Integer sid;
    /**
     * sort is an Integer held apart from orderBy; nothing here ties the two together.
     */
    private Integer sort;
    private Integer subCompanyId;
    private Integer typeCode;

	/**
     * 当前用户userid
     */
    private String userId;

	public Integer getAreaId() {
        return areaId;
    }

	public String getCaseId() {
        return caseId;
    }

	public Integer getCityId() {
        return cityId;
    }

	public Integer getFxtCompanyId() {
        return fxtCompanyId;
    }

	public String getKey() {
        return key;
    }

	public String getOrderBy() {
        return orderBy;
    }

	public Integer getPageIndex() {
        return pageIndex;
    }

	public Integer getPageSize() {
        return pageSize;
    }

	public Integer getSid() {
        return sid;
    }
    public Integer getSort() {
        return sort;
    }
	public Integer getSubCompanyId() {
		return subCompanyId;
	}

    public Integer getTypeCode() {
        return typeCode;
    }

    public String getUserId() {
        return userId;
    }
	public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

	public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

	public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

	public void setFxtCompanyId(Integer fxtCompanyId) {
        this.fxtCompanyId = fxtCompanyId;
    }

	public void setKey(String key) {
        this.key = key;
    }

	public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

	public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

	public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

	public void setSid(Integer sid) {
        this.sid = sid;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

	public void setSubCompanyId(Integer subCompanyId) {
		this.subCompanyId = subCompanyId;
	}

	public void setTypeCode(Integer typeCode) {
        this.typeCode = typeCode;
    }

	public void setUserId(String userId) {
        this.userId = userId;
    }
}
