/*
 * A mutable record for one nearby-facility category: a name, a checked flag, a system flag, and
 * text fields for the search result, route and distance. It has a fixed serialVersionUID and
 * supports a shallow clone.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

/**
 * 周边配套的一个种类：名称、是否勾选、是否系统配置（不可删除），以及搜索结果、距离和线路。以 Java 序列化存入偏好设置。
 */
public class AroundKindsBeanSerializable implements Serializable, Cloneable {
	/**
	 * Kept at 1 so stored instances still deserialize after changes to the class that
	 * serialization treats as compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private boolean checked;
	private boolean sysConfig;
	private String result;
	private String line;
	private String distance;

	/**
	 * Leaves every field at its default: name, result, line and distance are null and both flags
	 * are false.
	 */
	public AroundKindsBeanSerializable() {
	}

	public AroundKindsBeanSerializable(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
	public boolean isSysConfig() { return sysConfig; }
	public void setSysConfig(boolean sysConfig) { this.sysConfig = sysConfig; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }
	public String getLine() { return line; }
	public void setLine(String line) { this.line = line; }
	public String getDistance() { return distance; }
	public void setDistance(String distance) { this.distance = distance; }

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Copies the fields one by one. The copy shares the String references, and changing a flag
		// on the copy leaves the original unchanged.
		return super.clone();
	}
}
