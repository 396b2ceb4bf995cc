/*
 * Handles push SDK callbacks for the app. A successful bind stores the channel id and registers it
 * with the app server through SurveyServiceImpl.bindMsg, and bindCallback records the result in
 * the bound flag. Pass-through messages flow from onMessage to messageHandler, which extracts
 * "payload" and passes it to handlePushMessage. That method dispatches on the push type:
 * survey-refresh and chat pushes are rebroadcast as app intents and shown as notifications, and
 * exit logs the user out. onMessage stores the Context that handlePushMessage later uses, and the
 * unbind and tag callbacks only log.
 */
package com.evleno.cloudsurvey.hybird.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.repository.SurveyServiceImpl;
import com.evleno.cloudsurvey.hybird.utils.AlarmHelper2;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.PushBusinessMessageVO;
import com.evleno.cloudsurvey.hybird.vo.PushSurveyStateChangeVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定处理 推送消息处理
 */
public class PushBroadCast extends PushMessageReceiver {

    /**
     * Set by onMessage and read by handlePushMessage when it sends broadcasts and builds
     * notifications, so a message must arrive through onMessage before it is handled.
     */
    public Context context;
    public static StringBuilder sharedBuilder = new StringBuilder();
    /**
     * Becomes true only when the server answers the registration with code 10015; an error
     * response or a request failure sets it back to false.
     */
    public boolean bound = false;

    /**
     * Sends the push channel id to the app server, together with the saved login name, user name,
     * token, city and company ids. It does nothing when no user info is stored in preferences.
     */
    public void registerClient(Context context, String pushId) {
        UserInfo userInfo = PreferenceHelper.getUserInfo(context);
        if (userInfo != null) {
            String id = userInfo.getUserName();
            int cityId = userInfo.getCityId();
            int fxtCompanyId = userInfo.getFxtCompanyId();

            // 创建请求对象
            RequestBody<Map<String, String>> requestBody = new RequestBody<Map<String, String>>();
            requestBody.setLoginname(userInfo.getLoginName());
            requestBody.setUserName(id);
            requestBody.setToken(userInfo.getToken());
            // 添加参数数据
            Map<String, String> params = new HashMap<String, String>();
            // The params map holds only strings, so the int ids are concatenated into text; for
            // example, cityId 1 becomes "1".
            params.put("cityId", "" + cityId);
            params.put("fxtCompanyId", "" + fxtCompanyId);
            params.put("clientId", pushId);
            params.put("deviceType", "android");
            requestBody.setParams(params);
            // json字符串
            Gson gson = new Gson();
            String jsonString = gson.toJson(requestBody);
            // service
            SurveyServiceImpl service = new SurveyServiceImpl();
            service.bindMsg(bindCallback, jsonString);
        }
    }

    /**
     * 绑定token回调
     */
    private ResponseHandler bindCallback = new ResponseHandler() {
        @Override
        protected void onSuccess(JSONObject object, int code) {
            super.onSuccess(object, code);
            // Other success codes leave bound unchanged.
            if (code == 10015) {
                String msg = JsonUtils.getString(ResponseParser.MSG_KEY, object);
                LogUtils.info("bindClient", msg == null ? "" : msg);
                bound = true;
            }
        }

        @Override
        protected void onError(JSONObject object) {
            super.onError(object);
            String msg = JsonUtils.getString(ResponseParser.MSG_KEY, object);
            LogUtils.info("bindClient", msg == null ? "" : msg);
            bound = false;
        }

        @Override
        protected void onFailure(int error) {
            super.onFailure(error);
            bound = false;
        }
    };

