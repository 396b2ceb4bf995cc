/*
 * Pairs an integer company id with a sid. The sid is a boxed Long, so it stays null until set,
 * while the company id defaults to 0.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class GetSurveyTemplaterBodyVO implements Serializable{
	int fxtCompanyId;
	Long sid;
	
	public int getFxtCompanyId() {
		return fxtCompanyId;
	}
	
	public Long getSid() {
		return sid;
	}

	public void setFxtCompanyId(int fxtCompanyId) {
		this.fxtCompanyId = fxtCompanyId;
	}

	
	public void setSid(Long sid) {
		this.sid = sid;
	}
	
	
}
