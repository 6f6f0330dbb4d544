/*
 * A web view set up for ad pages, with JavaScript and DOM storage on and pages scaled to the
 * screen width; it is focusable so it can take key events.
 */
package com.zalbevo.video;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 广告内置浏览器使用的WebView，打开脚本和页面缩放
 */
class VideoWebView extends WebView {

	public VideoWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
}
