/*
 * Groups ChildBean entries under a group id and a group name.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;
import java.util.List;

public class GroupBean implements Serializable {
	private static final long serialVersionUID = 7205879920008724016L;
	private String groupId;
	private String groupName;
	List<ChildBean> childBeans;

	/**
	 * Returns the stored list itself rather than a copy, so a caller that adds or removes entries
	 * changes this bean. It is null until setChildBeans runs.
	 */
	public List<ChildBean> getChildBeans() {
		return childBeans;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setChildBeans(List<ChildBean> childBeans) {
		this.childBeans = childBeans;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
