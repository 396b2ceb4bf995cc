// Stand-in for the Baidu push SDK's PushMessageReceiver: a BroadcastReceiver that hands what it is given
// to the app's callbacks. Action "com.baidu.android.pushservice.action." + MESSAGE | BIND | UNBIND |
// SET_TAGS | DEL_TAGS | LIST_TAGS | notification.CLICK | notification.ARRIVED; extras: message,
// custom_content, title, description, error_code (int), app_id, user_id, channel_id, request_id,
// tags / success_tags / fail_tags (string lists).
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int error = intent.getIntExtra("error_code", 0);
        String request = intent.getStringExtra("request_id");
        switch (String.valueOf(intent.getAction()).replace("com.baidu.android.pushservice.action.", "")) {
            case "MESSAGE": onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content")); break;
            case "BIND": onBind(context, error, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                    intent.getStringExtra("channel_id"), request); break;
            case "UNBIND": onUnbind(context, error, request); break;
            case "SET_TAGS": onSetTags(context, error, intent.getStringArrayListExtra("success_tags"),
                    intent.getStringArrayListExtra("fail_tags"), request); break;
            case "DEL_TAGS": onDelTags(context, error, intent.getStringArrayListExtra("success_tags"),
                    intent.getStringArrayListExtra("fail_tags"), request); break;
            case "LIST_TAGS": onListTags(context, error, intent.getStringArrayListExtra("tags"), request); break;
            case "notification.CLICK": onNotificationClicked(context, intent.getStringExtra("title"),
                    intent.getStringExtra("description"), intent.getStringExtra("custom_content")); break;
            case "notification.ARRIVED": onNotificationArrived(context, intent.getStringExtra("title"),
                    intent.getStringExtra("description"), intent.getStringExtra("custom_content")); break;
            default: break;
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
