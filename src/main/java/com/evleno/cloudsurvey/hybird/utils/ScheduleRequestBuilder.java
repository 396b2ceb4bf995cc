/*
 * Serializes RequestBody objects to JSON for two survey calls. Both carry the user's login name,
 * user name and token, plus the survey's sid and company ID as string parameters.
 */
package com.evleno.cloudsurvey.hybird.utils;

import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.util.HashMap;

public class ScheduleRequestBuilder {

    public static String buildWxStatusRequest(UserInfo userInfo, ToSurveyVO toSurveyVO) {
        RequestBody requestBody = new RequestBody();
        requestBody.setLoginname(userInfo.getLoginName());
        requestBody.setUserName(userInfo.getUserName());
        requestBody.setToken(userInfo.getToken());
        HashMap<String, String> params =  new HashMap<>();
        // Appending "" turns each ID into the string that the string-valued map needs.
        params.put("sid", toSurveyVO.getSid()+ "");
        params.put("fxtCompanyId", toSurveyVO.getFxtCompanyId()+ "");
        // appToWxStatus is always sent as "1".
        params.put("appToWxStatus", 1 + "");
        requestBody.setParams(params);
        return new Gson().toJson(requestBody);
    }

    public static String buildSchedulesRequest(UserInfo userInfo, ToSurveyVO toSurveyVO, long time) {
        RequestBody requestBody = new RequestBody();
        requestBody.setLoginname(userInfo.getLoginName());
        requestBody.setUserName(userInfo.getUserName());
        requestBody.setToken(userInfo.getToken());
        HashMap<String, String> params =  new HashMap<>();
        params.put("sid", toSurveyVO.getSid()+ "");
        params.put("fxtCompanyId", toSurveyVO.getFxtCompanyId()+ "");
        // A time of 0 sends an empty schedules value. Any other time is formatted to the minute by
        // DateUtils.
        params.put("schedules", time == 0 ? "" : DateUtils.formatMinute(time));
        requestBody.setParams(params);
        return new Gson().toJson(requestBody);
    }
}
