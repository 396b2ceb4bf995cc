/*
 * Pairs an integer company id with a short name, each with a plain getter and setter. An id that
 * is never set reads as 0.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class BankBean implements Serializable {
	private int companyid;
	private String shortname;
	public int getCompanyid() {
		return companyid;
	}
	public String getShortname() {
		return shortname;
	}
	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}
	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
}
