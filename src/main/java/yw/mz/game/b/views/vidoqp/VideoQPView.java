/*
 * Builds a WebView that preloads an ad landing page, and reports through the BCresult callback
 * whether the page became ready. getInstance keeps one shared VideoQPView but replaces the static
 * Activity on every call. getView makes a fresh WebView, starts a poll that checks once per second
 * and then starts loading the URL. The poll and the WebView callbacks share the static isSuc and
 * isError flags: a page that reaches full progress while a player is running sets isSuc, and a
 * load error during playback sets isError. setClick must run before a link is tapped, since the
 * URL handler uses the stored dialog and ad data.
 */
package yw.mz.game.b.views.vidoqp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.views.videos.players.MVideoPlayActivityManager;

/**
 * 广告落地页的创建
 */
public class VideoQPView {
	private static Activity mAct;
	private WebView wv;
	private String TAG = "VideoQPView   ";
	private VideoQp mQP;
	private RelativeLayout.LayoutParams params;
	private static boolean isSuc;
	private static boolean isError;
	private static VideoQPView mQpView;
	private BeanData mADBD;

	/**
	 * Every call overwrites the static Activity, even when the instance already exists, so later
	 * WebViews, intents and download checks use the most recent Activity.
	 */
	public static VideoQPView getInstance(Activity Act) {
		mAct = Act;
		if (mQpView == null) {
			mQpView = new VideoQPView();
		}
		return mQpView;
	}

	/**
	 * 用来记录webView 加载落地页是否成功状态信息变量，最后结果是需要判断MVideoPlayActivityManager.isRuns 这个状态信息
	 * 
	 * @return
	 */
	public boolean isSuc() {
		// Ready means a finished load was recorded and no error was recorded since the last
		// getView; for example, isSuc true with isError true still gives false.
		boolean zt = false;
		Debug.mPrintLog(TAG + "预加载成功否  WebView  isSuc=" + isSuc + " isError=" + isError);
		if (isSuc && !isError) {
			zt = true;
		}
		return zt;
	}

	/**
	 * 设置状态
	 * 
	 * @param ok
	 */
	public void setPOk(boolean ok) {
		// Setting false makes isSuc() fail until a later load reaches full progress during
		// playback again.
		isSuc = ok;
		Debug.mPrintLog(TAG + "设置状态为  WebView  zt=" + isSuc);
	}

	public void setClick(VideoQp qp, BeanData adbd) {
		mQP = qp;
		mADBD = adbd;
	}

