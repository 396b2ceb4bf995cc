/*
 * Handles token refresh for FxtOcrActivity. An expired token records the request code and asks
 * oAPI for a new token, and a token success saves it and resends the confirm request. Messages,
 * errors and every other success code are ignored.
 */
package com.galsarel.proimageActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import com.galsarel.api.RequestBuilder;
import com.galsarel.util.PreferenceStore;
import com.galsarel.api.ResponseHandler;

class OcrHandler extends ResponseHandler {
	WeakReference activityRef;
	
	public OcrHandler(Context activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	protected void onTokenExpired(int requestCode) {
		FxtOcrActivity activity = (FxtOcrActivity) activityRef.get();
		if (activity == null) {
			return;
		}
		// Stored on the activity; the token success branch below resends the confirm request
		// without reading it.
		activity.requestCode = requestCode;
		String body = RequestBuilder.buildAuthBody();
		activity.oAPI.requestToken(activity.ocrHandler, body);
	}

	@Override
	protected void onMessage(Message message) {
		
	}

	/**
	 * Errors, including a failed token request, are dropped here with no change to the UI.
	 */
	@Override
	protected void onError(String errorMessage, int requestCode) {
		
	}

	@SuppressLint("NewApi")
	@Override
	protected void onSuccess(JSONObject json, int requestCode) {
		FxtOcrActivity activity = (FxtOcrActivity) activityRef.get();
		if (activity == null) {
			return;
		}
		// Once a token arrives it is stored, then the confirm is resent using the static ocrBeans
		// and usedLogId.
		if (10000 == requestCode) {
			try {
				// Stored as the token and the save time in milliseconds joined by a comma.
				PreferenceStore.saveToken(activity, json.getJSONObject("data").getString("accessToken") + "," + System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String body = RequestBuilder.buildConfirmBody(FxtOcrActivity.ocrBeans, activity.usedLogId, activity);
			activity.oAPI.requestConfirmResult(activity.ocrHandler, body);
		}
	}
}
