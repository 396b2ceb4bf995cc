/*
 * An immutable pair of year and week, fixed at construction and read through getters.
 */
package com.evleno.cloudsurvey.hybird.vo;

/** 统计页的一周：年份与第几周 */
public class TimeBean {
	private final int year;
	private final int week;

	public TimeBean(int year, int week) {
		this.year = year;
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public int getWeek() {
		return week;
	}
}
