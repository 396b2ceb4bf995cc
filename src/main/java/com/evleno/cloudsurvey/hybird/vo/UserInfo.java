/*
 * A mutable profile of the signed-in user: login and display names, region ids and names, company
 * and sub-company, role, contact details, a token, and optional third-party login data. Most
 * fields are private with accessors, but loginName, provinceId, userName and banksubbranchidname
 * are public and can also be read or written directly. UserInfo, ThirdpartyData and App all
 * implement Serializable, so an instance can be Java-serialized together with its nested app list.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录用户信息（以 JSON 保存在配置中）
 */
public class UserInfo implements Serializable {
	/**
	 * Public, and also reached through getLoginName and setLoginName; both routes read and write
	 * this one field.
	 */
	public String loginName;
	public int provinceId;
	private String psw;
	private String avatar;
	private String provinceName;
	/**
	 * int fields such as cityId, fxtCompanyId, productTypeCode, subCompanyId and isOcrPermit are 0
	 * until they are set.
	 */
	private int cityId;
	private String cityName;
	public String userName;
	private String token;
	private String companyName;
	private int fxtCompanyId;
	private int productTypeCode;
	private int subCompanyId;
	private String URL;
	private String role;
	private String roleIds;
	private String mobile;
	/**
	 * Public with a setter but no getter in this class, so it is read through the field itself.
	 */
	public String banksubbranchidname;
	private int isOcrPermit;
	private String customername;
	private String telphone;
	private String subcompanyname;
	private String surveylogin;
	private String logo;
	private String isinner;
	private String businessusername;
	private String bussinessUserid;
	/**
	 * Null until setThirdpartyData is called.
	 */
	private ThirdpartyData thirdpartyData;

	/**
	 * 第三方应用配置
	 */
	public static class App implements Serializable {
		/**
		 * Of App's fields, appid, apppwd, appkey and appurl have getters only, productTypecode has
		 * both a getter and a setter, and signName and token have setters only.
		 */
		private String appid;
		private String apppwd;
		private String appkey;
		private String appurl;
		private String productTypecode;
		private String signName;
		private String token;

		public String getAppid() { return appid; }
		public String getApppwd() { return apppwd; }
		public String getAppkey() { return appkey; }
		public String getAppurl() { return appurl; }
		public String getProductTypecode() { return productTypecode; }
		public void setProductTypecode(String productTypecode) { this.productTypecode = productTypecode; }
		public void setSignName(String signName) { this.signName = signName; }
		public void setToken(String token) { this.token = token; }
	}

	/**
	 * 第三方登录数据
	 */
	public static class ThirdpartyData implements Serializable {
		private String signName;
		private String token;
		private ArrayList<App> apps;

		/**
		 * signName and token are fixed here, and apps stays null until setAppsList is called.
		 */
		public ThirdpartyData(String signName, String token) {
			this.signName = signName;
			this.token = token;
		}

		public String getSignName() { return signName; }
		public String getToken() { return token; }
		/**
		 * Returns the stored list itself, so a caller that changes it changes this object's list.
		 */
		public ArrayList<App> getAppsList() { return apps; }
		public void setAppsList(ArrayList<App> apps) { this.apps = apps; }
	}

	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getPsw() { return psw; }
	public void setPsw(String psw) { this.psw = psw; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public int getProvinceId() { return provinceId; }
	public void setProvinceId(int provinceId) { this.provinceId = provinceId; }
	public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
	public int getCityId() { return cityId; }
	public void setCityId(int cityId) { this.cityId = cityId; }
	public String getCityName() { return cityName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * This token is separate from the token in ThirdpartyData and the token in each App; setting
	 * one leaves the others unchanged.
	 */
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public int getFxtCompanyId() { return fxtCompanyId; }
	public void setFxtCompanyId(int fxtCompanyId) { this.fxtCompanyId = fxtCompanyId; }
	public int getProductTypeCode() { return productTypeCode; }
	public void setProductTypeCode(int productTypeCode) { this.productTypeCode = productTypeCode; }
	public int getSubCompanyId() { return subCompanyId; }
	public void setSubCompanyId(int subCompanyId) { this.subCompanyId = subCompanyId; }
	public void setURL(String URL) { this.URL = URL; }
	public String getRole() { return role; }
	public void setRole(String role) { this.role = role; }
	public void setRoleIds(String roleIds) { this.roleIds = roleIds; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	/**
	 * Writes the same public field that callers may also assign directly.
	 */
	public void setBanksubbranchidname(String banksubbranchidname) { this.banksubbranchidname = banksubbranchidname; }
	public int getIsOcrPermit() { return isOcrPermit; }
	public void setIsOcrPermit(int isOcrPermit) { this.isOcrPermit = isOcrPermit; }
	public String getCustomername() { return customername; }
	public void setCustomername(String customername) { this.customername = customername; }
	public String getTelphone() { return telphone; }
	public void setTelphone(String telphone) { this.telphone = telphone; }
	public String getSubcompanyname() { return subcompanyname; }
	public void setSubcompanyname(String subcompanyname) { this.subcompanyname = subcompanyname; }
	public String getSurveylogin() { return surveylogin; }
	public void setSurveylogin(String surveylogin) { this.surveylogin = surveylogin; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public String getIsinner() { return isinner; }
	public void setIsinner(String isinner) { this.isinner = isinner; }
	public String getBusinessusername() { return businessusername; }
	public void setBusinessusername(String businessusername) { this.businessusername = businessusername; }
	public String getBussinessUserid() { return bussinessUserid; }
	public void setBussinessUserid(String bussinessUserid) { this.bussinessUserid = bussinessUserid; }
	public ThirdpartyData getThirdpartyData() { return thirdpartyData; }
	public void setThirdpartyData(ThirdpartyData thirdpartyData) { this.thirdpartyData = thirdpartyData; }
}
