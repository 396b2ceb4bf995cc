/*
 * Holds one contact: customer id, customer user name, customer name and phone number, each with a
 * getter and setter. The empty constructor leaves the id at 0 and the strings null.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class ContactVO implements Serializable{
	private static final long serialVersionUID = -8624708780848702041L;
	int customerid;
	String customerusername;
	String customername;
	String telphone;
	public ContactVO() {

	}
	/**
	 * The user name comes before the name, and all three strings share one type. A call in the
	 * wrong order therefore compiles and only shows up as mixed-up data.
	 */
	public ContactVO(int customerid, String customerusername, String customername, String telphone) {
		this.customerid = customerid;
		this.customerusername = customerusername;
		this.customername = customername;
		this.telphone = telphone;
	}
	public int getCustomerid() {
		return customerid;
	}
	public String getCustomername() {
		return customername;
	}
	public String getCustomerusername() {
		return customerusername;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setCustomerid(int customerid) {
		this.customerid = customerid;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	public void setCustomerusername(String customerusername) {
		this.customerusername = customerusername;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	

}
