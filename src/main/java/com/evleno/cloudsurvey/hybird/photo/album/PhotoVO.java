/*
 * Serializable value holder for a labelled option with a value, an extra string and a checked
 * flag.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import java.io.Serializable;

public class PhotoVO implements Serializable {

    private static final long serialVersionUID = -5853376156786706627L;
    /**
     * The string fields start empty rather than null, so the getters return an empty string until
     * a value is set.
     */
    private String label = "";
    private String value = "";
    private String extra = "";
    private boolean checked;

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getExtra() {
        return extra;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isChecked() {
        return checked;
    }
}
