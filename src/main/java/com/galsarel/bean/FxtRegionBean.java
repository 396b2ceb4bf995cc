/*
 * Describes a region by top, bottom and left floats, a raw items list and an int count that is set
 * on its own, so nothing here keeps count equal to items.size(). Unlike the other beans it is not
 * Serializable, so PreferenceStore's object-stream writers could not store lists of it.
 */
package com.galsarel.bean;

import java.util.List;

public class FxtRegionBean {

    private float top;
    private float bottom;
    private int count;
    private float left;
    private List items;

    public int getCount() {
        return count;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public float getLeft() {
        return left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getTop() {
        return top;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getBottom() {
        return bottom;
    }

    public List getItems() {
        return items;
    }
}
