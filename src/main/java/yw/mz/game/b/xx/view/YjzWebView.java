/*
 * Wraps one ad page in a WebView. yjzView sets up and loads the page and reports back the first
 * time progress reaches 100. It also records load errors and routes link clicks to closing, APK
 * download handling or an outside viewer. getWebViewItem then wraps the loaded view with a close
 * button placed according to screen shape. getInstance always makes a new object, and the context
 * is kept in a static field shared by all instances. Close actions go to the IViewBack set through
 * setClick.
 */
package yw.mz.game.b.xx.view;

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

public class YjzWebView {

	private RelativeLayout webviewItem;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout.LayoutParams webViewParams;

	private String TAG = "YjzWebView   ";
	private static Context mAct = null;
	private static YjzWebView instance = null;
	private boolean isShow;

	private BeanData mBeanData;

	private WebView webView;
	private boolean isError;
	private boolean loadSuccess;
	private WebViewManager.IViewBack viewCallback;
	private boolean flagesV = false;

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean show) {
		isShow = show;
	}

	public BeanData getmADBD() {
		return mBeanData;
	}

	public void setmADBD(BeanData mADBD) {
		mBeanData = mADBD;
	}

	/**
	 * Each call builds a fresh object, so WebViewManager gets one per ad, and the shared static
	 * context is replaced by the latest call.
	 */
	public static YjzWebView getInstance(Context Act) {
		mAct = Act;
		instance = new YjzWebView();
		return instance;
	}

	/**
	 * Ready only when progress reached 100 and no error callback fired, so an error reported after
	 * progress 100 still makes later checks false.
	 */
	public boolean isPOk() {
		Debug.zPrintLog(TAG+ "预加载成功否  WebView  isSuc="+loadSuccess+" isError="+isError);
		return loadSuccess && !isError;
	}

	public void setPOk(boolean zt) {
		loadSuccess = zt;
		Debug.zPrintLog(TAG+"设置状态为  WebView  zt=" + loadSuccess);
	}

	public void setClick(WebViewManager.IViewBack ccp) {
		viewCallback = ccp;
	}

	public WebView getViews() {
		return webView;
	}

	/**
	 * Must follow yjzView, because it places the webView created there; each call builds a new
	 * container.
	 */
	public RelativeLayout getWebViewItem() {
		// 全屏广告大小自适应
		webviewItem = new RelativeLayout(mAct.getApplicationContext());
		webViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webviewItem.addView(webView, webViewParams);

		// 关闭按钮
		ImageView ivClose = new ImageView(mAct.getApplicationContext());
		RelativeLayout.LayoutParams ivCloseRl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// If the screen is wider than tall, the close button goes top-right with 10-pixel margins;
		// otherwise it goes top-left.
		if ( PubBean.getInstance().getActWight() > PubBean.getInstance().getActHight() ) {
			ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivCloseRl.setMargins(0, 10, 10, 0);
		} else {
			ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ivCloseRl.setMargins(10, 10, 0, 0);
		}
		// Tries the image in the assets folder first and falls back to a drawable found by name if
		// that read fails.
		try {
			ivClose.setImageBitmap(BitmapFactory.decodeStream(mAct.getAssets()
					.open("FlyhiFile/fly_close.png")));
		} catch (Exception e) {
			Debug.zPrintLog(TAG+"关闭图片读取异常="+e.toString());
			ivClose.setImageResource(constant.getIntResous(mAct, "drawable",
					"fly_close"));
		}

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		webviewItem.addView(ivClose, ivCloseRl);

		return webviewItem;
	}

	public void topLoading() {
		if(webView != null)
		{
			webView.stopLoading();
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor" })
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public View yjzView(BeanData adbd, final BCresult bCresult) {

		mBeanData = adbd;
		webView = new WebView(mAct.getApplicationContext());
		// Colour 0 makes the background fully transparent.
		webView.setBackgroundColor(0);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(true);
		WebSettings s = webView.getSettings();
		s.setUseWideViewPort(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// flagesV makes the callback fire only once, even when progress reports 100 more
				// than once; otherwise WebViewManager could count this view twice and finish
				// early.
				if(progress >=100 && !flagesV){
					Debug.mPrintLog(TAG+"网页加载的进度    ="+progress);
					flagesV = true;
					// This is set even if an error already happened; isPOk checks isError
					// separately.
					loadSuccess = true;
					bCresult.backResult();
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Debug.zPrintLog(TAG+"WebView setWebViewClient()    onReceivedError() 网页加载异常失败了"+description);
				// Only records the error and does not call back, so this view's response still
				// waits for progress to reach 100.
				isError=true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of going on.
				handler.cancel();
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Debug.zPrintLog(TAG
						+ " WebView setWebViewClient()    shouldOverrideUrlLoading() 获取点击操作的url "
						+ url);
				String last = null;
				if (url.length() > 3) {
					last = url.substring(url.length() - 3, url.length());
				}
				//点击上报的行为
				if (mBeanData.getAdSource() != null && !"0".equals(mBeanData.getAdSource())) {
					if(mBeanData.getClick()!=null&&!"".equals(mBeanData.getClick()))
					{
						constant.getListUrl(mBeanData.getClick(),mAct);
					}
				}
				if(("mzclose://").equals(url)){
					close();
					
				}else if("apk".equalsIgnoreCase(last)){
					if (DownLoadApk.isDownLoad(mAct, url, mBeanData)){
						Debug.zPrintLog(TAG
								+ "  这个广告的apk文件已经下载过了，不用再去下载了！！！");
					} else {
						Debug.zPrintLog(TAG
								+ "  这个广告的apk文件还没有下载过，需要去下载！！！");
						
						LogCommitUtiles.commitApkBeginDownlod( mBeanData);
					}
					
					// The APK path dismisses with false, while close dismisses with true.
					if (viewCallback != null) {
						viewCallback.dismiss(false);
					}
					
				} else {
					// Any other URL goes to an outside VIEW intent; NEW_TASK is needed because the
					// context may not be an activity.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri urlss = Uri.parse(url);
					intent.setData(urlss);
					try {
						mAct.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Debug.mPrintLog(TAG + "没有可以打开此链接的应用 " + url);
					}
				}

				// Returning true stops the WebView from loading the URL itself.
				return true;
			}
		});

		try {
			// An exception here is only logged.
			webView.loadUrl(adbd.getVdPich5Url());
		} catch (Exception e) {
			Debug.zPrintLog(TAG+"插屏的WebView 预加载出现异常异常="+e.toString());
		}

		return webView;

	}

	// 关闭按钮
	public void close() {
		Debug.zPrintLog(TAG
				+"  点击左上角叉叉关闭全屏");
		if (viewCallback != null) {
			viewCallback.dismiss(true);
		}
	}

	public interface BCresult {
		void backResult();
	}
}
