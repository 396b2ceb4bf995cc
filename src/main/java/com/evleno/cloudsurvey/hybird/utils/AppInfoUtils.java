/*
 * Static helpers that ask the package manager for the app's version, label and manifest meta-data.
 * The rest are small device actions: reading the screen height, hiding the keyboard, starting a
 * call, creating folders and asking the media scanner to index files. Lookups of the app's own
 * package fall back to an empty string or 0 instead of throwing.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/** 应用信息(版本、渠道、名称)、屏幕、拨号、目录等 */
public class AppInfoUtils {

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null when the manifest sets none.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 显示用的版本文字 */
	public static String showVersion(Context context) {
		// For example, version name 2.1 shows as V2.1, and a missing name as just V.
		return "V" + getVersionName(context);
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** AndroidManifest 中 application 的 meta-data 值, 没有时为 "" */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			Object value = data == null ? null : data.get(key);
			// Non-string values are turned into text, so numeric meta-data gives its digits.
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static void hideSoftInput(Activity activity) {
		// The keyboard is tied to the focused view's window; with nothing focused, nothing is
		// hidden.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 拨打电话 */
	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// NEW_TASK lets a non-Activity context start the call screen. ACTION_CALL dials at once
		// and needs the CALL_PHONE permission to be granted.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void createDirectories(String[] paths, Context context) {
		// mkdirs also creates missing parents, and its result isn't checked, so folders that
		// already exist pass silently.
		for (String path : paths) new File(path).mkdirs();
	}

	/** 通知媒体库重新扫描这些路径 */
	public static void scanPaths(String[] paths, Context context) {
		// Null MIME types let the scanner go by file extension, and no completion callback is
		// given.
		MediaScannerConnection.scanFile(context, paths, null, null);
	}
}
