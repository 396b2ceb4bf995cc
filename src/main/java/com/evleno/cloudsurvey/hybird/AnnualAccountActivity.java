/*
 * Shows one web page, whose address comes from PrefsStore.getSaveZDURL, in a WebView under the
 * shared title bar. Tapping the left title area closes the screen.
 */
package com.evleno.cloudsurvey.hybird;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evleno.cloudsurvey.hybird.utils.PrefsStore;

/**
 * 年度账单：显示登录时下发的账单页面
 */
public class AnnualAccountActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_annual_account);
		// The title fields used next are available only after this call, so it has to come after
		// setContentView.
		initTitleViews();
		titleCenterText.setText(R.string.annual_account);
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(PrefsStore.getSaveZDURL(this));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