	public View getViews() {
		return wv;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor" })
	/**
	 *初始化落地页webview 的长宽等 以及加载等操作
	 *
	 *
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public View getView(final String mUrl, final BCresult bCresult) {
		isError = false; // 新的一次加载，清除上一次的失败状态
		wv = new WebView(mAct.getApplicationContext());
		wv.setBackgroundColor(0);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(false);// 水平不显示
		wv.setInitialScale(70);
		wv.setHorizontalScrollbarOverlay(true);
		wv.getSettings().setUseWideViewPort(true);// 关键点
		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
		wv.getSettings().setDomStorageEnabled(true);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a complete load counts, and only while either of the two player managers
				// reports running; a page that finishes after playback has ended leaves isSuc
				// unchanged.
				if (newProgress >= 100) {
					Debug.mPrintLog(TAG + "网页加载的进度    =" + newProgress);
					if (MVideoPlayActivityManager.isRuns || yw.mz.game.b.xx.view.vidos.MVideoPlayActivityManager.isRuns) {
						Debug.mPrintLog(TAG + "视频播放中存放webView缓冲成功状态true");
						isSuc = true;
					} else {
						Debug.mPrintLog(TAG + "视频播放已经结束不存放webView缓冲成功状态");
					}
				}
			}
		});
		// The poll is posted to the handler, not run inline, so its first check waits for the
		// queue rather than running inside this method.
		timeIsOk(bCresult);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Debug.mPrintLog(TAG + "WebView setWebViewClient()    onReceivedError() " + description);
				// Failure is reported to the caller at once, apart from the poll, which keeps
				// checking on its own schedule.
				bCresult.backResultss(false, false); // 网页加载 异常失败
				Debug.mPrintLog(TAG + " onReceivedError   网页加载异常失败了");
				// Only this package's player manager is checked here, while the progress callback
				// accepts either one.
				if (MVideoPlayActivityManager.isRuns) {
					isError = true;
				} else {
					Debug.mPrintLog(TAG + "视频播放已近结束不存放webView缓冲成功状态  false");
				}
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Cancelling the handler means a page with a certificate error is not loaded.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Debug.mPrintLog(TAG + " WebView setWebViewClient()    shouldOverrideUrlLoading() 获取点击操作的url " + url);
				// out keeps the last three characters only when the URL is longer than three; for
				// example, ".../game.apk" gives "apk", and "abc" leaves out null.
				String out = null;
				if (url.length() > 3)
					out = url.substring(url.length() - 3, url.length());
				// The close scheme must match exactly; dismissing the dialog also finishes the
				// host Activity.
				if ("mzclose://".equals(url)) { // 点击左上角的关闭
					Debug.mPrintLog(TAG + "  点击左上角叉叉关闭全屏");

					LogCommitUtiles.getInstance(mAct);
					LogCommitUtiles.commitH5Close(mADBD);
					mQP.dismiss();
				} else if ("apk".equalsIgnoreCase(out)) {// 下载类型
					// The result only picks which log entry is made; in both cases the listener is
					// told about the download and the dialog closes.
					if (DownLoadApk.isDownLoad(mAct, url, mADBD)) {
						Debug.mPrintLog(TAG + "  这个广告的apk文件已经下载过了，不用再去下载了！！！");
					} else {
						LogCommitUtiles.commitApkBeginDownlod(mADBD);
						Debug.mPrintLog(TAG + "  这个广告的apk文件还没有下载过，需要去下载了！！！");
					}
					if (PubBean.getInstance().getmOnListenerVideo() != null) {
						PubBean.getInstance().getmOnListenerVideo().onVideoAdDownload();
					}
					mQP.dismiss();
				} else {// 非下载类型（网页）
					if (PubBean.getInstance().getmOnListenerVideo() != null) {
						PubBean.getInstance().getmOnListenerVideo().onVideoClick();
					}
					// Any other URL opens outside the WebView through a VIEW intent, and a missing
					// handler app is only logged.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						mAct.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Debug.mPrintLog(TAG + "没有可以打开此链接的应用 " + url);
					}
				}
				// Returning true keeps every tapped URL out of this WebView.
				return true;
			}

		});
		try {
			// Exceptions from loadUrl are only logged, and the poll still decides the reported
			// outcome.
			wv.loadUrl(mUrl);
		} catch (Exception e) {
			Debug.mPrintLog(TAG + "WebView返回为空的情况或者其他的异常处理");
		}
		return wv;
	}

	public RelativeLayout.LayoutParams getParams() {
		// Made once and reused for every WebView this instance builds.
		if (params == null) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		return params;
	}

	/**
	 * Retry counter shared by every poll on this instance; it is reset to 0 only when a poll
	 * reports a result.
	 */
	int ci;

	private void timeIsOk(final BCresult back) {
		final Handler h = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() { 

				if (isSuc()) { // 缓存成功后退出递归处理，并返回缓存成功
					back.backResultss(true, false);
					ci = 0;
				} else {
					// During playback the poll retries every second until ci reaches 20: checks
					// run at ci 0 through 20, so 21 checks over about 20 seconds before failure.
					// Once playback stops, the poll ends with no callback and ci is not reset.
					if (MVideoPlayActivityManager.isRuns) {
						Debug.mPrintLog(TAG + "webView循环失败的次数ci=" + ci);
						if (ci >= 20) {
							back.backResultss(false, false);
							ci = 0;
						} else {
							ci++;
							h.postDelayed(this, 1000);
						}
					} else {
						Debug.mPrintLog(TAG + "此次广告展示结束不用再加载webview广告");
					}
				}
			}
		};
		h.post(r);
	}

	/**
	 * Only halts the current load; the WebView and the flags are kept.
	 */
	public void stopWebLoading() {
		if (wv != null) {
			Debug.mPrintLog(TAG + "关闭weview预加载");
			wv.stopLoading();
		}
	}

	/**
	 * Every call in this code passes false for isNet.
	 */
	public interface BCresult {
		/**
		 * 
		 * @param zt
		 *            是否缓存成功
		 */
		void backResultss(boolean zt, boolean isNet);
	}
}
