/*
 * Loads an H5 ad page into a WebView and tracks whether that page finished loading while the video
 * player is still running, so a dialog can show it. One shared instance keeps static success and
 * error flags that the page callbacks set and that isSuc() combines. getView builds the WebView,
 * starts a once-a-second check that reports the load result through BCresult, and handles link
 * taps itself: a close scheme, .apk links, or an external viewer. XXVideoQp later places the same
 * WebView into its layout through getViews and getParams.
 */
package yw.mz.game.view.vidos.overlay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.downfile.downapks.DownLoadApk;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.xx.view.vidos.MVideoPlayActivityManager;

public class XXVideoQPView {

	/**
	 * Shared instance; each getInstance call replaces the static activity, so the most recent
	 * caller's activity is used for starting intents and logging.
	 */
	private static XXVideoQPView mQpView;
	private static Activity mAct;
	private WebView webView;
	private XXVideoQp mQP;
	private BeanData mADBD;

	int retryCount;
	private static boolean isSuc, isError;
	private String TAG = "XXVideoQPView   ";

	public static XXVideoQPView getInstance(Activity Act) {
		mAct = Act;
		if (mQpView == null) {
			mQpView = new XXVideoQPView();
		}
		return mQpView;
	}

	public boolean isSuc() {
		Debug.mPrintLog(TAG + "预加载成功否  WebView  isSuc=" + isSuc + " isError="
				+ isError);

		// Ready only when the page reached 100% and no load error was reported after the last
		// getView call.
		if (isSuc && !isError) {
			return true;
		} else {
			return false;
		}
	}

	public void setPOk(boolean zt) {
		// Called with false when the dialog closes, so the next load starts as not ready.
		isSuc = zt;
		Debug.mPrintLog(TAG + "设置状态为  WebView  zt=" + isSuc);
	}

	public interface BCresult {
		void backResultss(boolean result, boolean isNet);
	}

	public void setClick(XXVideoQp qp, BeanData adbd) {

		mQP = qp;
		mADBD = adbd;
	}

	public View getViews() {
		// Returns the WebView built by the last getView call, or null if getView has not run yet.
		return webView;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor" })
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public View getView(String mUrl, final BCresult bCresult) {
		// The success flag is not cleared here, so it keeps its value until setPOk(false) or the
		// next 100% progress.
		isError = false; // 新的一次加载，清除上一次的失败状态
		webView = new WebView(mAct.getApplicationContext()); // 创建WebView布局

		webView.setBackgroundColor(Color.TRANSPARENT);// 设置背景为透明通道
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false); // 水平不显示滚动条
		webView.setInitialScale(70);
		webView.setHorizontalScrollbarOverlay(true);


		webView.getSettings().setUseWideViewPort(true);
		
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);  //DOM storage api 缓存
		
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				Debug.mPrintLog(TAG+"网页加载的进度    ="+newProgress);
				// Success is recorded only while the video player is running, so a page that
				// finishes after playback ends is not marked ready.
				if(newProgress >= 100){//网页加载完毕
					
					if(MVideoPlayActivityManager.isRuns){
						Debug.mPrintLog(TAG+"视频播放中存放webView缓冲成功状态true");
						isSuc = true ;
					}else{
						Debug.mPrintLog(TAG+"视频播放已经结束不存放webView缓冲成功状态");
					}			
					
				}
				

			}
			
			
			
		});

		// Polling starts before the page load begins, on the looper of the thread calling getView.
		timeIsOk(bCresult);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				Debug.mPrintLog(TAG+"WebView setWebViewClient()    onReceivedError() "+description);
				// Failure is reported at once; isError also keeps isSuc() false, so the polling
				// loop later reports false as well.
				bCresult.backResultss(false, false);

				Debug.mPrintLog(TAG+" onReceivedError   网页加载异常失败了");
				
				if(MVideoPlayActivityManager.isRuns){
					isError = true ;
				}else{
					
					Debug.mPrintLog(TAG+"视频播放已近结束不存放webView缓冲成功状态  false");
				}
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				// Certificate errors cancel the load rather than continue it.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Debug.mPrintLog(TAG + " WebView setWebViewClient()    shouldOverrideUrlLoading() 获取点击操作的url "
						+ url);

				String last = null;
				if (url.length() > 3) {
					last = url.substring(url.length() - 3, url.length());
				}

				if ("mzclose://".equals(url)) {
					Debug.mPrintLog(TAG + "  点击左上角叉叉关闭全屏");

					LogCommitUtiles.getInstance(mAct);
					LogCommitUtiles.commitH5Close(mADBD);
					mQP.dismiss();
				} else if ("apk".equalsIgnoreCase(last)) {
					// The download-start event is logged only when isDownLoad returns false; the
					// overlay closes in both cases.
					if (DownLoadApk.isDownLoad(mAct, url, mADBD)) {
						Debug.mPrintLog(TAG
								+ "  这个广告的apk文件已经下载过了，不用再去下载了！！！");
					} else {
						LogCommitUtiles.commitApkBeginDownlod(mADBD);
						Debug.mPrintLog(TAG
								+ "  这个广告的apk文件还没有下载过，需要去下载！！！");
					}
					mQP.dismiss();

				} else {

					// Any other link opens in an outside app as a new task; without a matching app
					// only a log line is written.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri urlss = Uri.parse(url);
					intent.setData(urlss);
					try {
						mAct.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Debug.mPrintLog(TAG + "没有可以打开此链接的应用 " + url);
					}
				}
				// Returning true stops the WebView from navigating to any tapped link itself.
				return true;
			}

		});

		try {
			webView.loadUrl(mUrl);// 如果这里面真的是空的请求 这里会崩溃捕获异常
			Debug.mPrintLog("h5  get请求的url：" + mUrl);
		} catch (Exception e) {
			Debug.mPrintLog(TAG + "WebView返回为空的情况或者其他的异常处理");

		}

		return webView;
	}

	private RelativeLayout.LayoutParams params;

	public RelativeLayout.LayoutParams getParams() {

		if (params == null) {
			// Built once and reused: match_parent in both directions, centered.
			params = new RelativeLayout.LayoutParams(-1, -1);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		return params;
	}

	/**
	 * Checks readiness right away, then once a second: success reports true, and while the player
	 * runs up to 20 retries are made (about 20 s) before false is reported.
	 */
	private void timeIsOk(final BCresult back) {
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (XXVideoQPView.this.isSuc()) {
					back.backResultss(true, false);
					// The retry counter is a field shared by every loop started through getView.
					retryCount = 0;

				} else {
					
					if(MVideoPlayActivityManager.isRuns){
					
					Debug.mPrintLog(TAG + "webView循环失败的次数ci="
							+ retryCount);
					

					if (retryCount >= 20) {
						back.backResultss(false, false);
						retryCount = 0;
					} else {
						retryCount++;
						handler.postDelayed(this, 1000);
					}
				}else{
					
					// After playback ends the loop stops without calling back.
					Debug.mPrintLog(TAG + "此次广告展示结束不用再加载webview广告");
				}
				}
			}
		};

		handler.post(runnable);
	}

	public void stopWebLoading() {

		if (webView != null) {
			Debug.mPrintLog(TAG + "关闭weview预加载");
			// Stops only the network load; the WebView stays in place.
			webView.stopLoading();
		}

	}

}
