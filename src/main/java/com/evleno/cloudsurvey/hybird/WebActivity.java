/*
 * Shows a web page in an in-app WebView below the app's title bar. Callers start it through
 * openUrl or openWithTitle, which pass title and url as extras. onCreate takes those values from
 * saved state when the activity is recreated, or from the intent otherwise, and builds the view;
 * onResume then loads the url. The page's own title replaces the bar text when it arrives, and
 * back, whether from the key or the title bar, steps through the WebView history before leaving.
 */
package com.evleno.cloudsurvey.hybird;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WebActivity extends BaseActivity implements View.OnClickListener{

	private String title;
	private String url;
	private WebView webView;


	/**
	 * Passes a null title, so the bar shows the default text until the page reports its own title.
	 */
	public static void openUrl(Activity context, String url){
		openWithTitle(context, null, url);
	}

	public static void openWithTitle(Activity context, String title, String url){
		Intent intent = new Intent(context, WebActivity.class);

		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	private void initViews(){
		setContentView(R.layout.activity_web);
		initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		// A null or empty title falls back to the default bar text.
		if(TextUtils.isEmpty(title)){
			titleCenterText.setText("云查勘");
		}else{
			titleCenterText.setText(title);
		}

		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDisplayZoomControls(false);   // 去掉缩放按钮
		// Wide viewport with overview mode lets pages that declare their width load zoomed out to
		// fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String viewTitle) {
				// Titles that begin with http are skipped, so a URL-like title does not replace
				// the bar text.
				if(!TextUtils.isEmpty(viewTitle) && !viewTitle.startsWith("http")){
					titleCenterText.setText(viewTitle);
				}
				super.onReceivedTitle(view, viewTitle);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Delegating to the default returns false, so links load inside this WebView
				// instead of leaving the app.
				return super.shouldOverrideUrlLoading(view, request);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps title and url so onCreate can rebuild the page when the activity is recreated.
		outState.putString("title", title);
		outState.putString("url", url);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the intent; a recreation reads the values stored in
		// onSaveInstanceState.
		if(savedInstanceState == null){
			Intent intent = getIntent();
			title = intent.getStringExtra("title");
			url = intent.getStringExtra("url");
		}else{
			title = savedInstanceState.getString("title");
			url = savedInstanceState.getString("url");
		}
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The start URL loads only when nothing has been loaded yet, so returning to this page
		// keeps in-page navigation.
		if(webView.getUrl() == null){
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own history and closes the activity only when no history
		// is left.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}

	// #####################################
	// region OnClickListener
	// #####################################

	// AOP
	private static JoinPoint.StaticPart clickJoinPoint = null;

	@Override
	public void onClick(View v) {
		JoinPoint jpv = Factory.makeJP(clickJoinPoint, this, this, v );

		try {
			if (v.getId() == R.id.id_title_left_layout) {
				// The title-bar back area behaves exactly like the back key, history first.
				onBackPressed();
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(jpv);
		}
	}

	// AOP
	private static void initJoinPoints() {
		Factory factory = new Factory("WebActivity.java", WebActivity.class);
		// Static part for onClick, set once when the class loads; each click builds its JoinPoint
		// from it.
		clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.WebActivity", "android.view.View", "view", "", "void"), 96);
	}

	static {
		initJoinPoints();
	}
}
