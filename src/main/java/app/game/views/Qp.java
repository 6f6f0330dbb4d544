/*
 * Shows an ad web page in a transparent, untitled dialog, loading it by GET when parms is null or
 * by POST with parms as a UTF-8 body otherwise. Each onStart builds the web view and starts a
 * one-second polling loop on mHandler. The loop watches isSuc, which the chrome client sets when
 * load progress reaches 90, firing the playback callback's Suc at that moment. The loop commits a
 * show-ok log once isSuc is seen; if isSuc is still false after 20 retries, it commits a show-fail
 * log and closes the dialog. Link clicks are intercepted: the close scheme dismisses, links ending
 * in "apk" go to the download helper, and others load in place. dismiss and onStop compare the
 * host activity with PubBean's stored activity to decide whether to finish it and end video
 * playback.
 */
package app.game.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.downfile.downapks.DownLoadApk;
import yw.mz.game.b.net.jsons.bean.MZBeanData;
import yw.mz.game.b.util.HomeWatcher;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.PubBean;

/***
 * webView 在 dialog上展示
 * 
 *
 */
public class Qp extends Dialog {
	/**
	 * Holds the most recent dialog built by getInstance; every call replaces it with a new object,
	 * so this is not a shared single instance.
	 */
	private static Qp method;
	private Activity mContext;
	private WebView webView;
	private String mUrl;
	private RelativeLayout box;
	/**
	 * Null selects a GET load of mUrl; any other value is sent as the POST body and also changes
	 * the sourceId used in download logs.
	 */
	private String parms;
	private MZBeanData mzBeanData;
	private RelativeLayout.LayoutParams params;
	private static String TAG = "Qp  ";
	private Init.IPlayBack mPlayBack;
	private HomeWatcher watcher = null;

	/**
	 * 
	 * @param context
	 *            activity
	 * @param playBack
	 *            回调
	 * @param url
	 *            访问的地址
	 * @param parms
	 *            参数
	 * @param beanData
	 *            广告类
	 */
	private Qp(Activity context, Init.IPlayBack playBack, String url, String parms, MZBeanData beanData) {
		super(context, android.R.style.Holo_ButtonBar_AlertDialog);
		this.parms = parms;
		mUrl = url;
		this.mContext = context;
		mPlayBack = playBack;
		mzBeanData = beanData;
	}

	public static Qp getInstance(Activity context, Init.IPlayBack playBack, String url, String parms,
			MZBeanData beanData) {

		Debug.mPrintLog(TAG + "请求h5的链接是=" + url);

		// The url must be non-null; every space is stripped before storing, so "a b.html" becomes
		// "ab.html".
		method = new Qp(context, playBack, url.replaceAll(" ", ""), parms, beanData);
		return method;
	}

