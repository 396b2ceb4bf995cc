/*
 * Returns the fixed coordinate type string used for location results.
 */
package com.evleno.cloudsurvey.hybird.config.location;

/**
 * 定位结果的坐标系：应用的地图与保存的坐标都用百度经纬度 BD-09。
 */
public class CoordTypeProvider {
	public static String getCoordType() {
		return "bd09ll";
	}
}
