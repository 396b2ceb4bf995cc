/*
 * Holds one place record: an address, a whole-number distance, a name and a selection flag that
 * starts false. Each field is reached only through its plain getter and setter.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class AroundBean implements Serializable {
	private String adress;
	private int distance;
	private String name;
	private boolean isSelect;

	public String getAdress() {
		return adress;
	}

	public int getDistance() {
		return distance;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
