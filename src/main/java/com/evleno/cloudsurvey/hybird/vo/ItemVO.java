/*
 * Holds one item with an id and text c, optional photo fields, area, mobile, sub-company and type
 * data, a number, and a selection flag. Each constructor fills one group of fields, and the rest
 * keep their initial values: id "0", most strings "", and areaname, subcompanyid, mobile and imgId
 * null. clone gives a field-by-field copy, and toString returns c alone.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class ItemVO implements Serializable, Cloneable {
	private static final long serialVersionUID = -5853376156786706627L;
	/**
	 * The initial value is the text "0", not null, so getId on an item from the no-arg or photo
	 * constructor gives "0" rather than null.
	 */
	private String id="0";

	private int state = 0;

	private String photoId = "";
	private String photoNameDateAdded = "";
	private String photoAddress = "";
	private String areaname; // 地区名称
	private String c = "";
	private String cValue = "";
	private String v = "";
	private boolean isSelect = false;
	/**
	 * This field is public and boxed, so it can be set directly and may be null. Unboxing a null
	 * into an int throws NullPointerException.
	 */
	public Integer imgId;
	private int number;
	private String subcompanyid;
	private String mobile;
	private int surveyerType;

	/**
	 * 浅拷贝
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		// Object.clone copies each field. Every field is a primitive, a String or an Integer, all
		// immutable, so the copy shares no state through which a change to one item would show up
		// in the other.
		return super.clone();
	}

	/**
	 * Keeps every initial value, so toString gives "" and isSelect is false.
	 */
	public ItemVO() {

	}
	public ItemVO(String id, String c) {
		this.id = id;
		this.c = c;
	}

	public ItemVO(String id, String c, String mobile, String subcompanyid, int surveyerType) {
		this.id = id;
		this.c = c;
		this.subcompanyid = subcompanyid;
		this.mobile = mobile;
		this.surveyerType = surveyerType;
	}

	/**
	 * Fills only the photo fields. id stays "0" and c stays "", so an item built this way prints
	 * as an empty string.
	 */
	public ItemVO(String photoId, String photoNameDateAdded, String photoAddress) {
		this.photoId = photoId;
		this.photoNameDateAdded = photoNameDateAdded;
		this.photoAddress = photoAddress;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getC() {
		return c;
	}

	public String getId() {
		return id;
	}

	public Integer getImgId() {
		return imgId;
	}

	public String getMobile() {
		return mobile;
	}

	public int getNumber() {
		return number;
	}

	public String getPhotoAddress() {
		return photoAddress;
	}

	public String getPhotoId() {
		return photoId;
	}

	public String getPhotoNameDateAdded() {
		return photoNameDateAdded;
	}

	public int getState() {
		return state;
	}

	public String getSubcompanyid() {
		return subcompanyid;
	}

	public int getSurveyerType() {
		return surveyerType;
	}

	public String getV() {
		return v;
	}

	public String getcValue() {
		return cValue;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public void setC(String c) {
		this.c = c;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgId(Integer imgId) {
		this.imgId = imgId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setPhotoAddress(String photoAddress) {
		this.photoAddress = photoAddress;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public void setPhotoNameDateAdded(String photoNameDateAdded) {
		this.photoNameDateAdded = photoNameDateAdded;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSubcompanyid(String subcompanyid) {
		this.subcompanyid = subcompanyid;
	}

	public void setSurveyerType(int surveyerType) {
		this.surveyerType = surveyerType;
	}

	public void setV(String v) {
		this.v = v;
	}

	public void setcValue(String cValue) {
		this.cValue = cValue;
	}

	@Override
	public String toString() {
		// Returns c, which is "" unless a constructor or setC supplied another value. It is null
		// only if the caller passed null.
		return c;
	}

}
