/*
 * Shows the operation manual in a WebView with JavaScript enabled and the page fitted to the
 * screen width. http and https links load inside the WebView, while other link schemes and
 * downloads are handed to the system through an ACTION_VIEW intent. onDestroy blanks the page,
 * detaches the WebView and destroys it.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;

    private void initTitleBar() {
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);
        titleCenterText.setText("操作手册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        initTitleBar();
        webView = (WebView) findViewById(R.id.wb_help);

        WebSettings webSettings = webView.getSettings();

        webSettings.setDisplayZoomControls(false);//不显示webview缩放按钮
        // A wide viewport together with overview mode zooms out to show the whole page width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true);
        webView.setDownloadListener(new DownloadStarter());
        webView.loadUrl("https://help.example/upload/1000/survey/manual/index.htm");
        webView.setWebChromeClient(new WebChromeClient() {

            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets the WebView load the page itself.
                    return false;
                }
                //Otherwise allow the OS to handle it
                try {
                    // Other schemes such as tel: or mailto: are given to whichever app handles
                    // them.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转
                }
                return true;
            }
        });
    }

    private class DownloadStarter implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not saved by the WebView; the URL goes to an app that can view it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads an empty page and clears history before detaching, because a WebView should be
            // removed from its parent before destroy is called; the field is then nulled so this
            // block never runs twice.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's back area uses this listener.
        finish();
    }
}
