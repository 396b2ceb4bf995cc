/*
 * Holds one person entry (mobile, py, user id, user name) as strings, and serves as the element
 * type of GroupBean's child list. The fixed serialVersionUID keeps serialized copies compatible
 * while the fields stay the same.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class ChildBean implements Serializable {
	private static final long serialVersionUID = -3638272113849309588L;
	private String mobile;
	private String py;
	private String userid;
	private String username;

	public String getMobile() {
		return mobile;
	}

	public String getPy() {
		return py;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
