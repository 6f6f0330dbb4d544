/*
 * Wraps one WebView that preloads an interstitial ad page and then handles what the user does in
 * it. yjzView creates and configures the view, loads the ad's page URL and calls back once, when
 * progress first reaches 100. After that, isPOk reports success unless a load error was recorded.
 * getWebViewItem wraps the loaded view with a close button for display. Link taps are routed to
 * close, to an APK download path or to an external viewer, with click reporting and listener
 * callbacks along the way.
 */
package yw.mz.game.b.views.cp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.downfile.downapks.DownLoadApk;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.constant;

public class CPYjzWebView {
	private String TAG = "YjzWebView   ";
	private static Context mAct;
	private boolean isSuc;
	private boolean isError;
	private BeanData mBeanData;
	private WebView webView;
	/**
	 * Guards the preload callback so it fires only once per view, even if progress reports 100
	 * more than once.
	 */
	private boolean flagesV = false;
	private static  CPYjzWebView mCpWebView;
	private CPWebViewManager.IViewBack mCcp;
	private boolean isShow;
	
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public BeanData getmADBD() {
		return mBeanData;
	}

	public void setmADBD(BeanData mADBD) {
		this.mBeanData = mADBD;
	}

	/**
	 * Each call builds a new instance, but the context is static, so every instance uses the
	 * context from the latest call.
	 */
	public static  CPYjzWebView getInstance(Context Act){
		mAct = Act;
		mCpWebView = new  CPYjzWebView();
		return  mCpWebView;
	}
	
	public boolean isPOk() {
		Debug.mPrintLog(TAG + "预加载成功否  WebView  isSuc=" + isSuc+" isError="+isError);
		// Success needs both a finished load and no reported error.
		return isSuc && !isError;
	}
	
	public void setPOk(boolean zt) {
		isSuc = zt;
		Debug.mPrintLog(TAG + "设置状态为  WebView  zt=" + isSuc);
		
	}
	
	public void setClick(CPWebViewManager.IViewBack ccp){
		this.mCcp = ccp;
	}
	
	public WebView getViews(){
		return webView;
	}
	
	private RelativeLayout webviewItem;
	private RelativeLayout.LayoutParams webViewParams;
	
