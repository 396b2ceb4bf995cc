/*
 * Base Handler that turns HttpClientHelper's messages into overridable callbacks. Message 0 calls
 * onStart, message 1 calls onFailure(505), and message 2 parses the Result text as JSON and
 * chooses onSuccess, onError or an application logout. onHandled runs after every message.
 */
package com.evleno.cloudsurvey.hybird.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler extends Handler {
	private static int counter = 0;
	private Context appContext;
	private String logTag = "HttpClient";

	public ResponseHandler() {
		Log.e(logTag, "HttpHandler context:" + appContext);
		appContext = EvlenoApplication.getInstance().getApplicationContext();
	}

	protected void onStart() {
	}

	protected void onSuccess(JSONObject json, int tag) {
		Log.e(logTag, "succeed");
	}

	protected void onError(JSONObject json) {
		Log.e(logTag, "failed");
	}

	protected void onFailure(int errorCode) {
		Log.e(logTag, "failed");
		switch (errorCode) {
		default:
			break;
		}
	}

	protected void onHandled(Message msg) {
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			LogUtils.info(logTag, "http connection start...");
			onStart();// 请求开始时
			break;
		case 1:// 请求错误时
			onFailure(505);
			Exception e = (Exception) msg.obj;
			e.printStackTrace();
			LogUtils.debug(appContext.getClass().getSimpleName(),
					"connection fail." + e.getMessage());
			break;
		case 2:
			HttpClientHelper.Result result = (HttpClientHelper.Result) msg.obj;
			String data = result.data;
			int tag = result.tag;
			try {
				data = data == null ? "" : data.trim();
				// A response counts as success when it has a "data" key or, lacking one, a code of
				// 0; code 4009 calls logoutAndExit. getInt throws JSONException when "code" is
				// missing or not numeric, and that case ends in onFailure(404).
				JSONObject json = JsonUtils.toJsonObject(data);
				if (json.has("data")) {
					onSuccess(json, tag);
				} else if (!json.has("data")
						&& json.getInt("code") == 0) {
					onSuccess(json, tag);
				} else if (4009 == json
						.getInt("code")) {
					((EvlenoApplication) appContext).logoutAndExit();
				} else {
					onError(json);// 服务器发送的错误提示时调用该函数
				}
			} catch (JSONException je) {
				onFailure(404);
			}
			break;
		default:
			break;
		}
		onHandled(msg);
	}
}
