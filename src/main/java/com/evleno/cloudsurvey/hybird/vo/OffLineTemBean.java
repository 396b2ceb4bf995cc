/*
 * A mutable row model for the offline template list. exist defaults to false, code to 0, and name
 * and time to null until they are set.
 */
package com.evleno.cloudsurvey.hybird.vo;

/**
 * 离线模板列表的一行：类型名称、类型代码、本地是否已有模板及其更新时间。
 */
public class OffLineTemBean {
	private String name;
	private int code;
	private boolean exist;
	private String time;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	public boolean isExist() { return exist; }
	public void setExist(boolean exist) { this.exist = exist; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
}
