/*
 * Builds signed JSON request bodies for a remote service. Each public builder fills three maps,
 * appinfo (client), uinfo (user) and funinfo (call arguments), and serializes them into the string
 * "info". It then signs the call name into "sinfo" through buildSignedRequest and wraps both
 * strings in one JSON object. The signing app entry comes from the user's third-party app list,
 * matched by product code or by a URL substring, and in both cases by product type code.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 签名请求工具类
 */
public class SurveyRequestUtils {

    /**
     * Describes the client: platform, API level, version name and code, product type code and
     * distribution channel. The user is read from PreferenceHelper.
     */
    private static android.support.v4.util.ArrayMap<String, Object> buildAppInfo(Context context) {
        UserInfo userInfo = PreferenceHelper.getUserInfo(context);

        android.support.v4.util.ArrayMap<String, Object> appInfoMap = new android.support.v4.util.ArrayMap<>();
        appInfoMap.put("splatype", "android");
        appInfoMap.put("platVer", String.valueOf(Build.VERSION.SDK_INT).trim());
        appInfoMap.put("stype", "yck");
        appInfoMap.put("version", AppInfoUtils.getVersionName(context));
        appInfoMap.put("vcode", AppInfoUtils.getVersionCode(context));
        appInfoMap.put("systypecode", userInfo.getProductTypeCode());
        // The channel is read from the manifest meta-data key UMENG_CHANNEL.
        appInfoMap.put("channel", AppInfoUtils.getMetaData(context, "UMENG_CHANNEL"));
        return appInfoMap;
    }

