/*
 * Carries one recognised text block: a box given by left, top, width and height, unlike
 * FxtSiteBean, which stores four edges. It also holds label, color, text and a fieldImg string,
 * and implements Serializable, so instances can go through PreferenceStore's object-stream
 * writers.
 */
package com.galsarel.bean;

import java.io.Serializable;

public class FxtOcrBean implements Serializable{

    /**
     * All four box values are floats with no range checks; the setters store whatever is passed.
     */
    private float width;
    private float top;
    private float left;
    private float height;
    private String label;
    private String color;
    private String text;
    private String fieldImg;

    public void setFieldImg(String fieldImg) {
        this.fieldImg = fieldImg;
    }

    public String getText() {
        return text;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getLeft() {
        return left;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getTop() {
        return top;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
