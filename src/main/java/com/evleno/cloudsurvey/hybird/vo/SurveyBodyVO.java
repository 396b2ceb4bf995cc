/*
 * Mutable, serializable holder for a set of survey query values: location and company ids, user
 * ids, state and type codes, paging and ordering, plus five start/end pairs of date bounds. Every
 * field is a boxed type or a String, so each can be null, which lets a caller leave any value
 * unset. Nothing here validates ranges, checks that a start comes before its end, or parses the
 * date strings.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class SurveyBodyVO implements Serializable {
    /**
     * Explicit serial version; serialized forms stay compatible only while it is unchanged.
     */
    private static final long serialVersionUID = 6855910892234810228L;
    private Integer areaId;
    private Integer cityId;
    private String createUserId;
    /**
     * The end*Date fields pair with the start*Date fields below by event name (Assign, Begin,
     * Cancel, Complete, Create). Both halves are plain strings, so their format is whatever the
     * caller supplies.
     */
    private String endAssignDate;
    private String endBeginDate;
    private String endCancelDate;
    private String endCompleteDate;
    private String endCreateDate;
    private Integer fxtCompanyId;
    private String names;
    /**
     * orderBy and sort are independent: orderBy is free text and sort is an Integer, and no code
     * here ties one to the other or restricts their values.
     */
    private String orderBy;
    /**
     * Paging values are Integers with no defaults, so a fresh instance has a null page index and
     * size rather than 0; a reader that unboxes them to int without a null check throws
     * NullPointerException.
     */
    private Integer pageIndex;
    private Integer pageSize;
    private Integer sort;
    private String startAssignDate;
    private String startBeginDate;
    private String startCancelDate;
    private String startCompleteDate;
    private String startCreateDate;
    /**
     * stateCode, subCompanyId, surveyClass, sysTypeCode and typeCode are all nullable Integers, so
     * null stays distinct from 0 here.
     */
    private Integer stateCode;
    private Integer subCompanyId;
    private Integer surveyClass;
    private Integer sysTypeCode;
    private String taskType;
    private String transmitUserId;
    private Integer typeCode;
    private String userId;

    /**
     * Getters return the stored references unchanged, so a getter on an unset field returns null.
     */
    public Integer getAreaId() {
        return this.areaId;
    }

    public Integer getCityId() {
        return this.cityId;
    }

    public String getCreateUserId() {
        return this.createUserId;
    }

    public String getEndAssignDate() {
        return this.endAssignDate;
    }

    public String getEndBeginDate() {
        return this.endBeginDate;
    }

    public String getEndCancelDate() {
        return this.endCancelDate;
    }

    public String getEndCompleteDate() {
        return this.endCompleteDate;
    }

    public String getEndCreateDate() {
        return this.endCreateDate;
    }

    public Integer getFxtCompanyId() {
        return this.fxtCompanyId;
    }

    public String getNames() {
        return this.names;
    }

    public String getOrderBy() {
        return this.orderBy;
    }

    public Integer getPageIndex() {
        return this.pageIndex;
    }

    public Integer getPageSize() {
        return this.pageSize;
    }

    public Integer getSort() {
        return this.sort;
    }

    public String getStartAssignDate() {
        return this.startAssignDate;
    }

    public String getStartBeginDate() {
        return this.startBeginDate;
    }

    public String getStartCancelDate() {
        return this.startCancelDate;
    }

    public String getStartCompleteDate() {
        return this.startCompleteDate;
    }

    public String getStartCreateDate() {
        return this.startCreateDate;
    }

    public Integer getStateCode() {
        return this.stateCode;
    }

    public Integer getSubCompanyId() {
        return this.subCompanyId;
    }

    public Integer getSurveyClass() {
        return this.surveyClass;
    }

    public Integer getSysTypeCode() {
        return this.sysTypeCode;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public String getTransmitUserId() {
        return this.transmitUserId;
    }

    public Integer getTypeCode() {
        return this.typeCode;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Setters assign without checks, so null or an empty string is stored as given and overwrites
     * any earlier value.
     */
    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setEndAssignDate(String endAssignDate) {
        this.endAssignDate = endAssignDate;
    }

    public void setEndBeginDate(String endBeginDate) {
        this.endBeginDate = endBeginDate;
    }

    public void setEndCancelDate(String endCancelDate) {
        this.endCancelDate = endCancelDate;
    }

    public void setEndCompleteDate(String endCompleteDate) {
        this.endCompleteDate = endCompleteDate;
    }

    public void setEndCreateDate(String endCreateDate) {
        this.endCreateDate = endCreateDate;
    }

    public void setFxtCompanyId(Integer fxtCompanyId) {
        this.fxtCompanyId = fxtCompanyId;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Zero or negative page values are accepted as they are.
     */
    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    /**
     * Start dates are stored independently of their end counterparts, so setting only one side
     * leaves the other null.
     */
    public void setStartAssignDate(String startAssignDate) {
        this.startAssignDate = startAssignDate;
    }

    public void setStartBeginDate(String startBeginDate) {
        this.startBeginDate = startBeginDate;
    }

    public void setStartCancelDate(String startCancelDate) {
        this.startCancelDate = startCancelDate;
    }

    public void setStartCompleteDate(String startCompleteDate) {
        this.startCompleteDate = startCompleteDate;
    }

    public void setStartCreateDate(String startCreateDate) {
        this.startCreateDate = startCreateDate;
    }

    public void setStateCode(Integer stateCode) {
        this.stateCode = stateCode;
    }

    public void setSubCompanyId(Integer subCompanyId) {
        this.subCompanyId = subCompanyId;
    }

    public void setSurveyClass(Integer surveyClass) {
        this.surveyClass = surveyClass;
    }

    public void setSysTypeCode(Integer sysTypeCode) {
        this.sysTypeCode = sysTypeCode;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTransmitUserId(String transmitUserId) {
        this.transmitUserId = transmitUserId;
    }

    public void setTypeCode(Integer typeCode) {
        this.typeCode = typeCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
