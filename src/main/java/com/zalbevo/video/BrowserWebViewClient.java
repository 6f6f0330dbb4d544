/*
 * Drives the browser's loading UI from page events. The shared loadFailed flag is cleared when a
 * page starts and set by an error, and when the page finishes it decides whether the error layout
 * shows while the progress bar hides.
 */
package com.zalbevo.video;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 浏览器页面的加载状态：加载中显示进度条，加载失败显示错误布局
 */
class BrowserWebViewClient extends WebViewClient {

	private DianViewAdBrowser browser;

	BrowserWebViewClient(DianViewAdBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Cleared here so that an error from an earlier load does not show the error layout for
		// this one.
		browser.loadFailed = false;
		browser.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		browser.loadFailed = true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		browser.progressBar.setVisibility(View.GONE);
		browser.errorLayout.setVisibility(browser.loadFailed ? View.VISIBLE : View.GONE);
	}
}