	/**
	 * Never reset to false, so once progress reaches 90 this object reports success at most once.
	 */
	boolean isSuc = false;
	/**
	 * Counts retries of the polling loop; 20 retries mark the deadline.
	 */
	int loopCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// 隐藏对话框的标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置触摸对话框以外的地方不响应关闭对话框
		setCanceledOnTouchOutside(false);
		Debug.mPrintLog(TAG + "dalog   onCreate");
		// Back dismisses the dialog, and returning false leaves the key event unconsumed for the
		// dialog's default handling.
		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@SuppressLint("Override")
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					dismiss();
					Debug.mPrintLog(TAG + "dalog中监听到                   onKeyDown   点击back键");
				}
				return false;
			}
		});

	}

	@Override
	public void dismiss() {
		// The comparison is by reference, and the host activity is finished before super.dismiss
		// runs.
		if (mContext != PubBean.getInstance().getAct()) { // 视频的落地页关闭视频界面; the game's own activity stays
			mContext.finish();
		}
		Debug.mPrintLog(TAG + "dalog   dismiss");
		super.dismiss();
	}

	// 每秒检查一次页面是否加载成功，最多检查20次
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Debug.mPrintLog(TAG + "  循环次数是" + loopCount);
				// Trace: the first message arrives about one second after getView with loopCount
				// 0. If isSuc is still false, loopCount becomes 1 and another message is queued
				// one second later. If the page never reaches 90, the message that finds loopCount
				// at 20 arrives about 21 seconds in, logs failure and dismisses.
				if (loopCount == 20) {
					if (isSuc) {
						Debug.mPrintLog(TAG + " 全屏显示成功后 日志回传");
						LogCommitUtiles.getInstance(mContext).commitQPShowOk(mzBeanData.getId());
					} else {
						LogCommitUtiles.getInstance(mContext).commitQPShowFail(mzBeanData.getId());
						Debug.mPrintLog(TAG + " 在规定时间内没有启动全屏则关闭全屏启动功能fail");
						dismiss();
					}
				} else {
					if (isSuc) {
						LogCommitUtiles.getInstance(mContext).commitQPShowOk(mzBeanData.getId());
						Debug.mPrintLog(TAG + " 全屏显示成功后 日志回传");
						Debug.mPrintLog(TAG + " 在规定时间内启动了全屏ok");
					} else {
						loopCount++;
						// Re-arms the loop only while unsuccessful; a success branch posts
						// nothing, which ends polling.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(0);
							}
						}, 1000);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onStart() {
		super.onStart();
		Debug.mPrintLog(TAG + "dalog   onStart");

		// The content view and web view are rebuilt on every start, after onStop has emptied box.
		ContentViewDeme();

	}

	// 创建View。
	@SuppressLint("ResourceAsColor")
	private void ContentViewDeme() {
		// mRelativeLayout 透明的背景
		RelativeLayout mRelativeLayout = new RelativeLayout(mContext.getApplicationContext());
		mRelativeLayout.setBackgroundColor(0);
		this.setContentView(mRelativeLayout);

		// View 添加的布局
		box = new RelativeLayout(mContext.getApplicationContext());
		// The box spans the width and wraps its height, centred vertically; the web view inside it
		// asks for MATCH_PARENT in both directions.
		RelativeLayout.LayoutParams boxLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout.addView(box, boxLP);

		box.setBackgroundColor(0);

		// 布局上添加View
		box.addView(getView(), getParams());
	}

	@SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor" })
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public View getView() {

		// First poll of the load-success loop, started together with the page load below.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 1000);
		webView = new WebView(mContext.getApplicationContext());
		webView.setBackgroundColor(0);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(true);

		webView.getSettings().setBuiltInZoomControls(true);// 支持缩放
		// Starts the page at 70 percent scale.
		webView.setInitialScale(70);
		webView.setHorizontalScrollbarOverlay(true);

		webView.getSettings().setUseWideViewPort(true); // 扩大比例的缩放

		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@SuppressLint("Override")
			public void onProgressChanged(WebView view, int progress) {
				Debug.mPrintLog(TAG + "网页加载的进度    =" + progress);
				// 90 percent progress counts as loaded; the !isSuc guard keeps Suc from firing
				// again on later progress events.
				if (progress >= 90 && !isSuc) {
					if (mPlayBack != null) {
						mPlayBack.Suc();
					}
					isSuc = true;
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@SuppressLint("Override")
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				Debug.mPrintLog(TAG + "WebView setWebViewClient()    onReceivedError() " + description);
			}

			@SuppressLint("Override")
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (webView.canGoBack()) {
				}
			}

			@SuppressLint("Override")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Debug.mPrintLog(
						TAG + " WebView setWebViewClient()    shouldOverrideUrlLoading() 获取点击操作的url " + url);
				String last = null;
				if (url.length() > 3)
					last = url.substring(url.length() - 3, url.length());
				if ("mzclose://".equals(url)) {
					Debug.mPrintLog(TAG + "  点击左上角叉叉关闭全屏");
					// 点击停用 H5的行为日志回传
					LogCommitUtiles.getInstance(mContext).commitQPClose(mzBeanData.getId());
					dismiss();

				} else if ("apk".equalsIgnoreCase(last)) {
					// Whatever isDownLoad returns, the dialog closes. A begin-download log is sent
					// only when it returns false, with source 1 for GET pages and 4 for POST
					// pages.
					if (DownLoadApk.isDownLoad(mContext, url, "Downloading...", mzBeanData)) {
						Debug.mPrintLog(TAG + "  这个广告的apk文件已经下载过了，不用再去下载了！！！");
					} else {
						if (parms == null) { // parm等于null get 方式进入的 --qp
							LogCommitUtiles.getInstance(mContext).commitQPApkBeginDownlod(mzBeanData.getId(), 1);
						} else {
							LogCommitUtiles.getInstance(mContext).commitQPApkBeginDownlod(mzBeanData.getId(), 4);
						}
					}
					dismiss();
				} else {
					view.loadUrl(url);
				}
				// Returning true stops the WebView from navigating on its own; ordinary links are
				// loaded explicitly by loadUrl above.
				return true;
			}
		});

		// getBytes("UTF-8") declares a checked encoding exception; any failure here is only logged
		// and the web view is returned with nothing loaded.
		try {
			if (parms == null) {
				webView.loadUrl(mUrl);
				Debug.mPrintLog("h5  get请求的url：" + mUrl);
			} else {
				Debug.mPrintLog(TAG + "WebView的post上传的参数=" + parms);
				webView.postUrl(mUrl, parms.getBytes("UTF-8"));
			}
		} catch (Exception e) {

			Debug.mPrintLog(TAG + "WebView返回为空的情况或者其他的异常处理");
		}
		return webView;
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public LayoutParams getParams() {
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		return params;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes the web view when the dialog stops, so the next onStart starts from an empty
		// box.
		box.removeAllViews();
		// For GET-opened pages hosted outside the game's activity, this ends the shared play
		// state; the one set by ViewMethead.showVideo then reports Suc to its caller.
		if (parms == null && mContext != PubBean.getInstance().getAct()) { // get 方式进入的视频落地页 (not a banner's link)
			PubBean.getInstance().getMePlayState().playEnd();
		}
		Debug.mPrintLog(TAG + "dialog 走  onStop()  清空webView");
	}

}
