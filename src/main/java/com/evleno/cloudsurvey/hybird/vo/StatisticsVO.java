/*
 * Holds summary survey counts: the total, in progress, complete, the last week and the last month,
 * plus an active-area label. Values are stored exactly as set, and every count starts at 0.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class StatisticsVO implements Serializable {
    private static final long serialVersionUID = 7555069646497541598L;
    /**
     * The counts are independent ints; nothing here checks that surveying and complete add up to
     * totalNum, or that latestWeek is no more than latestMonth.
     */
    int totalNum;
    int surveying;
    int complete;
    int latestWeek;
    int latestMonth;
    /**
     * activeArea is a plain string label with no format check, and it stays null until
     * setActiveArea is called.
     */
    String activeArea;


    public String getActiveArea() {
        return activeArea;
    }

    public int getComplete() {
        return complete;
    }

    public int getLatestMonth() {
        return latestMonth;
    }


    public int getLatestWeek() {
        return latestWeek;
    }

    public int getSurveying() {
        return surveying;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setActiveArea(String activeArea) {
        this.activeArea = activeArea;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setLatestMonth(int latestMonth) {
        this.latestMonth = latestMonth;
    }


    public void setLatestWeek(int latestWeek) {
        this.latestWeek = latestWeek;
    }

    public void setSurveying(int surveying) {
        this.surveying = surveying;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
