/*
 * Callback through which startNavigation reports that the Baidu Map app could not be launched.
 */
package com.evleno.cloudsurvey.hybird.map.navigation;

public interface ErrorCallback {
	void onError(String error);
}
