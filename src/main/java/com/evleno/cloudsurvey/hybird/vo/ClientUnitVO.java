/*
 * Holds a company's id, name and type. The no-arg constructor leaves the id at 0 and both strings
 * null.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class ClientUnitVO implements Serializable {
	private static final long serialVersionUID = 3182545813272060790L;
	int companyid;
	String companyname;
	String companytype;

	public ClientUnitVO() {
	}


	/**
	 * The order is id, name, type. Name and type are both strings, so a call with them swapped
	 * still compiles.
	 */
	public ClientUnitVO(int companyid, String companyname, String companytype) {
		this.companyid = companyid;
		this.companyname = companyname;
		this.companytype = companytype;
	}

	public int getCompanyid() {
		return companyid;
	}

	public String getCompanyname() {
		return companyname;
	}

	public String getCompanytype() {
		return companytype;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public void setCompanytype(String companytype) {
		this.companytype = companytype;
	}

}
