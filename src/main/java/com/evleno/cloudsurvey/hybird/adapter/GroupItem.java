/*
 * Holds one group's type string, fixed at construction, and a count that setCount can change
 * later.
 */
package com.evleno.cloudsurvey.hybird.adapter;

/**
 * 首页的一个分组：类型（newtask、itinerary、oversurvey）与条数。
 */
public class GroupItem {
	private String type;
	private int count;

	public GroupItem(String type, int count) {
		this.type = type;
		this.count = count;
	}

	public String getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
