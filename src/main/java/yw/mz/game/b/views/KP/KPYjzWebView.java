/*
 * Wraps one WebView that preloads a single ad's H5 page and handles taps inside it. Loading counts
 * as successful when progress first reaches 100 and no load error has been reported. Navigations
 * are never loaded in the view itself: a special close URL closes the ad, links ending in "apk"
 * start the APK download path, and other links open in an external app. Each path notifies the
 * shared listener held in PubBean when one is registered.
 */
package yw.mz.game.b.views.KP;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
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
import yw.mz.game.b.util.constant;

public class KPYjzWebView {
    private boolean isShow;
    private BeanData mBeanData;
    private WebView webView;
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    private  KPWebViewManager.IViewBack mKViewBack;
    /**
     * Holds the most recently created instance; each getInstance call builds a new object.
     */
    private static KPYjzWebView   mKpWebView;
    private boolean isSuc;
    private boolean isError;
    private String TAG = "KPYjzWebView   ";
    private static Context mAct;
    /**
     * Guards the progress callback so backResult fires only once per web view, even if progress
     * reports 100 several times.
     */
    private boolean flagesV = false;

    public BeanData getmADBD() {
        return mBeanData;
    }

    public void setmADBD(BeanData mADBD) {
        this.mBeanData = mADBD;
    }

    /**
     * Every call overwrites the static context shared by all instances, so all instances use the
     * context passed last.
     */
    public static KPYjzWebView getInstance(Context Act) {
        mAct = Act;
        mKpWebView = new KPYjzWebView();
        return mKpWebView;
    }

    /**
     * Both conditions are needed: isSuc is set when progress first reaches 100, while isError can
     * be set by onReceivedError at any point.
     */
    public  boolean isPOk() {
        Debug.mPrintLog(TAG + "预加载成功否  WebView  isSuc=" + isSuc+" isError="+isError);
        return isSuc&&(!isError);
    }

    public  void setPOk(boolean zt) {
        isSuc = zt;
        Debug.mPrintLog(TAG + "设置状态为  WebView  zt=" + isSuc);
    }
    
    public void setClick(KPWebViewManager.IViewBack  KPBack ){
        this.mKViewBack=KPBack;
    }
    
    public WebView getViews(){
        return webView;
    }
    
    public void topLoading() {
        if (webView != null)
            webView.stopLoading();
    }

    private RelativeLayout.LayoutParams params;

    @SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor" })
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public View yjzView(final BeanData beanData, final BCresult bCresult) {
        this.mBeanData = beanData;
        // The application context is used, so the view holds no reference to an activity while it
        // preloads before being shown.
        webView = new WebView(mAct.getApplicationContext());
        // A background color of 0 is fully transparent, so the page sits over whatever lies behind
        // the view.
        webView.setBackgroundColor(0);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
        webView.setHorizontalScrollbarOverlay(true);// 水平条在网页上
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Success is reported from progress reaching 100, not from onPageFinished, which
                // does nothing beyond its superclass.
                if (newProgress >= 100 && !flagesV) {
                    flagesV = true;
                    Debug.mPrintLog(TAG + "网页加载的进度    =" + newProgress);
                    isSuc = true;
                    bCresult.backResult();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Debug.mPrintLog(TAG + "WebView setWebViewClient()    onReceivedError() 网页加载异常失败了" + description);
                // Only the error flag is set here; the manager's callback still arrives through
                // onProgressChanged.
                isError = true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the page from loading after a certificate error, so
                // such an ad cannot preload successfully.
                handler.cancel();
            }
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Debug.mPrintLog(TAG + " WebView setWebViewClient()    shouldOverrideUrlLoading() 获取点击操作的url " + url);
                String last = null;
                // last holds the final three characters, for example "apk" for ".../game.apk". For
                // URLs of three characters or fewer it stays null, and equalsIgnoreCase(null) is
                // false, so those URLs follow the external-open branch.
                if (url.length() > 3) {
                    last = url.substring(url.length() - 3, url.length());
                }
                // For any link except the close link, when the ad source is set and not "0", the
                // click URLs from the ad record are passed to constant.getListUrl before the link
                // itself is handled.
                if (!"mzclose://".equals(url) && mBeanData.getAdSource() != null && !"0".equals(mBeanData.getAdSource())) {
                    if (mBeanData.getClick() != null && !"".equals(mBeanData.getClick())) {
                       constant.getListUrl(mBeanData.getClick(),mAct);
                    }
                }
                if ("mzclose://".equals(url)) {
                    Debug.mPrintLog(TAG + "  点击左上角叉叉关闭开屏");
                    if(mKViewBack!=null){
                        mKViewBack.dismiss(true);
                    }
                    if (PubBean.getInstance().getmOnListenerKP() != null) {
                        PubBean.getInstance().getmOnListenerKP().onInterstitialClosed();
                    } else {
                        Debug.mPrintLog(TAG+"用于监听开屏的状态的对象为空的。");
                    }
                } else {
                    if ("apk".equalsIgnoreCase(last)) {
                        if (PubBean.getInstance().getmOnListenerKP() != null) {
                            PubBean.getInstance().getmOnListenerKP().onInterstitialAdDownload();
                        } else {
                            Debug.mPrintLog(TAG+"用于监听开屏的状态的对象为空的。");
                        }
                        // isDownLoad decides whether the file is already present. Only when it
                        // returns false is the download start reported through LogCommitUtiles.
                        if (DownLoadApk.isDownLoad(mAct, url, mBeanData)) {
                            Debug.mPrintLog(TAG + "  这个广告的apk文件已经下载过了，不用再去下载了！！！");
                        } else {
                            Debug.mPrintLog(TAG + "  这个广告的apk文件还没有下载过，需要去下载！！！");
                            LogCommitUtiles.commitApkBeginDownlod(mBeanData);
                        }
                        if(mKViewBack!=null){
                            mKViewBack.dismiss(false);
                        }
                    } else {
                        if (PubBean.getInstance().getmOnListenerKP() != null) {
                            PubBean.getInstance().getmOnListenerKP().onInterstitialAdClick();
                        } else {
                            Debug.mPrintLog(TAG+"用于监听开屏的状态的对象为空的。");
                        }
                        // Other links open in whatever app handles ACTION_VIEW. NEW_TASK is needed
                        // because the context may not be an activity, and a missing handler is
                        // only logged.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri urlss = Uri.parse(url);
                        intent.setData(urlss);
                        try {
                            mAct.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Debug.mPrintLog(TAG + "没有能打开这个链接的应用 " + e.toString());
                        }
                    }
                }
                // Returning true stops the WebView from loading any tapped URL itself, so every
                // navigation goes through the branches above.
                return true;
            }
        });
        try {
            // The load is wrapped so that an exception, for example from a null URL in the record,
            // is logged instead of thrown. In that case the view is still returned but may never
            // report progress.
            webView.loadUrl(mBeanData.getVdPich5Url());
        } catch (Exception e) {
            Debug.mPrintLog(TAG + "开屏的WebView 预加载出现异常异常=" + e.toString());
        }
        return webView;
    }


    public static interface BCresult {
        public void backResult();
    }

}
