/*
 * Shows a small web-page ad icon inside a shared RelativeLayout. getViews checks the network,
 * loads the ad's HTML5 URL into a new JavaScript-enabled WebView, centres it in the layout and
 * starts a polling loop. Progress callbacks set isSuc, and the poll reads it every 2 seconds.
 * After 30 failed checks the icon is removed, and the same URL is loaded once more through
 * mHandlerCi when MoreThanNmuTools.isMoreThanCi reports false. Clicks inside the page either close
 * the icon and mark the ad as played, or log an APK download start.
 */
package yw.mz.game.b.views.icons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.downfile.downapks.DownLoadApk;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.MoreThanNmuTools;
import yw.mz.game.b.util.constant;

public class IcomView  {
	private RelativeLayout.LayoutParams params;
	private WindowManager mWindowManager;
	private static Activity mAct;
	private WebView webView;
	private static IcomView mChildView;
	private static BeanData  mzBeanData;
	private RelativeLayout mRelativeLayout;
	private boolean isSuc;
	private static String TAG = "IcomView   ";
	int loadCount=0;
	private int display;

	/**
	 * The static Activity is replaced on every call, even when the instance already exists, so
	 * later network checks and database updates use the newest Activity. The constructor runs only
	 * on the first call and reads mAct, so it must be assigned before construction.
	 */
	public static IcomView getInstance(Activity act){
		mAct = act;
		if(mChildView==null){
			mChildView = new IcomView();
		}
		return  mChildView;
	}
	public IcomView(){
		if(mWindowManager==null)
		{
			mWindowManager = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
		}
		DisplayMetrics metric = new DisplayMetrics();
		mAct.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Both branches use widthPixels, so display is the screen width in either orientation. A
		// zero width falls back to 480, which getParams divides by 7 to get the default icon size.
		if(metric.widthPixels<=metric.heightPixels){
			//竖屏
			display = metric.widthPixels; //宽度(PX)
		}else{
			display = metric.widthPixels;
		}
		if(display==0) display=480;
		// The layout is created once per instance and reused: each getViews call adds another
		// WebView to it, and dismissBanner clears it.
		mRelativeLayout = new RelativeLayout(mAct.getApplicationContext());

	}
	@SuppressLint("SetJavaScriptEnabled")
	public View getViews(BeanData beanData,int anchorX,int anchorY) {
		//先判断有没有网络
		if(!constant.isNetworkAvailable(mAct)){
			//没有网络
			Debug.mPrintLog(TAG+"没有网络预加载加载Icon失败");
			return null;
		}
		mzBeanData = beanData;
		isSuc = false; // a new icon: not loaded yet, and its own 30 checks
		loadCount = 0;
		webView = new WebView(mAct.getApplicationContext());
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置滚动条样式
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 设置横向滚动条不可见
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setHorizontalScrollbarOverlay(true);
		// 当宽度与屏幕一致时，适应屏幕显示
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Debug.mPrintLog(TAG + "网页加载的进度    ="+newProgress);
				// Progress of 90 or more counts as loaded. Only onReceivedError or the next
				// getViews call sets the flag back to false.
				if (newProgress >=90) {
					isSuc = true;
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){
				Debug.mPrintLog(TAG + "WebView setWebViewClient()    onReceivedError() " + description);
				isSuc = false;
				//WebView中发生错误回调：关闭广告
				dismissBanner(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.canGoBack();
			}
			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Debug.mPrintLog(TAG + "WebView setWebViewClient()    shouldOverrideUrlLoading() 获取点击操作的url " + url);
				String type=null;
				// type holds the last three characters, so ".../game.apk" gives "apk". A URL of
				// three characters or fewer leaves type null, and equalsIgnoreCase(null) is false.
				if(url.length()>3){type = url.substring(url.length() - 3, url.length());}
				if("mzclose://".equals(url)){
					//回调内部的关闭按钮
					dismissBanner(true);
				}else if("apk".equalsIgnoreCase(type)){
					//如果包下载判断过的话就不用再下载了
					if(DownLoadApk.isDownLoad(mAct,url,mzBeanData)){
						Debug.mPrintLog(TAG + "  这个广告的apk文件已经下载过了，不用再去下载了！！！");
					}else {
						LogCommitUtiles.commitApkBeginDownlod(mzBeanData);
					}
				}else{
					if (url.length() > 0) {
						dismissBanner(true);
					}
				}
				// Returning true keeps every clicked URL from loading inside the WebView itself.
				return true;
			}
		});
		webView.loadUrl(mzBeanData.getVdPich5Url());
		mRelativeLayout.addView(webView,getParams(display,anchorX,anchorY));
		isShow();
		return mRelativeLayout;
	}

	public boolean isShowAble(){
		return isSuc;
	}
	public View getView(){
		return mRelativeLayout;}
	public RelativeLayout.LayoutParams getParams(int dsplay,int anchorX,int anchorY){
		Debug.mPrintLog(TAG+"cp设置的icom的宽="+anchorX+"   h="+anchorY);
		// With a display of 1080, a zero anchor becomes 1080/7 = 154 pixels. params is cached on
		// the first call, so sizes passed in later calls are ignored.
		if(anchorX==0){
			anchorX = dsplay/7;
		}
		if(anchorY==0){
			anchorY = dsplay/7;
		}

		if (params == null) {
			params = new RelativeLayout.LayoutParams(anchorX,anchorY);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		return params;
	}

	// 每2秒检查一次加载状态，30次仍未成功则视为加载失败
	private void isShow(){
		// Each run checks isSuc. While the page is unloaded and the network is up, the run counts
		// and re-posts itself 2000 ms later, so the 30th failed check comes about 58 seconds after
		// the first (29 delays). Going offline ends the loop without dismissing the icon.
		final Handler mHandler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if(isSuc){
					Debug.mPrintLog(TAG+" 加载成功了");
					MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.ICOM_WEBVIEW_LOAD_FAIL,true);
				}else{
					if(constant.isNetworkAvailable(mAct)) {
						Debug.mPrintLog(TAG + " WebView 预加载中===" + loadCount);
						loadCount++;
						if (loadCount >= 30 ) {
							//请求超时
							Debug.mPrintLog(TAG + " 加载失败了,在规定时间没有启动起来webView");
							dismissBanner(false);
							boolean isMore = MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.ICOM_WEBVIEW_LOAD_FAIL,false);
							if(!isMore) {
								// Resetting loadCount does not restart this poll, so the reload
								// through mHandlerCi runs with no new timeout check.
								loadCount=0;
								mHandlerCi.sendEmptyMessage(1);
							}
						} else {
							mHandler.postDelayed(this, 2 * 1000);
						}
					}else{
						Debug.mPrintLog(TAG+"预加载过程中断网了！！！");
					}
				}
			}
		};
		mHandler.post(runnable);
	}
	/**
	 * The Handler binds to the thread that builds the instance, and it only reloads the current
	 * ad's URL into the latest WebView.
	 */
	Handler mHandlerCi = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//第二次重新加载
			webView.loadUrl(mzBeanData.getVdPich5Url());
		}
	};

	/**
	 * isPlay true writes the played state for the current ad to the database first; false only
	 * removes the views. Either way every WebView in the layout is detached.
	 */
	public void dismissBanner(boolean isPlay){
		if(isPlay)
			DBTool.getInstance(mAct).updateState(
					mzBeanData.getId(), DBTool.stateIsPlay, mzBeanData.getStyle()+"",
					DBTool.isUp,false);
		mRelativeLayout.removeAllViews();
	}
}
