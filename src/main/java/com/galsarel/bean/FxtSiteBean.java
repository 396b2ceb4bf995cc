/*
 * Holds a box as four edge floats, left, top, right and bottom, and serves as the position
 * attached to each FxtFieldBean. No check keeps left below right or top below bottom; it is
 * Serializable, so it travels inside stored templates.
 */
package com.galsarel.bean;

import java.io.Serializable;

public class FxtSiteBean implements Serializable{

    private float left;
    private float right;
    private float bottom;
    private float top;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
