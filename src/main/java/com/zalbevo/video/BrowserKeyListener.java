/*
 * Makes the back key step back in the ad browser's page history, and closes the browser once there
 * is no page left to go back to.
 */
package com.zalbevo.video;

import android.view.KeyEvent;
import android.view.View;

/**
 * 返回键：页面能后退就后退，否则关闭浏览器
 */
class BrowserKeyListener implements View.OnKeyListener {

	private DianViewAdBrowser browser;

	BrowserKeyListener(DianViewAdBrowser browser) {
		this.browser = browser;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (browser.webView.canGoBack()) {
				browser.webView.goBack();
			} else {
				browser.finish();
			}
		}
		// Consuming both the down and the up event means each press acts once, on release.
		return true;
	}
}
