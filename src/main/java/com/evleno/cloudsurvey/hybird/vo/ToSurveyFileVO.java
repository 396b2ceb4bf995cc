/*
 * Serializable bean describing one file record: id, an objectId, name, path, smallImgPath, size,
 * an image type string and a type code. All fields are nullable wrappers or strings, so a fresh
 * instance holds only nulls, and nothing here validates them.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class ToSurveyFileVO implements Serializable {
    /**
     * Fixed serial version; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 5266205066314393275L;
    /**
     * fileSize is an Integer, so sizes above Integer.MAX_VALUE cannot be represented, and unboxing
     * a null size throws NullPointerException.
     */
    private Integer fileSize;
    private Integer flieTypeCode;
    private Long id;
    private String imageType;
    private String name;
    private Long objectId;
    private String path;
    private String smallImgPath;

    public Integer getFileSize() {
        return this.fileSize;
    }

    public Integer getFlieTypeCode() {
        return this.flieTypeCode;
    }

    public Long getId() {
        return this.id;
    }

    public String getImageType() {
        return this.imageType;
    }

    public String getName() {
        return this.name;
    }

    public Long getObjectId() {
        return this.objectId;
    }

    public String getPath() {
        return this.path;
    }

    public String getSmallImgPath() {
        return this.smallImgPath;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setFlieTypeCode(Integer flieTypeCode) {
        this.flieTypeCode = flieTypeCode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSmallImgPath(String smallImgPath) {
        this.smallImgPath = smallImgPath;
    }
}
