/*
 * Carries the few values needed to start a survey: the survey id, the splatype string and the
 * company id.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class StartSurveyBodyVO implements Serializable
{
	/**
	 * sid is a Long and can be null, unlike fxtCompanyId, which defaults to 0.
	 */
	Long sid;
	String splatype;
	int fxtCompanyId;
	
	
	public int getFxtCompanyId()
	{
		return fxtCompanyId;
	}

	public Long getSid()
	{
		return sid;
	}

	public String getSplatype()
	{
		return splatype;
	}

	public void setFxtCompanyId(int fxtCompanyId)
	{
		this.fxtCompanyId = fxtCompanyId;
	}

	public void setSid(Long sid)
	{
		this.sid = sid;
	}

	public void setSplatype(String splatype)
	{
		this.splatype = splatype;
	}	
}
