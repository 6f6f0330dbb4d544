/*
 * Shows a full-screen ad page in a WebView inside one RelativeLayout, held in one shared instance,
 * using the same flow as the banner. Here the page fills its parent. The load result goes to
 * KpBack.setView together with the layout, and only the polling runnable reports it. Load errors
 * only clear the flag and the view. Clicked non-apk links dismiss the page without opening
 * anything else.
 */
package yw.mz.game.views.KP.getview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import yw.mz.game.b.Init;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.downfile.downapks.DownLoadApk;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.LogCommitUtiles;

public class KpView {
	private static String TAG = "KpView   ";
	private static KpView mChildView;
	private static Activity mAct;
	private int display;
	private RelativeLayout mRelativeLayout;
	private WebView wv;
	private RelativeLayout.LayoutParams params;	

	private WindowManager mWindowManager;
	private boolean isSuc;
	private static Init.KpBack mShowBack;
	private static BeanData mzBeanData;
	private static boolean isStartTimer = false;

	/**
	 * Replaces the stored activity on every call; the constructor reads mAct, so the first call
	 * needs a usable activity.
	 */
	public static KpView getInstance(Activity c) {
		mAct = c;
		if (mChildView == null) {
			mChildView = new KpView();
		}
		return mChildView;
	}

	@SuppressWarnings("deprecation")
	public KpView() {

		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mAct
					.getSystemService(Context.WINDOW_SERVICE);
		}

		DisplayMetrics metric = new DisplayMetrics();
		mAct.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);

		if (metric.widthPixels <= metric.heightPixels) {
			display = metric.widthPixels;
		} else {
			display = metric.widthPixels;
		}
		// Uses 480 pixels when the metrics report a zero width; getParams ignores this value.
		if (display == 0) {
			display = 480;
		}
		mRelativeLayout = new RelativeLayout(mAct.getApplicationContext());
	}

	int ci = 0;

	@SuppressLint("SetJavaScriptEnabled")
	public View getViews(final Init.KpBack showBack, BeanData beanData) {
		mShowBack = showBack;
		mzBeanData = beanData;
		isSuc = false; // 新的页面，重新判断是否加载成功
		wv = new WebView(mAct.getApplicationContext());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.setHorizontalScrollbarOverlay(true);
		wv.getSettings().setUseWideViewPort(true);

		wv.setWebChromeClient(new WebChromeClient() {// 监听网页加载进度

					public void onProgressChanged(WebView view, int progress) {
						Debug.mPrintLog(TAG + "网页加载的进度    =" + progress);
						// Only sets the flag; the polling runnable makes the callback.
						if (progress >= 90) {
							isSuc = true;
						}
					}
				});
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {// 加载页面发生错误时调用的方法
				Debug.mPrintLog(TAG + "WebView setWebViewClient()    onReceivedError() "
						+ description);
				// Clearing the flag stops a pending check from reporting success. If the load
				// never reached 90, the poller then reports failure after its 30 checks.
				isSuc = false;
				dismissBanner(false);
			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {

				// Cancelling stops the load of a page with an SSL error.
				handler.cancel();

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				wv.canGoBack();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Debug.mPrintLog(TAG + "WebView setWebViewClient()    shouldOverrideUrlLoading() 获取点击操作的url "
						+ url);

				// Holds the last three characters, or null for URLs of three characters or fewer,
				// which then skip the apk branch.
				String mString = null;
				if (url.length() > 3) {
					mString = url.substring(url.length() - 3, url.length());
				}

				if ("mzclose://".equals(url)) {
					dismissBanner(true);
				} else if ("apk".equalsIgnoreCase(mString)) {
					if (DownLoadApk.isDownLoad(mAct, url, mzBeanData)) {
						Debug.mPrintLog(TAG + "  这个广告的apk文件已经下载过了，不用再去下载了！！！");
					} else {
						LogCommitUtiles.commitApkBeginDownlod(mzBeanData);
					}
				} else if (url.length() > 0) {
					// Marks the ad played and clears the view; no further view is opened.
					dismissBanner(true);
				}
				return true;
			}
		});

		wv.loadUrl(mzBeanData.getVdPich5Url());

		mRelativeLayout.addView(wv, getParams(display));
		isShow();
		return mRelativeLayout;
	}

	public View getView() {
		return mRelativeLayout;
	}

	public RelativeLayout.LayoutParams getParams(int display) {
		if (params == null) {
			// Both sizes fill the parent and the display argument is unused; the params are cached
			// after the first call, and rule 13 centres the view.
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(13);
		}
		return params;
	}

	/**
	 * 查看是否加载成功
	 */
	private void isShow() {
		final Handler mHandler = new Handler();
		// 定义一个Runnable对象
		Runnable runnable = new Runnable() {

			public void run() {
				if (isSuc) {
					Debug.mPrintLog(TAG + " 加载成功了");
					// Success passes true and the layout that holds the loaded WebView.
					mShowBack.setView(true, mRelativeLayout);
				} else {
					// 每隔2s检查一次，最多30次
					ci++;
					// With one immediate check and 2000 ms between the rest, failure is reported
					// about 58 seconds after loading starts.
					if (ci == 30) {
						Debug.mPrintLog(TAG
								+ " 加载失败了,在规定时间没有启动起来webView");
						dismissBanner(false);
						if (mShowBack != null) {
							mShowBack.setView(false, mRelativeLayout);
						}
					} else {
						mHandler.postDelayed(this, 2000);
					}

				}

			}
		};
		// Reset before the first post so each load gets its own 30 checks.
		ci = 0; // 每次加载重新计数
		mHandler.post(runnable);// 执行
	}

	/**
	 * 关闭Banner
	 */
	public void dismissBanner(boolean isPlay) {
		if (isStartTimer) {
			isStartTimer = false;
		}

		if (isPlay) {
			// Needs mzBeanData from getViews; it stores the ad's id and style as played.
			DBTool.getInstance(mAct).updateState(mzBeanData.getId(), DBTool.stateIsPlay, mzBeanData.getStyle() + "", DBTool.isUp, false);
		}

		// Removes the WebView only; the layout is reused by later getViews calls.
		mRelativeLayout.removeAllViews();
	}

}
