/*
 * Serializable value for one image album: its bucket id and name, a photo count kept as a decimal
 * string, a cover image id and path, and the album's photo list, which starts empty and can be
 * replaced or cleared.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片相册
 */
public class PhotoAibum implements Serializable {

    private static final long serialVersionUID = 1L;
    private int coverId;
    private String name;
    private String count;
    /**
     * Replaced by setPhotos, which accepts null, so getPhotos can return null after such a call.
     */
    private List<PhotoVO> photos=new ArrayList<PhotoVO>();
	private String bucketId;
	private String coverPath;
	public String getName() {
		return name;
	}
	public void setCoverId(int coverId) {
		this.coverId = coverId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhotos(List<PhotoVO> photos) {
		this.photos = photos;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public List<PhotoVO> getPhotos() {
		return photos;
	}
	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}
	public String getBucketId() {
		return bucketId;
	}
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	public String getCoverPath() {
		return coverPath;
	}
}
