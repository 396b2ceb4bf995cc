/*
 * Holds one named category with line, distance and result text. The name is given at construction,
 * and every other field stays null until its setter runs.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class AroundKindsBean implements Serializable {
	private String name;
	private String line;
	private String distance;
	private String result;

	public String getDistance() {
		return distance;
	}

	public String getLine() {
		return line;
	}

	public String getName() {
		return name;
	}

	public String getResult() {
		return result;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * This is the only constructor, so every instance must be built with a name. Distance here is
	 * text, unlike the int distance in AroundBean, so numeric use needs parsing first.
	 */
	public AroundKindsBean(String name) {
		this.name = name;
	}

}
