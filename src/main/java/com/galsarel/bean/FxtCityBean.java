/*
 * Holds one city entry as a name and code, optionally with a province and sort index; it is
 * Serializable, so lists of it can pass through PreferenceStore's object-stream writers.
 */
package com.galsarel.bean;

import java.io.Serializable;

public class FxtCityBean implements Serializable {

    private String province;
    private String name;
    private int sortIndex;
    private String code;

    /**
     * Leaves province null and sortIndex 0.
     */
    public FxtCityBean(String name, String code) {
        this.code = code;
        this.name = name;
    }

    public FxtCityBean(String province, String name, int sortIndex, String code) {
        this.province = province;
        this.name = name;
        this.sortIndex = sortIndex;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
