/*
 * Plain mutable record of one previously used login: user id, username, password and the remmber
 * value, all strings, plus an int announcement version. It is filled either through the
 * four-argument constructor or through setters, and getters read each field back.
 */
package com.evleno.cloudsurvey.hybird.vo;

/**
 * 历史用户记录
 *
 */
public class UserHistory {


	private String userid;
	
	private String remmber;

	private String username;
	
	private String password;
	
	private int    announcementVersion;   //公告版本

	public UserHistory(){
	}
	
	/**
	 * Sets the four strings in the given order; announcementVersion stays 0 until
	 * setAnnouncementVersion is called.
	 */
	public UserHistory(String userid, String remmber, String username,
			String password) {
		this.userid = userid;
		this.remmber = remmber;
		this.username = username;
		this.password = password;
	}
	
	public int getAnnouncementVersion() {
		return announcementVersion;
	}
	public String getPassword() {
		return password;
	}
	public String getRemmber() {
		return remmber;
	}
	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}


	public void setAnnouncementVersion(int announcementVersion) {
		this.announcementVersion = announcementVersion;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public void setRemmber(String remmber) {
		this.remmber = remmber;
	}


	public void setUserid(String userid) {
		this.userid = userid;
	}


	public void setUsername(String username) {
		this.username = username;
	}
}
