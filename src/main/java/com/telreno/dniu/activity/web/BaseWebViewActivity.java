/*
 * Sets up the WebView of a web screen and keeps loadingView in step with page loads. The subclass
 * must assign url, loadingView and webView before calling initData and initListeners.
 */
package com.telreno.dniu.activity.web;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telreno.dniu.activity.BaseActivity;

/**
 * Base of the web screens: the subclass sets url, loadingView (the loading indicator) and webView;
 * initData loads the url, initListeners shows loadingView while a page loads. Back steps through the
 * page history first.
 */
public class BaseWebViewActivity extends BaseActivity {
    public String url;
    public View loadingView;
    public WebView webView;

    public void initData() {
        // Without a url nothing is loaded, and JavaScript and DOM storage stay off.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl(url);
    }

    public void initListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown again on every page start, including pages reached by links and back
                // steps.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A null webView goes straight to the normal back action.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
