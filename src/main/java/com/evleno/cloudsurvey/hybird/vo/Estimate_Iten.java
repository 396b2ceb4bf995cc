/*
 * Holds one coded item: integer codeid, code and id, a String parentid and a name. It does not
 * implement Serializable.
 */
package com.evleno.cloudsurvey.hybird.vo;

public class Estimate_Iten {
	private int codeid;
	private int code;
	private int id;
	/**
	 * parentid is text while id is an int, so linking a child to its parent needs a conversion,
	 * for example "12" to 12 with Integer.parseInt.
	 */
	private String parentid;
	private String name;

	public int getCode() {
		return code;
	}

	public int getCodeid() {
		return codeid;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentid() {
		return parentid;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCodeid(int codeid) {
		this.codeid = codeid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

}
