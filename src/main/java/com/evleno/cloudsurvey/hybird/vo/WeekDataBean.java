/*
 * Holds one week's statistics with every value stored as a String. Rank, counts and distance need
 * parsing before any arithmetic, and a field that was never set is null.
 */
package com.evleno.cloudsurvey.hybird.vo;

/** 一周的统计：时间标记（年|周）、排名、查勘数、照片数、里程 */
public class WeekDataBean {
	private String timeFlag, sort, surveyCount, imageCount, distance;

	public String getTimeFlag() { return timeFlag; }

	public void setTimeFlag(String timeFlag) { this.timeFlag = timeFlag; }

	public String getSort() { return sort; }

	public void setSort(String sort) { this.sort = sort; }

	public String getSurveyCount() { return surveyCount; }

	public void setSurveyCount(String surveyCount) { this.surveyCount = surveyCount; }

	public String getImageCount() { return imageCount; }

	public void setImageCount(String imageCount) { this.imageCount = imageCount; }

	public String getDistance() { return distance; }

	public void setDistance(String distance) { this.distance = distance; }
}
