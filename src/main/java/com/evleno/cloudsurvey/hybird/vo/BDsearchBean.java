/*
 * Holds a search result's address, name and mLat/mLng coordinates. The setters return the bean
 * itself, so a result can be filled in one chained expression.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class BDsearchBean implements Serializable {
	private String address;
	private double mLat;
	private double mLng;
	private String name;

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public double getmLat() {
		return mLat;
	}

	public double getmLng() {
		return mLng;
	}

	/**
	 * Returning this lets calls chain, for example new
	 * BDsearchBean().setName(n).setmLat(22.5).setmLng(114.0). Coordinates that are never set stay
	 * 0.0.
	 */
	public BDsearchBean setAddress(String address) {
		this.address = address;
		return this;
	}

	public BDsearchBean setName(String name) {
		this.name = name;
		return this;
	}

	public BDsearchBean setmLat(double mLat) {
		this.mLat = mLat;
		return this;
	}

	public BDsearchBean setmLng(double mLng) {
		this.mLng = mLng;
		return this;
	}

}
