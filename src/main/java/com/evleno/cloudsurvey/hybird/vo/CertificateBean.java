/*
 * Holds one image record: creator id, two integer company ids, image name, path and sid. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding or changing
 * members can make copies serialized earlier unreadable.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class CertificateBean implements Serializable {
	private String createUserId;
	private int fxtCompanyId;
	private String imageName;
	private String path;
	private String sid;
	private int subCompanyId;
	public String getCreateUserId() {
		return createUserId;
	}
	public int getFxtCompanyId() {
		return fxtCompanyId;
	}
	public String getImageName() {
		return imageName;
	}
	public String getPath() {
		return path;
	}
	public String getSid() {
		return sid;
	}
	public int getSubCompanyId() {
		return subCompanyId;
	}
	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}
	public void setFxtCompanyId(int fxtCompanyId) {
		this.fxtCompanyId = fxtCompanyId;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setSubCompanyId(int subCompanyId) {
		this.subCompanyId = subCompanyId;
	}
}
