/*
 * Describes one image by integer id, local path and type string. Instances sort by id through
 * compareTo, and toString prints all three fields.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class ImageUploadBean implements Serializable,Comparable{
    private static final long serialVersionUID = -5127122837061568491L;

    private int id;
    //图片路径
    private String localPath;
    private String imageType;

    public int getId() {
        return id;
    }

    public String getImageType() {
        return imageType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    // 按 id 的数值大小比较
    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for other types; ids are ordered numerically, so 9 sorts
        // before 10.
        ImageUploadBean vo = (ImageUploadBean) another;
        // Integer.compare avoids the overflow that this.id - vo.getId() would hit, for example
        // with Integer.MIN_VALUE and 1. A null argument passes the cast and then throws
        // NullPointerException here.
        return Integer.compare(this.id, vo.getId());
    }

    @Override
    public String toString() {
        // A null path or type prints as the text null inside the quotes, for example
        // localPath='null'.
        return "ImageUploadBean{" +
                "id=" + id +
                ", localPath='" + localPath + '\'' +
                ", imageType='" + imageType + '\'' +
                '}';
    }
}
