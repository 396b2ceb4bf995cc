/*
 * Implementations that touch views must post back to the main thread themselves.
 */
package com.evleno.cloudsurvey.plug.listener;

import org.json.JSONObject;

/**
 * Callbacks of HttpJsonPoster, on its worker thread: onResult or onError, then hideLoading.
 */
public interface ButtonAddedListener {
	void onResult(JSONObject json);

	void onError(String msg, Exception e);

	void hideLoading();
}
