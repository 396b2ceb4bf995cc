/*
 * Wraps the WeChat open SDK's IWXAPI to launch the release build of a mini program, optionally
 * with login fields in the page path. The holder class creates the single instance on the first
 * getInstance call. The constructor reads AppContext, so AppContext.setAppContext must have run
 * first or construction throws.
 */
package com.evleno.cloudsurvey.hybird.utils;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxapiHelper {

    private static class SingletonHolder {
        private static final WxapiHelper instance = new WxapiHelper();
    }

    private IWXAPI api;

    private final String tag = "WxapiHelper";

    private WxapiHelper() {
        initApi();
    }

    public static WxapiHelper getInstance() {
        return SingletonHolder.instance;
    }

    private void initApi() {
        api = WXAPIFactory.createWXAPI(AppContext.getAppContext(), "YOUR_WX_APP_ID");
    }

    /**
     * 启动小程序
     *
     * @param username 要打开的小程序的原始ID
     * @param path 拉起小程序页面的路径
     * @return 如果拉起成功返回，true 未拉起成功返回false
     */
    public boolean launchMiniProgram(String username,String path){
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        LogUtils.debug(tag, "launchMiniProgram " + username);
        // Returns the SDK's report of whether the request was sent.
        return api.sendReq(req);
    }

    /**
     * 携带登录信息打开小程序页面
     *
     * @param userName 用户名
     * @param pwd 密码
     * @param sid 业务大类代码
     * @param appSystem 来源系统
     * @return 如果拉起成功返回，true 未拉起成功返回false
     */
    public boolean openLoginPage(String userName, final String pwd, final String sid, String appSystem){
        StringBuilder remoteHostBuilder = new StringBuilder();
        remoteHostBuilder.append("pages/redirect/redirect?");
        remoteHostBuilder.append("url=");
        remoteHostBuilder.append("/pages/detail/ck/ck");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userName", userName);
        jsonObject.addProperty("pwd", pwd);
        jsonObject.addProperty("sid", sid);
        jsonObject.addProperty("appSystem", appSystem);
        // The JSON is appended as raw text with no URL encoding, giving a path such as
        // pages/redirect/redirect?url=/pages/detail/ck/ck&query={"userName":...}.
        remoteHostBuilder.append("&query=").append(jsonObject.toString());

        boolean result = launchMiniProgram("YOUR_MINI_PROGRAM_ID", remoteHostBuilder.toString());

        return result;
    }

    public IWXAPI getApi() {
        return api;
    }
}
