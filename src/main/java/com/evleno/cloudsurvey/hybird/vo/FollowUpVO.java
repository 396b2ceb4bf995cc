/*
 * Holds one follow-up entry: business type code, city id, content, creation date and creator, plus
 * three integer ids. The date is kept as text, so ordering or comparing dates means parsing them
 * first. Only the default constructor exists, so every field is 0 or null until its setter runs.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class FollowUpVO  implements Serializable {
	private static final long serialVersionUID = -3708445303518248158L;
	int businessTypeCode; // 业务类型
	int cityId; // 所属城市id
	String content; // 跟进内容
	String createDate; // 创建时间
	String createUserId; // 创建人
	String createUserName; // 创建人名
	/**
	 * These three ids are plain ints, so an id that is never set reads as 0 and cannot be told
	 * apart from a real 0.
	 */
	int followUpId;
	int fxtCompanyId;
	int objectId;
	public int getBusinessTypeCode() {
		return businessTypeCode;
	}
	public int getCityId() {
		return cityId;
	}
	public String getContent() {
		return content;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getCreateUserId() {
		return createUserId;
	}
	public String getCreateUserName() {
		return createUserName;
	}
	public int getFollowUpId() {
		return followUpId;
	}
	public int getFxtCompanyId() {
		return fxtCompanyId;
	}
	public int getObjectId() {
		return objectId;
	}
	public void setBusinessTypeCode(int businessTypeCode) {
		this.businessTypeCode = businessTypeCode;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public void setFollowUpId(int followUpId) {
		this.followUpId = followUpId;
	}
	public void setFxtCompanyId(int fxtCompanyId) {
		this.fxtCompanyId = fxtCompanyId;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	
}
