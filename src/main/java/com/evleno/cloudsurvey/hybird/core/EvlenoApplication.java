/*
 * Process-wide state lives in statics on the Application: the signed-in user, the current survey,
 * and the instance itself. Open activities register in a list through addActivity and
 * removeActivity. exitProcess and logoutAndExit walk that list to finish them all. onCreate sets
 * up the shared app context, the image loader and a LocationService. pendingUri carries a camera
 * output path from the screen that starts a capture to whatever handles its result.
 */
package com.evleno.cloudsurvey.hybird.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evleno.cloudsurvey.hybird.login.LoginActivity;
import com.evleno.cloudsurvey.hybird.map.sign.LocationService;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.utils.AppContext;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;

import java.util.ArrayList;

/**
 * 应用入口：当前用户与当前查勘、打开的页面、签到定位服务
 */
public class EvlenoApplication extends Application {
	private static EvlenoApplication instance;
	private static UserInfo userInfo;
	private static SurveyVO currentSurvey;
	public static boolean initialized;

	public LocationService signManager;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	private Uri pendingUri;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here, earlier than onCreate, because static methods such as loadUserInfo pass
		// instance on to other helpers.
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.setAppContext(this);
		ImageLoaderHelper.getInstance(this).initImageLoader();
		signManager = new LocationService(getApplicationContext());
	}

	public static EvlenoApplication getInstance() {
		return instance;
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void saveUserInfo(UserInfo info) {
		userInfo = info;
	}

	// 从配置中重新读取登录用户
	public static UserInfo loadUserInfo(boolean reload) {
		// With reload false, an already cached user is kept; true always rereads preferences.
		if (reload || userInfo == null) {
			userInfo = PreferenceHelper.getUserInfo(instance);
		}
		return userInfo;
	}

	public static SurveyVO getCurrentSurvey() {
		return currentSurvey;
	}

	public static void saveCurrentSurvey(SurveyVO survey) {
		currentSurvey = survey;
	}

	/**
	 * These three pass the application instance to ResponseParser and return its lists as they
	 * come.
	 */
	public static ArrayList<Integer> getSurveyIds() {
		return ResponseParser.getStateCodes(instance);
	}

	public static ArrayList<Integer> getTypeCodes() {
		return ResponseParser.getTypeCodes(instance);
	}

	public static ArrayList<String> getLabels() {
		return ResponseParser.getTypeLabels(instance);
	}

	/**
	 * Activities are held here until removeActivity is called with the same object.
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	// 产品对应的应用ID（thirdpartyData.apps 中的 appid），与 SchedulingPreviewActivity 的转换一致
	public int getProductCode() {
		// Needs a loaded user. The user's product type maps to an app id: 1003007, 1003008 and
		// 1003103 give 1003102, and 1003101 gives 1003100. Any other code, such as 1003022, is
		// returned unchanged.
		switch (userInfo.getProductTypeCode()) {
			case 1003007: case 1003008: case 1003103: return 1003102;
			case 1003101: return 1003100;
			default: return userInfo.getProductTypeCode();
		}
	}

	public Uri getPendingUri() {
		return pendingUri;
	}

	public void setPendingUri(Uri uri) {
		pendingUri = uri;
	}

	// 关闭所有页面并结束进程
	public void exitProcess() {
		// The loop runs over a copy, so activities can be removed from the list while they finish
		// without breaking the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// finish() only schedules each close; killing the process right after ends everything at
		// once.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 登录失效：需重新登录，关闭所有页面并回到登录页
	public void logoutAndExit() {
		PreferenceHelper.setRelogin(this, true);
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isHint", true);
		// NEW_TASK is required when an activity is started from the Application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
