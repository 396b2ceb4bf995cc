/*
 * Records a planned survey for a user: the survey id, the user name, the planned time and a string
 * form of the survey. It also holds an existence flag, which only setExist changes. All time and
 * id values are kept as strings.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class PlanSurveyVO implements Serializable {
    private static final long serialVersionUID = 5334990211992392038L;
    String sid;
    String username;
    String planTime;
    /**
     * toSurveyVOString is a plain String; this class neither builds nor parses it.
     */
    String toSurveyVOString;
    boolean isExist;

    public PlanSurveyVO() {
    }

    /**
     * The four-argument constructor leaves isExist at false; only setExist changes it.
     */
    public PlanSurveyVO(String sid, String username, String planTime, String toSurveyVOString) {
        this.sid = sid;
        this.username = username;
        this.planTime = planTime;
        this.toSurveyVOString = toSurveyVOString;
    }

    public String getPlanTime() {
        return planTime;
    }

    public String getSid() {
        return sid;
    }

    public String getToSurveyVOString() {
        return toSurveyVOString;
    }

	public String getUsername() {
        return username;
    }

	public boolean isExist() {
        return isExist;
    }

	public void setExist(boolean isExist) {
        this.isExist = isExist;
    }

	public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

	public void setSid(String sid) {
        this.sid = sid;
    }

    public void setToSurveyVOString(String toSurveyVOString) {
        this.toSurveyVOString = toSurveyVOString;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
