/*
 * Shows a statistics web page for the logged-in user in a WebView that is added to a frame layout
 * at runtime. onCreate builds the page address from the login name and city id read from
 * preferences, then creates, configures and loads the WebView, and finally wires the listeners.
 * That order is needed because each step uses fields set by the step before it. The back image
 * closes the screen, and onDestroy tears the WebView down.
 */
package com.evleno.cloudsurvey.hybird;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FootActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	WebView webView;
	UserInfo user;
	String url;
	FrameLayout container;
    ImageView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foot);
		user = PreferenceHelper.getUserInfo(this);
		url = "http://stats.cloudsurvey.example/admin/statisticalChart/footStatistics?userId=" + user.getLoginName() + "&cityId=" + user.getCityId();
		createWebView();
		configureWebView();
		bindListeners();
	}
	private void bindListeners(){
		container.setOnLongClickListener(this);
        backButton.setOnClickListener(this);
	}
	private void configureWebView(){
	   WebSettings settings = webView.getSettings();
	   settings.setJavaScriptEnabled(true); //支持与JavaScript的交互
	   settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	   webView.loadUrl(url);
	   // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
	   // another app.
	   webView.setWebViewClient(new WebViewClient(){
	   });

	}
	private void createWebView(){
	   container = (FrameLayout) findViewById(R.id.fl_foot);
           backButton = (ImageView) findViewById(R.id.iv_left);
	   webView = new WebView(getApplicationContext()); //得到WebView的实例
	   webView.setVerticalScrollBarEnabled(false); //取消右侧的滚动条提示
	   webView.setHorizontalScrollBarEnabled(false); //取消下方的滚动条提示
	   container.addView(webView);
	}
	@Override
	protected void onDestroy() {
		// Child views are removed before destroy to release the WebView's resources. The null
		// check covers an activity that ends before createWebView has run.
		if (webView != null) {
	         webView.removeAllViews();
	         webView.destroy();
	      }
		super.onDestroy();
		
	}

    static {
        ajc$preClinit();
    }
    private static JoinPoint.StaticPart onLongClickPointcut;

    @Override
    public boolean onLongClick(View v) {
        // Reads the hit test result of the last touch and returns false, so the long click is not
        // consumed and default handling goes on.
        JoinPoint connect = Factory.makeJP(onLongClickPointcut, this, this, v);
        try {
            final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            hitTestResult.getType();
            return false;
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewLongClickAOP(connect);
        }
    }

    private static JoinPoint.StaticPart onClickPointcut;

    @Override
    public void onClick(View v) {
        JoinPoint connect = Factory.makeJP(onClickPointcut, this, this, v);
        try {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;

                default:

                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(connect);
        }
    }

    /**
     * Builds both join point descriptions, for long click and for click, once during class
     * initialization.
     */
    private static void ajc$preClinit() {
        Factory b = new Factory("FootActivity.java", FootActivity.class);

        onLongClickPointcut =b.makeSJP("method-execution",b.makeMethodSig("1", "onLongClick", "com.evleno.cloudsurvey.hybird.FootActivity", "android.view.View", "v", "", "boolean"), 83);
        onClickPointcut =b.makeSJP("method-execution",b.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.FootActivity", "android.view.View", "v", "", "void"), 94);
    }
}