    /**
     * 用户列表专用方法
     */
    public static String buildUserListRequest(Activity activity) {
        // Unlike the other builders, this one reads the user from the application's in-memory
        // holder and picks the app by the application's product code rather than by URL.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        UserInfo.App app = getAppById(((EvlenoApplication) activity.getApplication()).getProductCode());

        android.support.v4.util.ArrayMap<String, Object> funInfoMap = new android.support.v4.util.ArrayMap<>();
        funInfoMap.put("subcompanyid", "" + userInfo.getSubCompanyId());
        funInfoMap.put("fxtcompanyid", "" + userInfo.getFxtCompanyId());
        // userstatus is always "1".
        funInfoMap.put("userstatus", "1");

        // This repeats the buildAppInfo keys, filled from the activity and the in-memory user.
        android.support.v4.util.ArrayMap<String, Object> appInfoMap = new android.support.v4.util.ArrayMap<>();
        appInfoMap.put("splatype", "android");
        appInfoMap.put("platVer", String.valueOf(Build.VERSION.SDK_INT).trim());
        appInfoMap.put("stype", "yck");
        appInfoMap.put("version", AppInfoUtils.getVersionName(activity));
        appInfoMap.put("vcode", AppInfoUtils.getVersionCode((Context) activity));
        appInfoMap.put("systypecode", userInfo.getProductTypeCode());
        appInfoMap.put("channel", AppInfoUtils.getMetaData(activity, "UMENG_CHANNEL"));

        android.support.v4.util.ArrayMap<String, Object> userInfoMap = new android.support.v4.util.ArrayMap<>();
        userInfoMap.put("username", userInfo.getLoginName());
        userInfoMap.put("token", userInfo.getThirdpartyData().getToken());
        // The IDs go into uinfo as numbers but into funinfo as strings, so Gson writes them
        // unquoted here and quoted there.
        userInfoMap.put("fxtcompanyid", userInfo.getFxtCompanyId());
        userInfoMap.put("subcompanyid", userInfo.getSubCompanyId());

        android.support.v4.util.ArrayMap<String, Object> finRequestMap = new android.support.v4.util.ArrayMap<>();
        finRequestMap.put("appinfo", appInfoMap);
        finRequestMap.put("uinfo", userInfoMap);
        finRequestMap.put("funinfo", funInfoMap);

        Gson gson = new Gson();
        // info is a JSON text that is later stored as a string value, so it appears escaped inside
        // the outer object rather than as a nested object.
        String info = gson.toJson(finRequestMap);
        // The signed function name for this call is "ulist".
        String sinfo = buildSignedRequest(activity, app, "ulist");
        // 请求体拼接
        JSONObject jso = new JSONObject();
        // If a put fails, the error is printed and the returned object may lack that field.
        try {
            jso.put("info", info);
            jso.put("sinfo", sinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso.toString();
    }

    /**
     * Scans the app list in order and returns the first entry whose appid, parsed as an int,
     * equals appId and whose product type code matches the user's. It returns null when none
     * matches, and Integer.parseInt throws if an appid or product type code is not numeric.
     */
    public static UserInfo.App getAppById(int appId) {
        UserInfo uInfo = EvlenoApplication.getUserInfo();
        UserInfo.App app = null;
        ArrayList<UserInfo.App> appArrayList = uInfo.getThirdpartyData().getAppsList();
        for (int i = 0; i < appArrayList.size(); i++) {
            if (appId == Integer.parseInt(appArrayList.get(i).getAppid())
                    && uInfo.getProductTypeCode() == Integer.parseInt(appArrayList.get(i).getProductTypecode())) {
                app = appArrayList.get(i);
                break;
            }
        }
        return app;
    }

    /**
     * 楼盘模块楼盘下拉联想词对应接口
     *
     * @param context 上下文
     * @param cityId  城市Id
     * @param key     输入框的当前关键词
     */
    public static String buildProjectDropdownRequest(Context context, int cityId, String key) {
        org.apache.commons.codec.net.URLCodec encoder = new org.apache.commons.codec.net.URLCodec();
        try {
            // URLCodec encodes with UTF-8 by default, so "a b" becomes "a+b" and Chinese text
            // becomes %XX byte sequences. If encoding throws, the raw key is kept.
            key = encoder.encode(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The app is the first one whose URL contains "dc/active". When there is none, an empty
        // string is returned, and callers must treat "" as no request.
        UserInfo.App app = findAppByUrl("dc/active", context);
        if (app == null) {
            return "";
        }
        android.support.v4.util.ArrayMap<String, Object> funInfoMap = new android.support.v4.util.ArrayMap<>();
        funInfoMap.put("cityid", "" + cityId);
        // The key goes in already URL-encoded, so it is encoded again as JSON text inside info.
        funInfoMap.put("key", key);

        android.support.v4.util.ArrayMap<String, Object> finRequestMap = new android.support.v4.util.ArrayMap<>();
        finRequestMap.put("appinfo", buildAppInfo(context));
        finRequestMap.put("uinfo", buildUserInfo(context));
        finRequestMap.put("funinfo", funInfoMap);

        Gson gson = new Gson();
        String info = gson.toJson(finRequestMap);
        // The signed function name must match the call, here "projectdropdownlist".
        String sinfo = buildSignedRequest(context, app, "projectdropdownlist");
        // 请求体拼接
        JSONObject jso = new JSONObject();
        try {
            jso.put("info", info);
            jso.put("sinfo", sinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso.toString();
    }

    /**
     * 楼盘模块查询楼栋信息接口
     *
     * @param context   上下文
     * @param cityId    城市ID
     * @param key       输入框中当前的关键词
     * @param projectId 楼盘ID
     */
    public static String buildAutoBuildingInfoRequest(Context context, int cityId, String key, String projectId) {
        org.apache.commons.codec.net.URLCodec encoder = new org.apache.commons.codec.net.URLCodec();
        try {
            key = encoder.encode(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call signs with the same "dc/active" app as the other project lookups.
        UserInfo.App app = findAppByUrl("dc/active", context);
        if (app == null) {
            return "";
        }
        android.support.v4.util.ArrayMap<String, Object> funInfoMap = new android.support.v4.util.ArrayMap<>();
        funInfoMap.put("projectid", projectId);
        funInfoMap.put("cityid", "" + cityId);
        funInfoMap.put("key", key);

        android.support.v4.util.ArrayMap<String, Object> finRequestMap = new android.support.v4.util.ArrayMap<>();
        finRequestMap.put("appinfo", buildAppInfo(context));
        finRequestMap.put("uinfo", buildUserInfo(context));
        finRequestMap.put("funinfo", funInfoMap);

        Gson gson = new Gson();
        String info = gson.toJson(finRequestMap);
        // The signed function name is "queryautobuildinginfolist".
        String sinfo = buildSignedRequest(context, app, "queryautobuildinginfolist");
        // 请求体拼接
        JSONObject jso = new JSONObject();
        try {
            jso.put("info", info);
            jso.put("sinfo", sinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso.toString();
    }

    /**
     * 楼盘模块查询调查房号接口
     *
     * @param context   上下文
     * @param cityId    城市ID
     * @param key       输入框当前关键字
     * @param buildingId 楼ID
     * @param floorNo   层号
     */
    public static String buildAutoHouseListRequest(Context context, int cityId, String key, String buildingId, String floorNo) {
        org.apache.commons.codec.net.URLCodec encoder = new org.apache.commons.codec.net.URLCodec();
        try {
            key = encoder.encode(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfo.App app = findAppByUrl("dc/active", context);
        if (app == null) {
            return "";
        }
        android.support.v4.util.ArrayMap<String, Object> funInfoMap = new android.support.v4.util.ArrayMap<>();
        funInfoMap.put("buildingid", buildingId);
        funInfoMap.put("floorno", floorNo);
        funInfoMap.put("cityid", "" + cityId);
        funInfoMap.put("key", key);
        // Paging fields are sent as empty strings.
        funInfoMap.put("pageindex", "");
        funInfoMap.put("pagerecords", "");

        android.support.v4.util.ArrayMap<String, Object> finRequestMap = new android.support.v4.util.ArrayMap<>();
        finRequestMap.put("appinfo", buildAppInfo(context));
        finRequestMap.put("uinfo", buildUserInfo(context));
        finRequestMap.put("funinfo", funInfoMap);

        Gson gson = new Gson();
        String info = gson.toJson(finRequestMap);
        // The signed function name is "queryautohouselist".
        String sinfo = buildSignedRequest(context, app, "queryautohouselist");
        // 请求体拼接
        JSONObject jso = new JSONObject();
        try {
            jso.put("info", info);
            jso.put("sinfo", sinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso.toString();
    }

    /**
     * 楼盘模块查询楼层接口
     *
     * @param context 上下文
     * @param cityId    城市ID
     * @param key       输入框当前关键字
     * @param buildingId 楼ID
     */
    public static String buildHouseFloorListRequest(Context context, int cityId, String key, String buildingId) {
        org.apache.commons.codec.net.URLCodec encoder = new org.apache.commons.codec.net.URLCodec();
        try {
            key = encoder.encode(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfo.App app = findAppByUrl("dc/active", context);
        if (app == null) {
            return "";
        }
        android.support.v4.util.ArrayMap<String, Object> funInfoMap = new android.support.v4.util.ArrayMap<>();
        funInfoMap.put("buildingid", buildingId);
        funInfoMap.put("cityid", "" + cityId);
        funInfoMap.put("key", key);

        android.support.v4.util.ArrayMap<String, Object> finRequestMap = new android.support.v4.util.ArrayMap<>();
        finRequestMap.put("appinfo", buildAppInfo(context));
        finRequestMap.put("uinfo", buildUserInfo(context));
        finRequestMap.put("funinfo", funInfoMap);

        Gson gson = new Gson();
        String info = gson.toJson(finRequestMap);
        // The signed function name is "queryhousefloorlist".
        String sinfo = buildSignedRequest(context, app, "queryhousefloorlist");
        // 请求体拼接
        JSONObject jso = new JSONObject();
        try {
            jso.put("info", info);
            jso.put("sinfo", sinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso.toString();
    }

    /**
     * Returns the first app whose URL contains url as a substring and whose product type code
     * matches the user's, or null.
     */
    private static UserInfo.App findAppByUrl(String url, Context context) {
        UserInfo userInfo = PreferenceHelper.getUserInfo(context);
        UserInfo.App app = null;
        ArrayList<UserInfo.App> appArrayList = userInfo.getThirdpartyData().getAppsList();
        for (int i = 0; i < appArrayList.size(); i++) {
            if (appArrayList.get(i).getAppurl().contains(url)
                    && userInfo.getProductTypeCode() == Integer.parseInt(appArrayList.get(i).getProductTypecode())) {
                app = appArrayList.get(i);
                break;
            }
        }
        return app;
    }

    /**
     * Holds the same uinfo fields as buildUserListRequest, but the user is read from
     * PreferenceHelper.
     */
    private static android.support.v4.util.ArrayMap<String, Object> buildUserInfo(Context context) {
        UserInfo userInfo = PreferenceHelper.getUserInfo(context);

        android.support.v4.util.ArrayMap<String, Object> userInfoMap = new android.support.v4.util.ArrayMap<>();
        userInfoMap.put("username", userInfo.getLoginName());
        userInfoMap.put("token", userInfo.getThirdpartyData().getToken());
        userInfoMap.put("fxtcompanyid", userInfo.getFxtCompanyId());
        userInfoMap.put("subcompanyid", userInfo.getSubCompanyId());
        return userInfoMap;
    }

    /**
     * Produces the sinfo JSON from the app's id and password, the user's sign name, the current
     * time and the function name, together with a code derived from them with the app key.
     */
    private static String buildSignedRequest(Context context, UserInfo.App app, String functionName) {
        UserInfo userInfo = PreferenceHelper.getUserInfo(context);
        String appPassword = app.getApppwd();
        String signName = userInfo.getThirdpartyData().getSignName();
        // The time is formatted to the second as yyyyMMddHHmmss and URL-encoded before it is both
        // signed and sent.
        String time = StringUtils.urlEncode(DateUtils.currentTimeWithPattern("yyyyMMddHHmmss"));

        //appid、apppwd、signName、time和functionname（参数名）用ASCII值的大小升序排序然后拼接成一个字符串
        String[] signParameters = {app.getAppid(), appPassword, signName, time, functionName};
        // Strings sort by UTF-16 code unit, which for ASCII is ASCII order: digits come before
        // uppercase, and uppercase before lowercase. So {"b","10","Z"} sorts to {"10","Z","b"}.
        Arrays.sort(signParameters);
        String beforeEncryptedParameters = "";
        for (int i = 0; i < signParameters.length; i++) {
            // Joins the parts with no separator, so the example gives "10Zb".
            beforeEncryptedParameters += signParameters[i];
        }
        // The code comes from the app key and the sorted concatenation. Changing the order or the
        // set of parameters changes the code.
        String code = StringUtils.encryptWithPrefix(context, app.getAppkey(), beforeEncryptedParameters);
        LogUtils.debug("sinfo", "After sorted, the new array is: " + code);
        // The parameters are sent as plain values beside the code, keyed by name, so their order
        // here does not matter.
        android.support.v4.util.ArrayMap<String, Object> requestMap = new android.support.v4.util.ArrayMap<>();
        requestMap.put("appid", app.getAppid());
        requestMap.put("apppwd", appPassword);
        requestMap.put("signname", signName);
        requestMap.put("time", time);
        requestMap.put("functionname", functionName);
        requestMap.put("code", code);

        Gson gson = new Gson();
        // Returned as a JSON string that callers store as the sinfo string value.
        return gson.toJson(requestMap);
    }
}
