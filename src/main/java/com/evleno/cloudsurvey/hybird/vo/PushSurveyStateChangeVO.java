/*
 * Carries a push notice that a survey's state changed: the survey id, a cancel flag, the alert
 * text and a names string. It can be built empty or through the four-argument constructor, which
 * assigns all fields.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class PushSurveyStateChangeVO implements Serializable {
	private static final long serialVersionUID = -6338730574050734548L;
	String sid;
	/**
	 * isCancel is an int flag rather than a boolean; values are stored as given with no range
	 * check, and the no-argument constructor leaves it at 0.
	 */
	int isCancel;
	String alertMsg;
	String names;
	public PushSurveyStateChangeVO(){
		super();
	}
	public PushSurveyStateChangeVO(String sid, int isCancel, String alertMsg, String names) {
		super();
		this.sid = sid;
		this.isCancel = isCancel;
		this.alertMsg = alertMsg;
		this.names = names;
	}
    public String getAlertMsg() {
        return alertMsg;
    }
	public int getIsCancel() {
        return isCancel;
    }
	public String getNames() {
        return names;
    }
    public String getSid() {
        return sid;
    }
	public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }
	public void setIsCancel(int isCancel) {
        this.isCancel = isCancel;
    }
	public void setNames(String names) {
        this.names = names;
    }
	public void setSid(String sid) {
        this.sid = sid;
    }

}
