/*
 * Builds and preloads a full-screen HTML ad in a WebView and wraps it with a close button. A
 * caller gets a fresh instance with getInstance, calls yjzView to create the WebView and start
 * loading the ad's H5 URL, then calls getWebViewItem to place that same WebView in a layout. Load
 * progress and errors set the isSuc and isError flags that isPOk reads. Link taps inside the page
 * go to close, an APK download path or an external viewer, and dismissal is reported through the
 * IViewBack given to setClick.
 */
package yw.mz.game.b.views.qp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

/**
 * 全屏广告的WebView
 *
 */
public class QPYjzWebView {
    private RelativeLayout.LayoutParams webViewParams;
    private RelativeLayout webviewItem;
    private WebView webView;
    /**
     * Static, so every instance shares the context from the latest getInstance call; the layout
     * code and the link handler both use it.
     */
    private static Context mAct;
    /**
     * Holds only the instance most recently created by getInstance.
     */
    private static QPYjzWebView mQpWebView;
    private BeanData mBeanData;
    private String TAG = "QPYjzWebView   ";
    /**
     * Guards the progress callback so backResult fires at most once per instance, even if progress
     * reports 100 several times.
     */
    private boolean progressComplete = false;
    /**
     * Set when loading reaches 100 percent or by setPOk, and read by isPOk.
     */
    private boolean isSuc;
    /**
     * Set by onReceivedError and never cleared here, so one error keeps isPOk false for this
     * instance.
     */
    private boolean isError;
    private QPWebViewManager.IViewBack mQViewBack;
    private boolean isShow;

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
        this.mBeanData = mADBD;
    }

    /**
     * Creates a new instance on every call instead of reusing the stored one, and replaces the
     * shared context, so earlier instances now see the new context.
     */
    public static QPYjzWebView getInstance(Context Act) {
        mAct = Act;
        mQpWebView = new QPYjzWebView();
        return mQpWebView;
    }

    /**
     * 预加载是否成功
     */
    public boolean isPOk() {
        Debug.mPrintLog(this.TAG + "预加载成功否  WebView  isSuc=" + isSuc + " isError=" + isError);
        // Ready means loading completed and no error was reported; a page that reaches 100 percent
        // after an error still yields false.
        if (isSuc && !isError) {
            return true;
        }
        return false;
    }

    /**
     * 设置加载的状态
     */
    public void setPOk(boolean zt) {
        isSuc = zt;
        Debug.mPrintLog(this.TAG + "设置状态为  WebView  zt=" + isSuc);
    }


    /**
     * 全屏广告的回调
     */
    public void setClick(QPWebViewManager.IViewBack qBack) {
        mQViewBack = qBack;
    }

    public WebView getViews() {
        return this.webView;

    }

    public RelativeLayout getWebViewItem() {
        // Uses the WebView built in yjzView, so that method has to run first; each call makes a
        // new container and adds the same WebView to it.
        webviewItem = new RelativeLayout(mAct.getApplicationContext());
        webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webviewItem.addView(webView, webViewParams);


        ImageView ivClose = new ImageView(mAct.getApplicationContext());
        RelativeLayout.LayoutParams ivCloseRl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // When the stored activity width exceeds its height, the close button goes top-right,
        // otherwise top-left; either way it sits 36 pixels from the two edges it touches.
        if (PubBean.getInstance().getActWight() > PubBean.getInstance().getActHight()) {
            ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivCloseRl.setMargins(0, 36, 36, 0);
        } else {
            ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivCloseRl.setMargins(36, 36, 0, 0);
        }
        // The close image is read from the assets folder first; if that fails, a drawable named
        // fly_close is looked up through constant.getIntResous instead.
        try {
            ivClose.setImageBitmap(BitmapFactory
                    .decodeStream(mAct.getAssets().open(
                            "FlyhiFile/fly_close.png")));
        } catch (Exception e) {
            Debug.mPrintLog(this.TAG + "关闭图片读取异常=" + e.toString());
            ivClose.setImageResource(constant
                    .getIntResous(mAct, "drawable", "fly_close"));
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

    /**
     * 停止加载网页
     */
    public void topLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }


    public interface BCresult {
        void backResult();
    }

    /**
     * Creates the WebView with JavaScript and DOM storage on, wires progress, error and link
     * handling, starts loading the ad's H5 URL and returns the view; bCresult is called once the
     * page reaches full progress.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ResourceAsColor"})
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public View yjzView(final BeanData beanData, final BCresult bCresult) {
        mBeanData = beanData;
        webView = new WebView(mAct.getApplicationContext());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 水平不显示滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the first report at or above 100 counts, and it marks success before
                // telling the caller.
                if (newProgress >= 100 && !progressComplete) {
                    progressComplete = true;
                    Debug.mPrintLog(TAG + "网页加载的进度    =" + newProgress);
                    isSuc = true;
                    bCresult.backResult();
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Debug.mPrintLog(TAG + "WebView setWebViewClient()"
                        + "    onReceivedError() 网页加载异常失败了" + description);

                // Loading is not stopped here; the flag only makes isPOk reject this preload.
                isError = true;
            }

            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);


            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, final SslErrorHandler handler, android.net.http.SslError error) {
                // Cancelling aborts the load of any page whose certificate fails verification.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.mPrintLog(TAG + " WebView setWebViewClient()"
                        + "    shouldOverrideUrlLoading() 获取点击操作的url " + url);

                String urlGet = null;
                if (url.length() > 3) {
                    urlGet = url.substring(url.length() - 3, url.length());
                }

                // Every tap except the close scheme counts as a click when the ad source is set
                // and not 0; a non-empty click value is then handed to constant.getListUrl before
                // the tap itself is handled.
                if (!"mzclose://".equals(url) && mBeanData.getAdSource() != null && !"0".equals(mBeanData.getAdSource())) {
                    if (mBeanData.getClick() != null && !"".equals(mBeanData.getClick())) {
                        constant.getListUrl(mBeanData.getClick(), mAct);
                    }
                }

                if ("mzclose://".equals(url)) {
                    close();
                } else if ("apk".equalsIgnoreCase(urlGet)) {
                    // APK links report a download to the listener, log whether DownLoadApk already
                    // has the file, report a download start only when it does not, and then
                    // dismiss with false.
                    if (PubBean.getInstance().getmOnListenerQP() != null) {
                        PubBean.getInstance()
                                .getmOnListenerQP()
                                .onInterstitialAdDownload();
                    } else {
                        Debug.mPrintLog(TAG + "用于监听全屏的状态的对象为空的。");
                    }
                    // 1、判断是不是已经下载过了
                    if (DownLoadApk.isDownLoad(mAct, url, mBeanData)) {
                        Debug.mPrintLog(TAG + "  这个广告的apk文件已经下载过了，不用再去下载了！！！");
                    } else {
                        Debug.mPrintLog(TAG + "  这个广告的apk文件还没有下载过，需要去下载！！！");
                        LogCommitUtiles.commitApkBeginDownlod(mBeanData);
                    }
                    if (mQViewBack != null) {
                        mQViewBack.dismiss(false);
                    }

                } else {
                    if (PubBean.getInstance().getmOnListenerQP() != null) {
                        PubBean.getInstance()
                                .getmOnListenerQP()
                                .onInterstitialAdClick();
                    } else {
                        Debug.mPrintLog(TAG + "用于监听全屏的状态的对象为空的。");
                    }
                    // Any other URL is opened with ACTION_VIEW; NEW_TASK is required because the
                    // start comes from a plain context, not necessarily an activity.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri urlss = Uri.parse(url);
                    intent.setData(urlss);

                    // If no app can handle the URL, the failure is only logged and the ad stays
                    // shown.
                    try {
                        mAct.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Debug.mPrintLog(TAG + "没有能打开这个链接的应用 " + e.toString());
                    }
                }
                // Returning true stops the WebView from navigating to the tapped URL itself.
                return true;
            }
        });
        // A load failure here is only logged; the view is still returned, but isSuc may never
        // become true.
        try {
            webView.loadUrl(mBeanData.getVdPich5Url());
            Debug.printLog(this.TAG + "h5 url=" + mBeanData.getVdPich5Url());
        } catch (Exception e) {
            Debug.mPrintLog(this.TAG + "全屏的WebView 预加载出现异常异常=" + e.toString());
        }
        return webView;
    }

    /**
     * Dismisses with true, unlike the APK path, which passes false; a missing full-screen listener
     * is only logged.
     */
    public void close() {
        Debug.mPrintLog(this.TAG + "  点击左上角叉叉关闭全屏");
        if (mQViewBack != null) {
            mQViewBack.dismiss(true);
        }
        if (PubBean.getInstance().getmOnListenerQP() == null) {
            Debug.mPrintLog(this.TAG + "用于监听全屏的状态的对象为空的。");
        }
    }
}
