/*
 * Holds a city's alias, integer id and name, and can be built either empty or with all three at
 * once.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class CityInfo implements Serializable {
	private static final long serialVersionUID = 2700955174463097201L;
	String alias;
	int cityId;
	String cityName;

	public CityInfo() {
	}

	/**
	 * The argument order is alias, id, name. The two strings share one type, so swapping them
	 * still compiles.
	 */
	public CityInfo(String alias, int cityId, String cityName) {
		this.alias = alias;
		this.cityId = cityId;
		this.cityName = cityName;
	}

	public String getAlias() {
		return alias;
	}

	public int getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
