/*
 * Shows an ad banner inside a WebView and handles what happens when the user taps it. getInstance
 * keeps the latest activity, callback, banner container, URL, POST body and ad data in static
 * fields, and returns one shared instance. getView reads those fields, so getInstance has to be
 * called first. getView posts the body to the URL and schedules a check five seconds later that
 * closes the banner unless loading has reached 90 percent. Taps are caught in
 * shouldOverrideUrlLoading, which closes the banner, starts an APK download or opens the
 * full-screen Qp dialog.
 */
package yw.mz.game.b.views.banners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.net.downfile.downapks.DownLoadApk;
import yw.mz.game.b.net.jsons.bean.MZBeanData;
import yw.mz.game.b.util.constant;
import app.game.views.Qp;

public class ChildView {

	/**
	 * Created once on the first getInstance call, then reused for the rest of the process.
	 */
	private  static ChildView mChildView;

	private static Activity mAct;

	private RelativeLayout.LayoutParams params;

	private WebView wv;

	private static String mUrl;

	private static String parmes;

	private static BannerView mzBanner;
	private static Init.IPlayBack mPlayBack;
	private static MZBeanData mzBeanData;

	private static boolean isStartTimer = false;
	private boolean isSuc;

	/**
	 * Every call overwrites the static fields, even when the instance already exists. The WebView
	 * callbacks read these fields when they run, so a later call also changes what an already
	 * loaded banner reports to and downloads.
	 */
	public static ChildView getInstance(Activity c, Init.IPlayBack playBack
			, BannerView tsv, String url, String pa, MZBeanData beanData) {

		parmes = pa;
		mUrl = url;
		mAct = c;
		mzBanner = tsv;
		mPlayBack = playBack;
		mzBeanData = beanData;

		if (mChildView == null) {
			mChildView = new ChildView();
		}
		return mChildView;
	}


	@SuppressLint("SetJavaScriptEnabled")
	public View getView() {
		isSuc = false; // a new banner: not loaded yet, and no earlier banner's timer
		// Both the delayed Runnable and any queued message 0 from an earlier getView are removed
		// here.
		mHandler.removeCallbacksAndMessages(null);
		// The WebView is reused across calls, but its settings and both clients are applied again
		// each time, replacing the earlier ones.
		if(wv == null){
			wv = new WebView(mAct.getApplicationContext());
			wv.setBackgroundColor(0); // Set transparent
		}
		wv.getSettings().setJavaScriptEnabled(true);//支持js
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


		wv.setHorizontalScrollBarEnabled(false);

		wv.getSettings().setSupportZoom(true);    //  设置可以支持缩放
		wv.getSettings().setBuiltInZoomControls(true);     //设置出现缩放工具
		wv.setInitialScale(70);                //设定缩放级别
		wv.setHorizontalScrollbarOverlay(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				Debug.mPrintLog("网页加载的进度    =" + progress);
				// Every progress report of 90 or more calls Suc, so a single page can call it
				// several times (for example at 90, 95 and 100).
				if (progress >= 90) {
					if (mPlayBack != null) {

						mPlayBack.Suc();
					}
					isSuc = true;
				}

			}

		});


		wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				Debug.mPrintLog("WebView setWebViewClient()    onReceivedError() " + description);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if ( wv.canGoBack()) {
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Debug.mPrintLog("WebView setWebViewClient()    shouldOverrideUrlLoading() " + "获取点击操作的url " + url);
				String last = null;
				if(url.length()>3) {
					  last = url.substring(url.length() - 3, url.length());
				}

				if("mzclose://".equals(url)) {
					dismissBanner();

				}else if("apk".equalsIgnoreCase(last)){
					// 点击了下载按钮之后修改cpinfo

					if(url.contains("/")) {
						// For ".../files/123.apk" the last segment is "123.apk", and that segment
						// is what gets passed on.
						String[] split = url.split("/");
						//取得最后一个为cpinfoid
						String s = split[split.length-1];
						constant.getCPInfo(s);
					}

					// The begin-download event is logged only when isDownLoad returns false.
					// Integer.parseInt throws if the ad id is not numeric.
					boolean bo = DownLoadApk.isDownLoad(mAct, url, "Downloading...", mzBeanData);
					if(!bo){
						// 点击banner图片开始下载
						HashMap<String ,Object> map = new HashMap<>();
						map.put("numId", constant.numId_MZ);

						map.put("id", Integer.parseInt(mzBeanData.getId()));
						map.put("sourceId", 2);
						map.put("eventType", constant.beginDownLoad);
						map.put("eventTime", "" + constant.getNowDate());
						map.put("eventMsg", constant.beginDownloading);
						NetMethead.getInstance(mAct).logCommit(map);
					}

					dismissBanner();

				}else if (url.length()>0){
					dismissBanner();

					Qp fullScreenDialog = Qp.getInstance(mAct, mPlayBack, url, null, mzBeanData);

					fullScreenDialog.show();

				}





				return true;

			}

		});
		// If getBytes or postUrl throws (including a null body), the exception is only logged. The
		// five-second check is then never scheduled, and the WebView is still returned.
		try {

			// 请求
			wv.postUrl(mUrl, parmes.getBytes("UTF-8"));

			Debug.mPrintLog("WebView的post上传的参数=" + parmes);
			// After 5000 ms this sends message 0 to mHandler, which makes the keep-or-close
			// decision.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, 5000);

		} catch (Exception e) {
			Debug.mPrintLog(e.toString());
			e.printStackTrace();
		}
		return wv;
	}


	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isSuc) {
					//成功不关闭
					Debug.mPrintLog("在规定时间内启动了全屏ok");
				} else {
					//失败就关闭
					Debug.mPrintLog("在规定时间内没有启动全屏则关闭全屏启动功能fail");

					dismissBanner();
				}
				break;
			default:
				break;
			}
		};
    };


	/**
	 * The height is one seventh of the width, using integer division: 1080 gives 1080 × 154. The
	 * params are built only on the first call, so later calls return that first size whatever
	 * display is passed.
	 */
	public RelativeLayout.LayoutParams getParams(int display) {
		int width;
		int hight;

			Debug.mPrintLog("传过来的display是========================"+display);
		 width=display;
		 hight=display/7;
		 Debug.mPrintLog("======设置的长宽分别是w="+width+"    h"+hight);
		if (params == null) {
			params = new RelativeLayout.LayoutParams(
					width,hight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		return params;
	}


	/**
	 * Reached from the close link, the APK link, any other link and the timeout. It removes the
	 * banner view first, then clears the WebView's data.
	 */
	public void dismissBanner(){
		mzBanner.onRemoveView();
		if(isStartTimer){
			isStartTimer = false;
		}

		// 清除webview中的数据
		constant.cleanWebView(wv,mAct);
	}


}
