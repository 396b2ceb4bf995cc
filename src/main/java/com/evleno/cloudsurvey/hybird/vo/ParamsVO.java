/*
 * Gathers the request parameters shared by several calls: paging, map position and search radius,
 * file upload details, and company, city and task filters. It is a mutable bean: each getter
 * returns its field and each setter overwrites it with no validation. pageSize is the only field
 * given a starting value. The rest keep Java defaults until set: 0, false or null, depending on
 * the type.
 */
package com.evleno.cloudsurvey.hybird.vo;

import com.evleno.cloudsurvey.hybird.config.constants.AppConstants;

import java.io.Serializable;

public class ParamsVO implements Serializable {
    /**
     * cityId and subCompanyId are Integer, so they can stay null to mean "not given", unlike
     * fxtCompanyId, which is an int and defaults to 0.
     */
    private Integer cityId;
    private String customFields;
    private String fileName;
    /**
     * fileSize is a long, so sizes above the int range are kept without overflow.
     */
    private long fileSize;
    private int fxtCompanyId;
    private String imageType;
    /**
     * The field isBreakPoint is exposed as isBreakPoint() and setBreakPoint(boolean), so the
     * accessor pair drops the field's is prefix.
     */
    private boolean isBreakPoint;
    /**
     * Two coordinate pairs are carried, loclat/loclng and x/y; they are stored separately and
     * nothing here converts one pair into the other.
     */
    private double loclat;
    private double loclng;
    private int mapLevel;
    private int mapSearchRadius;
    private String mediaType;
    /**
     * pageIndex has no initialiser and starts at 0.
     */
    private int pageIndex;
    /**
     * pageSize copies AppConstants.pageSize when each instance is created; a later change to that
     * constant does not reach objects that already exist, and setPageSize overrides it per
     * request.
     */
    private int pageSize = AppConstants.pageSize;
    private String remarks;
    private int sid;
    private String splatype;
    private Integer subCompanyId;
    private String taskType;
    /**
     * signTime is kept as text; no parsing or format check happens here.
     */
    private String signTime;
    private boolean saveSurveyFile;
    private double x;
    private double y;

    public Integer getCityId() {
        return cityId;
    }

    public String getCustomFields() {
        return customFields;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFxtCompanyId() {
        return fxtCompanyId;
    }

    public String getImageType() {
        return imageType;
    }

    public double getLoclat() {
        return loclat;
    }

    public double getLoclng() {
        return loclng;
    }

    public int getMapLevel() {
        return mapLevel;
    }

    public int getMapSearchRadius() {
        return mapSearchRadius;
    }

    public String getMediaType() {
        return mediaType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getSid() {
        return sid;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getSplatype() {
        return splatype;
    }

    public Integer getSubCompanyId() {
        return subCompanyId;
    }

    public String getTaskType() {
        return taskType;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public boolean isBreakPoint() {
        return isBreakPoint;
    }

    public boolean isSaveSurveyFile() {
        return saveSurveyFile;
    }

    public void setBreakPoint(boolean isBreakPoint) {
        this.isBreakPoint = isBreakPoint;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setCustomFields(String customFields) {
        this.customFields = customFields;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFxtCompanyId(int fxtCompanyId) {
        this.fxtCompanyId = fxtCompanyId;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setLoclat(double loclat) {
        this.loclat = loclat;
    }

    public void setLoclng(double loclng) {
        this.loclng = loclng;
    }

    public void setMapLevel(int mapLevel) {
        this.mapLevel = mapLevel;
    }

    public void setMapSearchRadius(int mapSearchRadius) {
        this.mapSearchRadius = mapSearchRadius;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSaveSurveyFile(boolean saveSurveyFile) {
        this.saveSurveyFile = saveSurveyFile;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public void setSplatype(String splatype) {
        this.splatype = splatype;
    }

    public void setSubCompanyId(Integer subCompanyId) {
        this.subCompanyId = subCompanyId;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
