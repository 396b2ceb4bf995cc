/*
 * Holds process-wide static switches, plus helpers that find a third-party app entry in the user
 * info and build the app's working folders. Every folder getter except getDataCachePath goes
 * through dir. dir creates the folder when needed and returns its path ending in a separator, so
 * callers can append a file name.
 */
package com.evleno.cloudsurvey.hybird.config;

import android.content.Context;

import com.evleno.cloudsurvey.hybird.vo.UserInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 应用运行配置：目录与运行时开关
 */
public class AppConfig {
	// 估价宝应用id
	private static final int GJB_APP_ID = 1003100;

	public static boolean defaultEnabled;
	public static boolean debugEnabled;
	// 照片是否打印水印
	public static boolean loggedIn = true;
	public static boolean isProductMatch;
	public static String provinceName;

	/**
	 * 按应用id查找第三方应用配置
	 */
	public static UserInfo.App findAppById(UserInfo userInfo, int appId) {
		// A missing user or missing third-party data gives null, as does a search with no match.
		if (userInfo == null || userInfo.getThirdpartyData() == null) {
			return null;
		}
		ArrayList<UserInfo.App> apps = userInfo.getThirdpartyData().getAppsList();
		for (int i = 0; apps != null && i < apps.size(); i++) {
			// The int id is compared as a string with each entry's appid, and the first match
			// wins. For example, 1003100 matches an appid of "1003100" but not " 1003100".
			if (String.valueOf(appId).equals(apps.get(i).getAppid())) {
				return apps.get(i);
			}
		}
		return null;
	}

	public static UserInfo.App findGjbApp(UserInfo userInfo) {
		return findAppById(userInfo, GJB_APP_ID);
	}

	private static String dir(Context context, String name) {
		// Prefers the app's external files folder and falls back to internal storage when
		// getExternalFilesDir returns null.
		File root = context.getExternalFilesDir(null);
		File dir = new File(root != null ? root : context.getFilesDir(), name);
		// mkdirs runs on every call, so the folder is made on first use, and an existing folder is
		// left as it is.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getTempPhotoDir(Context context) {
		return dir(context, "tempSurveyPhoto");
	}

	public static String getSignaturePadDir(Context context) {
		return dir(context, "signature");
	}

	public static String getBackupDir(Context context) {
		return dir(context, "backup");
	}

	public static String getUserIconDir(Context context) {
		return dir(context, "userIconPath");
	}

	public static String getUniversalCacheDir(Context context) {
		return dir(context, "imageCache");
	}

	public static String getCachePath(Context context) {
		return dir(context, "cache");
	}

	public static String getDataCachePath(Context context) {
		// Unlike the getters above, this uses the internal cache folder and does not go through
		// dir.
		return context.getCacheDir().getAbsolutePath() + File.separator;
	}
}
