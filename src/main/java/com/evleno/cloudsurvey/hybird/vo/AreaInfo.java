/*
 * Holds an area's id and name. Both are set once in the constructor and can only be read
 * afterwards.
 */
package com.evleno.cloudsurvey.hybird.vo;

/**
 * 行政区：编号和名称（所属城市编号不保留）。
 */
public class AreaInfo {
	private int areaId;
	private String areaName;

	public AreaInfo(int areaId, String areaName, int cityId) {
		this.areaId = areaId;
		this.areaName = areaName;
	}

	public int getAreaId() { return areaId; }
	public String getAreaName() { return areaName; }
}
