/*
 * Retries a failed page: it clears the browser's failure flag, hides the error layout and reloads
 * the web view.
 */
package com.zalbevo.video;

import android.view.View;

/**
 * 点击错误布局后重新加载页面
 */
class ReloadClickListener implements View.OnClickListener {

	private DianViewAdBrowser browser;

	ReloadClickListener(DianViewAdBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		browser.loadFailed = false;
		browser.errorLayout.setVisibility(View.GONE);
		browser.webView.reload();
	}
}
