/*
 * Describes one image by id, rotation, current path and old path, plus a bitmap kept only in
 * memory. The four-argument constructor sets everything except the old path, which is filled in
 * later through its setter.
 */
package com.evleno.cloudsurvey.hybird.vo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapInfo implements Serializable{

	private int _id;
	private String oldParh;
	/**
	 * This field is transient, so Java serialization skips it and a deserialized copy holds null
	 * here. Only the id, the paths and the rotation survive a round trip.
	 */
	private transient Bitmap bit;
	private int rotate;
	private String path;
	public BitmapInfo(){}
	public BitmapInfo(int _id, Bitmap bit, int rotate, String path) {
		this._id = _id;
		this.bit = bit;
		this.rotate = rotate;
		this.path = path;
	}
	
	public String getOldParh() {
		return oldParh;
	}
	public String getPath() {
		return path;
	}
	public int getRotate() {
		return rotate;
	}
	public int get_id() {
		return _id;
	}
	public void setOldParh(String oldParh) {
		this.oldParh = oldParh;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
	public void set_id(int _id) {
		this._id = _id;
	}

}
