/*
 * Bridges WebView page events to the app: JavaScript alerts become toasts, load progress goes to a
 * ProgressListener with a fixed type tag, and page titles become the activity title. The context
 * must be an Activity for the title cast to succeed.
 */
package com.evleno.cloudsurvey.hybird.map.navigation;

import android.app.Activity;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * WebCilent类,使用h5实现导航适用
 * 
 */
public class NavigationWebChromeClient extends WebChromeClient {
	private Context context;
	private ProgressListener progressListener;
	private int type;

	public NavigationWebChromeClient(Context context, ProgressListener progressListener, int type) {
		this.context = context;
		this.progressListener = progressListener;
		this.type = type;
	}

	/**
	 * With this constructor context and progressListener stay null, while the overrides below use
	 * both.
	 */
	public NavigationWebChromeClient() {
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
		// Returning true suppresses the default dialog, so the alert appears only as a toast;
		// confirming the result lets the script go on.
		result.confirm();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Each update is tagged with the type given at construction, letting the listener ignore
		// progress from other sources.
		progressListener.onProgress(newProgress, type);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		((Activity) context).setTitle(title);
	}
}