	/**
	 * Must follow yjzView, since it adds the web view created there; each call builds a new
	 * container around it.
	 */
	public RelativeLayout getWebViewItem(){
		webviewItem = new  RelativeLayout(mAct.getApplicationContext());
		webViewParams = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webviewItem.addView(webView, webViewParams);
		
		//创建关闭图片
		ImageView ivClose = new  ImageView(mAct.getApplicationContext());
		
		RelativeLayout.LayoutParams ivCloseRl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// A view wider than it is tall is treated as landscape, which puts the close button
		// top-right; otherwise it goes top-left, 36 pixels in from each edge it touches.
		if(PubBean.getInstance().getActWight() > PubBean.getInstance().getActHight()){//表示当前是横屏
			ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivCloseRl.setMargins(0, 36, 36, 0);
		}else{
			ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ivCloseRl.setMargins(36, 36, 0, 0);
		}
		// The bundled asset image is tried first; on any failure the drawable resource named
		// fly_close is used instead.
		try {
			ivClose.setImageBitmap(BitmapFactory.decodeStream(mAct.getAssets().open(
					"FlyhiFile/fly_close.png")));
		} catch (Exception e) {
			Debug.mPrintLog(TAG + "关闭图片读取异常=" + e.toString());
			ivClose.setImageResource(constant.getIntResous(mAct, "drawable", "fly_close"));
		}
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				close();
			}
		});
		
		webviewItem.addView(ivClose, ivCloseRl);
		
		return webviewItem;
	}
	
	public void topLoading(){
		if(webView != null){
			webView.stopLoading();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor" })
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public View yjzView(final BeanData adbd, final BCresult bCresult) {
		mBeanData = adbd;
		webView = new WebView(mAct.getApplicationContext());
		// A transparent background lets only the ad content show.
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Success here only means loading finished; an error reported by onReceivedError
				// still makes isPOk false.
				if (progress >= 100) {
					if (!flagesV) {
						flagesV = true;
						Debug.mPrintLog(TAG + "网页加载的进度    ="
								+ progress);
						isSuc = true;
						bCresult.backResult();
					}
				}
			}

		});

		webView.setWebViewClient(new WebViewClient() {// WebViewClient

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Debug.mPrintLog(TAG
								+ "WebView setWebViewClient()    onReceivedError() 网页加载异常失败了"+description);
						isError = true;
					}

					@Override
					public void onPageFinished(final WebView view,final String url) {
						super.onPageFinished(view, url);
					}

					@Override
					public void onReceivedSslError(final WebView view,
							final SslErrorHandler handler, SslError error) {
						// Any certificate error cancels the request rather than letting it
						// proceed.
						handler.cancel();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Debug.mPrintLog(TAG
								+ " WebView setWebViewClient()    shouldOverrideUrlLoading() 获取点击操作的url "+url);
						String last = null;
						// The last three characters decide the APK branch; a URL of three or fewer
						// characters leaves last null, which equalsIgnoreCase treats as no match.
						if(url.length()  > 3){
							last = url.substring(url.length()-3, url.length());
						}
						/*********** 存储点击上报 *********/
						if(!"mzclose://".equals(url) && mBeanData.getAdSource() != null && !"0".equals(mBeanData.getAdSource())){
							if(mBeanData.getClick() != null && !"".equals(mBeanData.getClick())){
								constant.getListUrl(mBeanData.getClick(), mAct);
							}
						}

						if("mzclose://".equals(url)){
							close();
						}else if ("apk".equalsIgnoreCase(last)) {// 下载一个程序完整的包
							if(PubBean.getInstance().getmOnListenerCP() != null){
								PubBean.getInstance().getmOnListenerCP().onInterstitialAdDownload();
							}else{
								Debug.mPrintLog(TAG+"用于监听插屏的状态的对象为空的。");
							}
							
							// The begin-download log is committed only when isDownLoad returns
							// false; either way, the ad is then dismissed without the close flag.
							if(DownLoadApk.isDownLoad(mAct,url, mBeanData)){//如果下载过了就直接返回true
								Debug.mPrintLog(TAG+"  这个广告的apk文件已经下载过了，不用再去下载了！！！");
							}else{
								Debug.mPrintLog(TAG+"  这个广告的apk文件还没有下载过，需要去下载！！！");
								LogCommitUtiles.commitApkBeginDownlod(mBeanData);
							}
							if(mCcp != null){
								mCcp.dismiss(false);
							}
						} else {
							if(PubBean.getInstance().getmOnListenerCP() != null){
								PubBean.getInstance().getmOnListenerCP().onInterstitialAdClick();
							}else{
								Debug.mPrintLog(TAG+"用于监听插屏的状态的对象为空的。");
							}
							
							// Any other link opens in whatever app handles it as a view action; if
							// none exists, the failure is only logged.
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri urlss = Uri.parse(url);
							intent.setData(urlss);
							try {
								mAct.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Debug.mPrintLog(TAG + "没有能打开这个链接的应用 " + e.toString());
							}
						}
						// Returning true keeps every link out of this web view, so the ad page
						// itself never navigates.
						return true;
					}// shouldOverrideUrlLoading

				});
		
		
		try{
			webView.loadUrl(adbd.getVdPich5Url());
		}catch (Exception ex) {
			Debug.mPrintLog(TAG+"插屏的WebView 预加载出现异常异常="+ex.toString());
		}
		
		return webView;
	}

	public interface BCresult {
		void backResult();
	}
	
	public void close() {
		Debug.mPrintLog(TAG + "  点击左上角叉叉关闭全屏");
		if(mCcp != null){
			mCcp.dismiss(true);
		}
		if(PubBean.getInstance().getmOnListenerCP() == null){
			Debug.mPrintLog(TAG+"用于监听插屏的状态的对象为空的。");
		}
	}
}
