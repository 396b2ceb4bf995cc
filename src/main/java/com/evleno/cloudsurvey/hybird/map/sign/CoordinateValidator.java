/*
 * Accepts a latitude and longitude pair only when both are above zero and neither prints in
 * exponent notation, which Java's Double uses below 0.001.
 */
package com.evleno.cloudsurvey.hybird.map.sign;

public class CoordinateValidator {
	public static boolean isValid(double latitude, double longitude) {
		String s = "" + latitude;
		String t = "" + longitude;
		if (latitude <= 0 || latitude <= 0 || s.contains("E") || s.contains("e")) {
			return false;
		}else if(longitude <= 0 || longitude <= 0 || t.contains("E") || t.contains("e")){
			return false;
		}
		return true;
	}
}
