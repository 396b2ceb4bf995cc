/*
 * Keeps login history in two places. The history list goes through a SurveyServiceImpl repository
 * that is created on first use. The last used account, the logo path and a press flag live in the
 * private "user_login_history_infor" shared preferences file. All members are static, so every
 * caller in the process shares one repository instance.
 */
package com.evleno.cloudsurvey.hybird.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.service.repository.SurveyServiceImpl;
import com.evleno.cloudsurvey.hybird.vo.UserHistory;

import java.util.ArrayList;

public class LoginHistoryStore {
	private static String historyPrefName = "user_login_history_infor";
	/**
	 * Created by ensureService, which every repository method calls first.
	 */
	private static SurveyRepository historyService;

	public static int saveHistory(UserHistory history) {
		ensureService();
		return historyService.insertLoginHistory(history);
	}

	public static int updateHistory(UserHistory history) {
		ensureService();
		return historyService.updateLoginHistory(history);
	}

	public static int removeHistory(String userid) {
		ensureService();
		return historyService.deleteLoginHistory(userid);
	}

	public static ArrayList<UserHistory> loadHistories() {
		ensureService();
		return historyService.getLoginHistory();
	}

	public static void saveUserInfo(Context mContext, UserHistory history) {
		SharedPreferences sp = mContext.getSharedPreferences(historyPrefName,
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userid", history.getUserid());
		editor.putString("remmber", history.getRemmber());
		editor.putString("username", history.getUsername());
		editor.putString("password", history.getPassword());
		// commit writes synchronously and returns only after the preferences file is saved.
		editor.commit();
	}

	public static UserHistory loadLastHistory(Context mContext) {
		// A new object is returned even when nothing was saved. The defaults are userid "100",
		// remember "true", and an empty username and password, so callers never get null here.
		UserHistory history = new UserHistory();
		SharedPreferences sp = mContext.getSharedPreferences(historyPrefName,
				mContext.MODE_PRIVATE);
		history.setUserid(sp.getString("userid", "100"));
		history.setRemmber(sp.getString("remmber", "true"));
		history.setUsername(sp.getString("username", ""));
		history.setPassword(sp.getString("password", ""));
		return history;
	}

	public static String getLogo(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(historyPrefName,
				mContext.MODE_PRIVATE);
		// Null when no logo has been saved; LoginActivity uses that to skip loading an image.
		String logo = sp.getString("logo", null);
		return logo;

	}

	public static void saveLogo(Context mContext, String logo) {
		SharedPreferences sp = mContext.getSharedPreferences(historyPrefName,
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("logo", logo);
		editor.commit();
	}

	public static void savePressState(Context mContext, boolean value) {

		SharedPreferences sp = mContext.getSharedPreferences(historyPrefName,
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isPress", value);
		editor.commit();
	}

	public static boolean isPressed(Context mContext) {

		SharedPreferences sp = mContext.getSharedPreferences(historyPrefName,
				mContext.MODE_PRIVATE);

		// Reads true when the flag has never been written.
		return sp.getBoolean("isPress", true);
	}

	private static void ensureService() {
		if (historyService == null) {
			historyService = new SurveyServiceImpl();
		}
	}
}
