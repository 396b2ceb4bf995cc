/*
 * Thin wrappers over org.json. Object parsing throws JSONException, array parsing returns null on
 * any failure, and the getters fall back to an empty string, 0 or 0L when the object is null or
 * the key is missing.
 */
package com.evleno.cloudsurvey.hybird.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 读取工具：取值失败时返回默认值
 */
public class JsonUtils {

	public static JSONObject toJsonObject(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static JSONArray toJsonArray(String json) {
		try {
			return new JSONArray(json);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getString(String key, JSONObject json) {
		// A JSON null value and a missing key both give an empty string.
		return json == null || json.isNull(key) ? "" : json.optString(key, "");
	}

	public static int getInt(String key, JSONObject json) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static long getLong(String key, JSONObject json) {
		return json == null ? 0L : json.optLong(key, 0L);
	}
}
