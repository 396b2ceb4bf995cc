/*
 * Serializable bean for one survey template: ids, a template name, a time string, custom-field and
 * return text, and a photetype string. Most ids are primitive ints, so an unset one reads as 0.
 * subcompanyid is a nullable Integer, so it can hold no value at all.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class SurveyTemplateVO implements Serializable {
    /**
     * Serial version 1; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    private int bankTemplateId;
    private String customfields;
    private int fxtcompanyid;
    private int id;
    private String photetype;
    private String returntext;
    /**
     * returntype is an int with no range check.
     */
    private int returntype;
    /**
     * Only subcompanyid is boxed, so getSubcompanyid may return null; a caller that unboxes it to
     * int must check first.
     */
    private Integer subcompanyid;
    private int surveytypecode;
    private String templatename;
    /**
     * time is kept as a raw string, with no parsing or format check here.
     */
    private String time;

    public int getBankTemplateId() {
        return this.bankTemplateId;
    }

    public String getCustomfields() {
        return this.customfields;
    }

    public int getFxtcompanyid() {
        return this.fxtcompanyid;
    }

    public int getId() {
        return this.id;
    }

    public String getPhotetype() {
        return this.photetype;
    }

    public String getReturntext() {
        return this.returntext;
    }

    public int getReturntype() {
        return this.returntype;
    }

    public Integer getSubcompanyid() {
        return this.subcompanyid;
    }

    public int getSurveytypecode() {
        return this.surveytypecode;
    }

    public String getTemplatename() {
        return this.templatename;
    }

    public String getTime() {
        return this.time;
    }

    public void setBankTemplateId(int bankTemplateId) {
        this.bankTemplateId = bankTemplateId;
    }

    /**
     * customfields and returntext are stored verbatim; nothing here decodes them.
     */
    public void setCustomfields(String customfields) {
        this.customfields = customfields;
    }

    public void setFxtcompanyid(int fxtcompanyid) {
        this.fxtcompanyid = fxtcompanyid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhotetype(String photetype) {
        this.photetype = photetype;
    }

    public void setReturntext(String returntext) {
        this.returntext = returntext;
    }

    public void setReturntype(int returntype) {
        this.returntype = returntype;
    }

    public void setSubcompanyid(Integer subcompanyid) {
        this.subcompanyid = subcompanyid;
    }

    public void setSurveytypecode(int surveytypecode) {
        this.surveytypecode = surveytypecode;
    }

    public void setTemplatename(String templatename) {
        this.templatename = templatename;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
