/*
 * Makes the back key walk the web page history first, leaving the screen only when the held
 * WebView has nothing to go back to.
 */
package com.telreno.dniu.activity.web;

import android.webkit.WebView;

import com.telreno.dniu.activity.Base2Activity;

/**
 * 带WebView的Activity基类：返回键优先让网页后退
 */
public class BaseWebViewActivity2 extends Base2Activity {
    public WebView webView;

    @Override
    public void onBackPressed () {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
