/*
 * Serializable bean for a person record: account, username, telephone number, a sub-company id
 * kept as a String, an int surveyerType, and py. The three constructors set no fields, account and
 * username only, or those plus the sub-company id, type and phone. py is set only through setPy.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class TaskSaleVO implements Serializable {
    /**
     * Serial version 1; changing it breaks reading earlier serialized instances.
     */
    private static final long serialVersionUID = 1L;
    String account;
    String py;
    /**
     * subcompanyid is a String here, not an int, so comparing it with integer ids needs a
     * conversion.
     */
    String subcompanyid;
    /**
     * surveyerType stays 0 when either of the shorter constructors is used.
     */
    int surveyerType;
    String telNo;
    String username;

    public TaskSaleVO() {
    }

    public TaskSaleVO(String account, String username) {
        this.account = account;
        this.username = username;
    }

    public TaskSaleVO(String account, String username, String subcompanyid,
                      int surveyerType, String telNo) {
        this.account = account;
        this.username = username;
        this.subcompanyid = subcompanyid;
        this.surveyerType = surveyerType;
        this.telNo = telNo;
    }

    public String getAccount() {
        return this.account;
    }

    public String getPy() {
        return this.py;
    }

    public String getSubcompanyid() {
        return this.subcompanyid;
    }

    public int getSurveyerType() {
        return this.surveyerType;
    }

    public String getTelNo() {
        return this.telNo;
    }

    public String getUsername() {
        return this.username;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public void setSubcompanyid(String subcompanyid) {
        this.subcompanyid = subcompanyid;
    }

    public void setSurveyerType(int surveyerType) {
        this.surveyerType = surveyerType;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
