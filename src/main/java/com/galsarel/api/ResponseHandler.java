/*
 * Turns RequestTask messages into callbacks on the handler's own thread: subclasses override the
 * empty hooks, handleMessage picks one from the message code and the parsed JSON, and the raw
 * message then always goes to onMessage.
 */
package com.galsarel.api;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler extends Handler {
    private static int requestCount = 0;

    protected void onTokenExpired(int tag) {
    }

    protected void onSuccess(JSONObject json, int tag) {
    }

    protected void onError(String msg, int tag) {
    }

    protected void onResponse(JSONObject json, int tag) {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                TaskResult result = (TaskResult) msg.obj;
                String body = result.body;
                int tag = result.code;
                try {
                    JSONObject json = new JSONObject(body);
                    // Only a body with no "status" value but a "resultCode" is judged by code:
                    // {"resultCode":1015,"msg":"x"} calls onTokenExpired unless the tag is 10000,
                    // when onError gets "x"; a body with "status" goes to onResponse.
                    if (json.isNull("status") && !json.isNull("resultCode")) {
                        int resultCode = json.getInt("resultCode");
                        if (1 == resultCode) {
                            onSuccess(json, tag);
                        } else if (1015 == resultCode && 10000 != tag) {
                            onTokenExpired(tag);
                        } else {
                            onError(json.getString("msg"), tag);
                        }
                    } else {
                        onResponse(json, tag);
                    }

                } catch (JSONException e) {
                    // A body that is not a JSON object, or a non-success code without "msg", ends
                    // here with the exception text.
                    onError(e.toString(), tag);
                }
                break;
            case 1:
                result = (TaskResult) msg.obj;
                onError(result.body, result.code);
                break;

        }
        onMessage(msg);
    }

    protected void onMessage(Message msg) {
    }
}
