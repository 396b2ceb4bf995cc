/*
 * Names one template field and links it to an FxtSiteBean holding its box edges; both are
 * Serializable, so template lists containing them can be written as object streams.
 */
package com.galsarel.bean;

import java.io.Serializable;

public class FxtFieldBean implements Serializable{

    private FxtSiteBean site;
    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setSite(FxtSiteBean site) {
        this.site = site;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public FxtSiteBean getSite() {
        return site;
    }
}
