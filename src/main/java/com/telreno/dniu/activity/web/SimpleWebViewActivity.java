/*
 * Shows one web page whose address comes from the simple_url extra, with an optional title from
 * simple_title, and falls back to an empty view when no address is given.
 */
package com.telreno.dniu.activity.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.telreno.dniu.R;
import com.telreno.dniu.util.view.TitleLayout;

/**
 * 简单网页：界面头部有标题栏，通过参数simple_url传入网址，可传递参数simple_title来设置标题栏的标题
 */
public class SimpleWebViewActivity extends BaseWebViewActivity {
	public TitleLayout titleLayout;
	public View emptyView;
	public String title;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_webview);
		initViews();
		initData();
		initListeners();
	}

	public void initViews() {
		titleLayout = findViewById(R.id.title_view);
		setTitleListeners(titleLayout);
		emptyView = findViewById(R.id.empty_view);
		loadingView = findViewById(R.id.content_view);
		webView = findViewById(R.id.web_view);

		// url and loadingView are fields inherited from the base class.
		url = getIntent().getStringExtra("simple_url");
		title = getIntent().getStringExtra("simple_title");
		if (!TextUtils.isEmpty(title)) {
			titleLayout.setTitle(title);
		}

		// With a null or empty address only the empty view stays visible; both the loading view
		// and the page are hidden.
		if (TextUtils.isEmpty(url)) {
			emptyView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy () {
		// The WebView is released before the base class runs its own teardown.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
