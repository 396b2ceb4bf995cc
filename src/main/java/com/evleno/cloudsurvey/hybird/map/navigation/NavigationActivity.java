/*
 * Shows the Baidu directions page whose URL arrives as the intent data, in a WebView with
 * JavaScript and DOM storage enabled. NavigationWebChromeClient sends load progress, tagged 10009,
 * to progressListener, which drives the number progress bar and hides it at 100. Back steps
 * through the web history first, then needs a second press within 2 seconds to close the screen.
 */
package com.evleno.cloudsurvey.hybird.map.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.widget.listview.NumberProgressBar;

/**
 * 使用内嵌的h5页面实现百度地图导航功能
 */
public class NavigationActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private String url;
	/**
	 * Time of the last back press that showed the exit toast, in milliseconds; 0 until the first
	 * one.
	 */
	private long lastBackPressTime;
	private NumberProgressBar progressBar;

	// 进度类型标识 10009 对应本页面的进度条
	private ProgressListener progressListener = new ProgressListener() {
		@Override
		public void onProgress(int progress, int type) {
			if (10009 == type) {
				progressBar.setProgress(progress);
				// At 100 the bar is hidden; any lower value shows it again, so a new page load
				// displays it once more.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private void initViews() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(R.string.baidu_navigation));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		webView = (WebView) findViewById(R.id.web_navi);
		progressBar = (NumberProgressBar) findViewById(R.id.webviewProgress);
		initViews();
		Intent mIntent = getIntent();
		if (mIntent != null) {
			// getData is read directly, so the starting intent must carry a URI, as the flag-0
			// intent from startNavigation does.
			url = mIntent.getData().toString();
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);// 设置WebView是否支持Java
												// script脚本
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置在JSAPI的基础上，对于打开新窗的处理方式
		webView.loadUrl(url);
		// The same 10009 tag is passed here and checked in progressListener; changing one without
		// the other leaves the bar idle.
		webView.setWebChromeClient(new NavigationWebChromeClient(context, progressListener, 10009));
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clearCache(true) also removes disk files, so a later visit fetches the page from the
		// network again.
		webView.clearCache(true);
		webView.clearFormData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show();
			} else {
				finish();
			}
			// Back is consumed in every branch, so the default handler never finishes the activity
			// directly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
