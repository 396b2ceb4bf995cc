/*
 * Reports web page load progress, tagged with a type so one listener can tell several progress
 * sources apart.
 */
package com.evleno.cloudsurvey.hybird.map.navigation;

/**
 * WebView进度回调接口
 */
public interface ProgressListener {
	void onProgress(int newProgress, int type);
}