    /**
     * 调用PushManager.startWork后，sdk将对push server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     *
     * @param context     BroadcastReceiver的执行Context
     * @param errorCode   绑定接口返回值，0 - 成功
     * @param appid       应用id。errorCode非0时为null
     * @param userId      应用user id。errorCode非0时为null
     * @param channelId   应用channel id。errorCode非0时为null
     * @param requestId   向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // 绑定成功
        if (errorCode == 0) {
            // 保存服务器推过来的唯一表识
            PreferenceHelper.setPushId(context, channelId);
            // 向服务器注册推送标识
            registerClient(context, channelId);

            // This is logged right after the registration request is sent; its outcome arrives
            // later in bindCallback.
            Log.d("BroadcastReceiver", "\u7ed1\u5b9a\u6210\u529f");
        }
    }

    /**
     * 取消绑定
     *
     * @param context     BroadcastReceiver执行的Context
     * @param errorCode   取消绑定接口返回值，0 - 成功
     * @param requestId   向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        Log.d("BroadcastReceiver", "onUnbind errorCode=" + errorCode + " requestId = " + requestId);
        // 解绑定成功
        if (errorCode == 0) {
            Log.d("BroadcastReceiver", "\u89e3\u7ed1\u6210\u529f");
        }

    }

    /**
     * 接收透传推送消息
     *
     * @param context       BroadcastReceiver的执行Context
     * @param message       推送的消息
     * @param customContent 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContent) {
        // The context is kept because handlePushMessage runs later, from the handler.
        this.context = context;
        // The raw message is posted to messageHandler, whose no-argument Handler is bound to the
        // looper of the thread that created this receiver, so parsing happens there rather than
        // inside the SDK callback.
        Message msg = new Message();
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }

    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                // The push body is expected to be a JSON object with a "payload" string. getString
                // throws if that key is missing; the catch below absorbs the exception, and an
                // empty payload is ignored.
                JSONObject object = JsonUtils.toJsonObject(msg.obj.toString());
                String message = object.getString("payload");
                if (message != null && !message.equals("")) {
                    handlePushMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * 接收通知点击的函数。 注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
     *
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContent) {
        String notifyString = "\u901a\u77e5\u70b9\u51fb title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContent;
        Log.d("BroadcastReceiver", notifyString);

        if (!TextUtils.isEmpty(customContent)) {
            try {
                JSONObject customJson = new JSONObject(customContent);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * setTags() 的回调函数。
     *
     * @param context     上下文
     * @param errorCode   错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags  设置成功的tag
     * @param failTags    设置失败的tag
     * @param requestId   分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        // This only logs the outcome; no other code reacts to tag results.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d("BroadcastReceiver", responseString);

    }

    /**
     * delTags() 的回调函数。
     *
     * @param context     上下文
     * @param errorCode   错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags  成功删除的tag
     * @param failTags    删除失败的tag
     * @param requestId   分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d("BroadcastReceiver", responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context     上下文
     * @param errorCode   错误码。0表示列举tag成功；非0表示失败。
     * @param tags        当前应用设置的所有tag。
     * @param requestId   分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d("BroadcastReceiver", responseString);
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContent) {

    }

    /**
     * 处理推送消息
     * @param message  消息
     */
    public void handlePushMessage(String message) {

        // Parses the payload's own JSON. "pushtype" takes priority; otherwise "msgType" is
        // lower-cased so that, for example, "CHAT" matches "chat". If neither key exists,
        // getString throws a JSONException, which is caught at the end.
        try {
            JSONObject jsonObject = JsonUtils.toJsonObject(message);
            String pushType = null;
            if (!jsonObject.isNull("pushtype")) {
                pushType = jsonObject.getString("pushtype");
            } else {
                pushType = jsonObject.getString("msgType").toLowerCase();
            }
            // Stops before any dispatch, and without the final log line, when no user can be
            // loaded or the login name is empty.
            if (EvlenoApplication.loadUserInfo(true) == null
                    || EvlenoApplication.getUserInfo().getLoginName().equals("")) {
                return;
            }

            Gson gson = new Gson();
            // The refresh intent is broadcast even without "content"; only the extra and the
            // notification depend on that key.
            if (pushType.equals(PushType.REFEASH_SURVEY.getValue())) {
                Intent intent = new Intent();
                intent.setAction("com.evleno.hybird.push.refeash.survey");
                if (jsonObject.has("content")) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    String json = content.toString();
                    // Gson maps the "content" object onto PushSurveyStateChangeVO, which is
                    // attached to the intent under "surveyStateChange".
                    PushSurveyStateChangeVO stateChange = gson.fromJson(json, PushSurveyStateChangeVO.class);
                    intent.putExtra("surveyStateChange", stateChange);

                    // 发出通知
                    String alertMsg = stateChange.getAlertMsg();
                    Random rand = new Random();
                    // Random ids in the range 0–9999 let successive pushes appear as separate
                    // notifications instead of replacing one another.
                    int notifyId = rand.nextInt(10000);
                    AlarmHelper2 helper = new AlarmHelper2(context);
                    String msg = StringUtils.nullToEmpty(alertMsg);
                    helper.showPushNotification(notifyId, msg, 200L);
                }
                context.sendBroadcast(intent);
            } else if (pushType.equals(PushType.TALK.getValue())) {
                // 更新讨论组
                PushBusinessMessageVO messageVO = gson.fromJson(jsonObject.toString(), PushBusinessMessageVO.class);
                if (messageVO != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.evleno.hybird.push.talk.action");
                    intent.putExtra("message", messageVO);
                    context.sendBroadcast(intent);

                    // 发出通知
                    Random rand = new Random();
                    // A random id in the range 0–19999 is used for chat notifications.
                    int notifyId = rand.nextInt(20000);
                    AlarmHelper2 helper = new AlarmHelper2(context);
                    String msg = StringUtils.nullToEmpty(messageVO.getContent());
                    helper.showPushNotification(notifyId, msg, 200L);

                }
            } else if (pushType.equals(PushType.EXIT.getValue())) {
                // The application context is cast to EvlenoApplication to reach logoutAndExit.
                EvlenoApplication app = (EvlenoApplication) context.getApplicationContext();
                app.logoutAndExit();
            }

            // Types that match no branch are only logged here.
            LogUtils.info("BroadcastReceiver", StringUtils.nullToEmpty(message));
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.error("parsePushMessage", "\u89e3\u6790\u900f\u5f7b\u63a8\u9001\u6d88\u606f\u5f02\u5e38!");
        }
    }

}
