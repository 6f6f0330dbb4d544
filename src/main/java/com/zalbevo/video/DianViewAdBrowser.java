/*
 * Builds its whole layout in code: a full-size VideoWebView, a centered indeterminate progress
 * bar, and an error panel holding two asset images. The progress bar and the error panel both
 * start hidden. onCreate shows this layout and loads the intent's "url" extra if it is not empty.
 * Page events, key presses on the web view and taps on the error panel go to BrowserWebViewClient,
 * BrowserKeyListener and ReloadClickListener, each constructed with this activity. webView,
 * progressBar, errorLayout and loadFailed are package-visible, so those helpers in the same
 * package can reach them.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * 广告内置浏览器窗口，加载intent中传入的url
 */
public class DianViewAdBrowser extends Activity {

	private View contentView;
	VideoWebView webView;
	ProgressBar progressBar;
	LinearLayout errorLayout;
	boolean loadFailed;

	private View createContentView() {
		// RelativeLayout draws later children on top, so the progress bar and the error panel
		// cover the web view when they are visible.
		RelativeLayout relative = new RelativeLayout(this);
		relative.setBackgroundColor(Color.WHITE);
		webView = new VideoWebView(this);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		LayoutParams webLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		relative.addView(webView, webLP);

		progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);
		LayoutParams progressLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progressLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setVisibility(View.GONE);
		relative.addView(progressBar, progressLP);

		errorLayout = new LinearLayout(this);
		LayoutParams errorlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setLayoutParams(errorlp);
		// Opaque background, so the panel hides the web view under it while shown.
		errorLayout.setBackgroundColor(0xffd3efff);
		errorLayout.setVisibility(View.GONE);
		relative.addView(errorLayout);

		ImageView noInternetImageView = new ImageView(this);
		noInternetImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		errorLayout.addView(noInternetImageView);
		// If the asset cannot be opened or decoded, the exception is swallowed and the image stays
		// empty; the panel still works.
		try {
			noInternetImageView.setImageBitmap(BitmapFactory
					.decodeStream(getAssets().open("dj_net_error.png")));
		} catch (Exception e) {

		}
		
		ImageView reLoadImageView = new ImageView(this);
		LinearLayout.LayoutParams reloadLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 30 dp top margin is converted to pixels and separates the reload image from the
		// error image.
		reloadLP.setMargins(0, DisplayUtils.dip2px(this, 30), 0, 0);
		reLoadImageView.setLayoutParams(reloadLP);
		errorLayout.addView(reLoadImageView);
		try {
			reLoadImageView.setImageBitmap(BitmapFactory
					.decodeStream(getAssets().open("dj_net_error_reload.png")));
		} catch (Exception e) {
		}
		
		
		// The listener is on the whole panel, so a tap anywhere on it triggers a reload, not only
		// a tap on the reload image.
		errorLayout.setOnClickListener(new ReloadClickListener(this));
		
		webView.setOnKeyListener(new BrowserKeyListener(this));

		return relative;
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before loading the url, because it assigns webView.
		contentView = createContentView();
		setContentView(contentView);

		String url = getIntent().getStringExtra("url");

		// A missing or empty "url" extra leaves the browser blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}

	}



}
