/*
 * Serializable bean describing one survey case: its ids, address, remarks, the user it names, a
 * custom-fields string and a pair of Double coordinates. All fields are nullable wrappers or
 * strings with no defaults, and the accessors store and return values without conversion or
 * checks.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class SurveyCaseVO implements Serializable {
    /**
     * Fixed serial version; changing it breaks reading instances serialized before the change.
     */
    private static final long serialVersionUID = -7807942792732019482L;
    private String address;
    private Integer areaId;
    /**
     * caseId is a String while sid is a Long; they are separate values, and neither is derived
     * from the other here.
     */
    private String caseId;
    private Integer cityId;
    /**
     * customFields holds a single string; this class neither parses it nor checks that it is JSON
     * or any other format.
     */
    private String customFields;
    private Integer fxtCompanyId;
    private String names;
    private String remarks;
    private Long sid;
    private Integer subCompanyId;
    private Integer typeCode;
    private String userId;
    private String userName;
    /**
     * x and y are Double rather than double, so a case may have no coordinates; unboxing either
     * one while it is null throws NullPointerException.
     */
    private Double x;
    private Double y;

    public String getAddress() {
        return this.address;
    }

    public Integer getAreaId() {
        return this.areaId;
    }

    public String getCaseId() {
        return this.caseId;
    }

    public Integer getCityId() {
        return this.cityId;
    }

    public String getCustomFields() {
        return this.customFields;
    }

    public Integer getFxtCompanyId() {
        return this.fxtCompanyId;
    }

    public String getNames() {
        return this.names;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public Long getSid() {
        return this.sid;
    }

    public Integer getSubCompanyId() {
        return this.subCompanyId;
    }

    public Integer getTypeCode() {
        return this.typeCode;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public Double getX() {
        return this.x;
    }

    public Double getY() {
        return this.y;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public void setCustomFields(String customFields) {
        this.customFields = customFields;
    }

    public void setFxtCompanyId(Integer fxtCompanyId) {
        this.fxtCompanyId = fxtCompanyId;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSid(Long sid) {
        this.sid = sid;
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

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * There is no range check, so any Double, including NaN or null, is stored.
     */
    public void setX(Double x) {
        this.x = x;
    }

    public void setY(Double y) {
        this.y = y;
    }
}
