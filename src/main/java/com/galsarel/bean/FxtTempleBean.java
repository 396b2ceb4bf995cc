/*
 * Describes a template by name, enabled flag, page and field counts, sort order and a raw fields
 * list; fieldCount is set separately and is not tied to fields.size().
 */
package com.galsarel.bean;

import java.io.Serializable;
import java.util.List;

public class FxtTempleBean implements Serializable{

    private boolean enabled;
    private int fieldCount;
    private String name;
    private int pageCount;
    private int sortOrder;
    private List fields;

    public String getName() {
        return name;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFields(List fields) {
        this.fields = fields;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setFieldCount(int fieldCount) {
        this.fieldCount = fieldCount;
    }

    public int getFieldCount() {
        return fieldCount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * The raw list is returned as List<FxtFieldBean> without a check, so an element of the wrong
     * type only fails when a caller reads it as an FxtFieldBean.
     */
    public List<FxtFieldBean> getFields() {
        return fields;
    }
}
