/*
 * Stores and reads app settings and session data in Android SharedPreferences, with each method
 * opening its file by name in private mode (0) and reading or writing one or two keys. Most keys
 * live in "cloudsurveyPreferInfo", the survey key and the lng_lat value use "evlenoConfig", and
 * the key-update flag uses "isNewSql". Writers call commit, so the value is on disk when the
 * method returns. Each getter supplies its own default for an absent key, and the class keeps no
 * state beyond its key-name constants.
 */
package com.evleno.cloudsurvey.hybird.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

public class PreferenceHelper {
  /**
   * The path and the matcher id are stored as a pair, so getUserIconPath can refuse a path that
   * was saved for a different matcher.
   */
  private static String iconPathKey = "user_icon_path";
  private static String iconMatcherIdKey = "user_icon_matcher_id";

  private static String notificationSettingKey = "shared_key_setting_notification";
  private static String imageCompressRatioKey = "shared_key_image_compress_ratio";

  public static String getPushId(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    // Returns the empty string until setPushId has stored a value.
    return pref.getString("pushid", "");
  }

  public static void saveUserInfo(Context context, UserInfo userInfo) {
    SharedPreferences pref =
        context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    Gson gson = new Gson();
    // The whole UserInfo is kept as one JSON string under a single key, so getUserInfo must parse
    // it with the same class to get it back.
    String json = gson.toJson(userInfo);

    SharedPreferences.Editor editor = pref.edit();

    editor.putString("key_cloudsurvey_userinfo", json);

    editor.commit();
  }

  public static void setPushId(Context context, String id) {
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    SharedPreferences.Editor edit = pref.edit();

    edit.putString("pushid", id);
    edit.commit();
  }

  public static void saveUserIconPath(Context context, String path, String matcherId) {
     SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
     SharedPreferences.Editor edit = pref.edit();

    // Both keys go out in one commit, so the path and its matcher id are always replaced together.
    edit.putString(iconPathKey, path);
    edit.putString(iconMatcherIdKey, matcherId);

    edit.commit();
  }

  public static void setFirstLaunch(Context context, boolean isFirst) {
    LogUtils.debug("CloudSurveyConfig", "isFirst:" + isFirst);
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    SharedPreferences.Editor edit = pref.edit();

    edit.putBoolean("is_first_launcher", isFirst);

    edit.commit();
  }

  public static String getStoragePath(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    // With no stored path, the external storage root from Environment is returned instead.
    return pref.getString("com_evleno_cloudsurvey",
        Environment.getExternalStorageDirectory().getPath());
  }

  public static String getUserIconPath(Context context, String matcherId) {
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    String iconPath = pref.getString(iconPathKey, "");

    String iconMatcherId = pref.getString(iconMatcherIdKey, "");
    // A null or different matcherId returns "" instead of the stored path; for example, a path
    // saved with id "a" is hidden when asked for with id "b".
    if (!iconMatcherId.equals(matcherId)) {
      return "";
    }

    return iconPath;
  }

  public static void setRelogin(Context context, boolean isNowReLogin) {
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    SharedPreferences.Editor edit = pref.edit();

    edit.putBoolean("is_relogin", isNowReLogin);

    edit.commit();
  }

  public static void setStoragePath(Context context, String absolutePath) {
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    SharedPreferences.Editor edit = pref.edit();

    edit.putString("com_evleno_cloudsurvey", absolutePath);
    edit.commit();
    edit.clear();
  }

  public static boolean isFirstLaunch(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    // Defaults to true, so a fresh install reports a first launch until setFirstLaunch stores
    // false.
    return pref.getBoolean("is_first_launcher", true);
  }
  
  public static void setSurveyKey(Context context, String key) {
    // The survey key is written to "evlenoConfig", not "cloudsurveyPreferInfo", and is read from
    // that file too.
    SharedPreferences pref = context.getSharedPreferences("evlenoConfig", 0);
    SharedPreferences.Editor edit = pref.edit();
    edit.putString("surveyKey", key);
    edit.commit();
    edit.clear();
  }

  public static boolean isFirstQuerySurvey(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    // Defaults to true until setFirstQuerySurveyDone writes false, and nothing in this class sets
    // it back.
    return pref.getBoolean("is_first_query_survey", true);
  }

  public static void setFirstQuerySurveyDone(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    SharedPreferences.Editor edit = pref.edit();

    edit.putBoolean("is_first_query_survey", false);

    edit.commit();
  }

  public static boolean isRelogin(Context context) {
    SharedPreferences pref =
        context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    // Defaults to false when setRelogin has never run.
    return pref.getBoolean("is_relogin", false);
  }

  public static UserInfo getUserInfo(Context context) {
    Gson gson = new Gson();
    SharedPreferences pref =
        context.getSharedPreferences("cloudsurveyPreferInfo", 0);
    String userInfo = pref.getString("key_cloudsurvey_userinfo", null);
    // Nothing stored and an empty stored string both end in a null result, so callers must treat
    // null as having no saved user.
    if (!StringUtils.isEmpty(userInfo)) {
      return gson.fromJson(userInfo, UserInfo.class);
    }
    return null;
  }

  public static String getLngLat(Context context) {
    SharedPreferences pref = context.getSharedPreferences("evlenoConfig", 0);
    // The fallback string "114055295,22531366" is returned whenever evlenoConfig has no lng_lat
    // entry.
    return pref.getString("lng_lat", "114055295,22531366");
  }

  public static boolean isKeyUpdated(Context context) {
    SharedPreferences pref = context.getSharedPreferences("isNewSql", 0);
    // Defaults to false, and setKeyUpdated only ever writes true, so once it is set nothing in
    // this class clears it.
    return pref.getBoolean("updateKeyFlag", false);
  }

  public static void setKeyUpdated(Context context) {
    SharedPreferences pref = context.getSharedPreferences("isNewSql", 0);
    SharedPreferences.Editor edit = pref.edit();

    edit.putBoolean("updateKeyFlag", true);

    edit.commit();
    edit.clear();
  }

}
