/*
 * Serializable bean holding a company id, a sub-company id and a sub-company name; it does no
 * validation, and the setters overwrite the fields directly.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class SubCompanyVO implements Serializable {
    /**
     * Fixed serial version; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -4753016956338777305L;
    /**
     * These fields are package-private primitives, so a bean built with the no-arg constructor
     * reads both ids as 0 and the name as null.
     */
    int companyid;
    int subcompanyid;
    String subcompanyname;

    public SubCompanyVO() {
    }

    public SubCompanyVO(int companyid, int subcompanyid,
                        String subcompanyname) {
        this.companyid = companyid;
        this.subcompanyid = subcompanyid;
        this.subcompanyname = subcompanyname;
    }

    public int getCompanyid() {
        return this.companyid;
    }

    public int getSubcompanyid() {
        return this.subcompanyid;
    }

    public String getSubcompanyname() {
        return this.subcompanyname;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    public void setSubcompanyid(int subcompanyid) {
        this.subcompanyid = subcompanyid;
    }

    public void setSubcompanyname(String subcompanyname) {
        this.subcompanyname = subcompanyname;
    }
}
