/*
 * Carries the details of a new survey task as a plain mutable bean. It holds the entrust id, the
 * location as province, city and area ids with their names, the surveyor, the bank-side contact,
 * the company ids and several type codes. Each getter returns its field unchanged and each setter
 * overwrites it, with no checks between fields. Unset int fields read as 0 and unset strings as
 * null, because nothing is initialised.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class NewSurveyBodyVO implements Serializable
{
	/**
	 * userId, like every int field here, starts at 0, so a body whose userId was never set cannot
	 * be told apart from one set to 0.
	 */
	int userId;
	int  entrustID;//调查任务的委托Id
	/**
	 * Location is kept as separate id and name pairs for province, city and area; each setter
	 * stores its value on its own, so nothing keeps an id matching its name.
	 */
	int  cityId;
	String cityName;
	int  areaId;
	String   areaName;
	String  address;//调查任务的地址
	String  names;//调查人姓名
	/**
	 * workers holds a single int, while names and workersName are separate strings; no setter
	 * derives one of these from another, so a caller must fill each one it needs.
	 */
	int workers;//调查人id
	String workersName;//调查人员
	String  delegator;//委托人
	String splatype;
	String surveyClass;//调查类型
	/**
	 * sysTypeCode, typeCode and proTypeCode are three independent int codes with no range check,
	 * and any code left unset reads as 0.
	 */
	int sysTypeCode;
	String bankCompanyName;//银行的公司名称
	String bankDepartmentName;//所属支行
	String bankQueryUser;//银行操作人
	String bankPhone;//银行人员联系方式
	int provinceId;
	String provinceName;
	/**
	 * fxtCompanyId and subCompanyId are primitive ints, so a missing company reads as 0 rather
	 * than null.
	 */
	int fxtCompanyId;
	int subCompanyId;
	String userName;
	String contactName;
	String  contactPhone;
	int objectId;
	int templateId;
	int typeCode;
	int proTypeCode;

	
	
	/**
	 * The accessors are plain reads and writes with no validation, trimming or copying; the fields
	 * are package-private, so code in the same package can read or change them without going
	 * through these methods.
	 */
	public String getAddress() {
		return address;
	}
	public int getAreaId() {
		return areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public String getBankCompanyName() {
		return bankCompanyName;
	}
	public String getBankDepartmentName() {
		return bankDepartmentName;
	}
	public String getBankPhone() {
		return bankPhone;
	}	
	public String getBankQueryUser() {
		return bankQueryUser;
	}
	public int getCityId() {
		return cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public String getContactName() {
		return contactName;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public String getDelegator() {
		return delegator;
	}	
	public int getEntrustID() {
		return entrustID;
	}
	public int getFxtCompanyId() {
		return fxtCompanyId;
	}	
	public String getNames() {
		return names;
	}
	public int getObjectId() {
		return objectId;
	}	
	public int getProTypeCode() {
		return proTypeCode;
	}
	public int getProvinceId() {
		return provinceId;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public String getSplatype() {
		return splatype;
	}	
	public int getSubCompanyId() {
		return subCompanyId;
	}
	public String getSurveyClass() {
		return surveyClass;
	}
	public int getSysTypeCode() {
		return sysTypeCode;
	}
	public int getTemplateId() {
		return templateId;
	}
	public int getTypeCode() {
		return typeCode;
	}	
	public int getUserId() {
		return userId;
	}	
	public String getUserName() {
		return userName;
	}
	public int getWorkers() {
		return workers;
	}
	public String getWorkersName() {
		return workersName;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}	
	public void setBankCompanyName(String bankCompanyName) {
		this.bankCompanyName = bankCompanyName;
	}
	public void setBankDepartmentName(String bankDepartmentName) {
		this.bankDepartmentName = bankDepartmentName;
	}
	public void setBankPhone(String bankPhone) {
		this.bankPhone = bankPhone;
	}
	public void setBankQueryUser(String bankQueryUser) {
		this.bankQueryUser = bankQueryUser;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}	
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	public void setDelegator(String delegator) {
		this.delegator = delegator;
	}
	public void setEntrustID(int entrustID) {
		this.entrustID = entrustID;
	}
	public void setFxtCompanyId(int fxtCompanyId) {
		this.fxtCompanyId = fxtCompanyId;
	}	
	public void setNames(String names) {
		this.names = names;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}	
	public void setProTypeCode(int proTypeCode) {
		this.proTypeCode = proTypeCode;
	}	
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}	
	public void setSplatype(String splatype) {
		this.splatype = splatype;
	}	
	public void setSubCompanyId(int subCompanyId) {
		this.subCompanyId = subCompanyId;
	}
	public void setSurveyClass(String surveyClass) {
		this.surveyClass = surveyClass;
	}	
	public void setSysTypeCode(int sysTypeCode) {
		this.sysTypeCode = sysTypeCode;
	}
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}	
	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setWorkers(int workers) {
		this.workers = workers;
	}
	public void setWorkersName(String workersName) {
		this.workersName = workersName;
	}
	
}
