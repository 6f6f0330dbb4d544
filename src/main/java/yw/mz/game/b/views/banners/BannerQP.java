/*
 * Shows a full-screen web ad inside a transparent dialog on top of an Activity and reports the
 * result through LogCommitUtiles and the playback callback. Showing the dialog runs onStart, which
 * builds the layout and calls getView; getView starts a once-per-second check and loads the page.
 * The WebView's progress callback sets isSuc, which the check reads to log success, or to log
 * failure and close after about twenty ticks. Closing by any path goes through dismiss, which also
 * finishes the host Activity.
 */
package yw.mz.game.b.views.banners;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.downfile.downapks.DownLoadApk;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.HomeWatcher;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.PubBean;

/**
 * d.show();会走自身的生命周期，onStart()
 */

public class BannerQP extends Dialog {

    /**
     * Holds the most recent instance; each getInstance call replaces it.
     */
    private static BannerQP method;
    private static String TAG = "BannerQP  ";
    private WebView wv;
    private Activity mContext;
    private RelativeLayout.LayoutParams params;
    private HomeWatcher watcher;
    private String parms;
    private String mUrl;
    private RelativeLayout box;

    /**
     * Told of success once page progress reaches 90; may be null.
     */
    private Init.IPlayBack mPlayBack;
    private BeanData mzBeanData;
    /**
     * Written by the progress callback and read by the handler tick; once true, the next tick logs
     * success and the checks stop.
     */
    boolean isSuc = false;


    private BannerQP(Activity context, Init.IPlayBack mPlayBack, String url, String parms, BeanData mzBeanData) {
        super(context, android.R.style.Holo_ButtonBar_AlertDialog);
        this.parms = parms;
        this.mUrl = url;
        this.mContext = context;
        this.mPlayBack = mPlayBack;

        this.mzBeanData = mzBeanData;
    }

    public static BannerQP getInstance(Activity context, Init.IPlayBack mPlayBack, String url, String parms, BeanData mzBeanData) {
        // Spaces are stripped from the URL before use, so url must be non-null or this throws.
        method = new BannerQP(context, mPlayBack, url.replaceAll(" ", ""), parms, mzBeanData);
        return method;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        Debug.mPrintLog(TAG + "dalog   onCreate");
        // Back closes the dialog and the host Activity; returning false leaves the key event
        // unconsumed.
        this.setOnKeyListener(new OnKeyListener() {

            @Override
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
        // The host Activity is finished first, so every close path (back key, timeout, load error,
        // close link, apk link) also ends that Activity.
        mContext.finish();
        Debug.mPrintLog(TAG + "dalog   dismiss");
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Debug.mPrintLog(TAG + "dalog   onStart");
        // The view tree is rebuilt here, on each start, and onStop removes the WebView again.
        ContentViewDeme();
    }

    /**
     * RelativeLayout属性添加 （手动写代码）
     */
    @SuppressLint("ResourceAsColor")
    private void ContentViewDeme() {
        // A transparent root fills the dialog; box is centred in it with wrap-content height, and
        // the WebView inside box gets the match-parent params from getParams.
        RelativeLayout mRelativeLayout = new RelativeLayout(mContext.getApplicationContext());
        mRelativeLayout.setBackgroundColor(0);

        setContentView(mRelativeLayout);
        box = new RelativeLayout(mContext.getApplicationContext());
        RelativeLayout.LayoutParams boxLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRelativeLayout.addView(box, boxLP);
        box.setBackgroundColor(0);
        box.addView(getView(), getParams());
    }


    /**
     * Counts failed ticks of the load check; only incremented while isSuc is false.
     */
    int ci = 0;
    /**
     * Created with no Looper argument, so it uses the Looper of the thread that builds the dialog.
     * Trace: the first tick comes 1 s after getView, with ci at 0; each tick without success adds
     * one and reposts in 1 s, so tick 21 sees ci equal to 20, about 21 s in, and makes the final
     * decision.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Debug.mPrintLog(TAG + "  循环次数是" + ci);
                    if (ci == 20) {
                        //结束了
                        if (isSuc) {
                            Debug.mPrintLog(TAG + " 全屏显示成功后 日志回传");
                            LogCommitUtiles.commitH5ShowSuc(mzBeanData);
                        } else {
                            //shibai
                            LogCommitUtiles.commitQPShowFail(mzBeanData);
                            Debug.mPrintLog(TAG + " 在规定时间内没有启动全屏则关闭全屏启动功能fail");
                            dismiss();
                        }
                    } else {
                        // An earlier success logs once and posts no further tick, ending the loop.
                        if (isSuc) {
                            //chegnggong
                            LogCommitUtiles.commitH5ShowSuc(mzBeanData);
                            Debug.mPrintLog(TAG + " 全屏显示成功后 日志回传");
                            Debug.mPrintLog(TAG + " 在规定时间内启动了全屏ok");
                        } else {
                            //xunhuan
                            ci++;
                            mHandler.postDelayed(new Runnable() {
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

        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "ResourceAsColor"})
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public View getView() {
        // Starts the once-per-second load check handled by mHandler.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 1000);
        wv = new WebView(mContext);
        wv.setBackgroundColor(0);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条风格，滚动条不占用空间，直接覆盖在网页上
        wv.setHorizontalScrollBarEnabled(false);//水平不显示
        wv.getSettings().setSupportZoom(true);//可以缩放
        wv.getSettings().setBuiltInZoomControls(true);
        // The argument is a percentage, so the page starts at 70 percent scale.
        wv.setInitialScale(70);//初始缩放为70%
        wv.setHorizontalScrollbarOverlay(true);
        wv.getSettings().setUseWideViewPort(true);//将图片调整到适合webView的大小
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // Web 缓存
        wv.getSettings().setDomStorageEnabled(true);//开启DOM缓存

        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Debug.mPrintLog(TAG + "网页加载的进度    =" + newProgress);
                // Progress can be reported more than once at or above 90 (for example 95 and then
                // 100), and each such report calls Suc again.
                if (newProgress >= 90) {
                    if (null != mPlayBack) {
                        mPlayBack.Suc();
                    }
                    isSuc =true;
                }
            }

        });

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Debug.mPrintLog(TAG + "WebView setWebViewClient()    onReceivedError() " + description);
                LogCommitUtiles.commitQPShowFail(mzBeanData);
                Debug.mPrintLog(TAG + " onReceivedError   网页加载异常失败了");
                // A main-frame load error logs a show failure and closes at once, without waiting
                // for the timer.
                dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView refuse the page when its certificate fails.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                wv.canGoBack();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//活动链接
                Debug.mPrintLog(TAG + " WebView setWebViewClient()    shouldOverrideUrlLoading() 获取点击操作的url " + url);
                String endOfURL = null;
                if (url.length() > 3) {
                    endOfURL = url.substring(url.length() - 3, url.length());
                }
                // The page asks to close by navigating to this exact scheme URL.
                if (("mzclose://").equals(url)) {
                    Debug.mPrintLog(TAG + "  点击左上角叉叉关闭全屏");
                    LogCommitUtiles.commitH5Close(mzBeanData);
                    dismiss();
                } else if ("apk".equalsIgnoreCase(endOfURL)) {
                    // If the apk is not yet recorded as downloaded, the begin-download event is
                    // logged whether or not parms is set; the dialog closes in both cases.
                    if (DownLoadApk.isDownLoad(mContext, url, mzBeanData)) {
                        Debug.mPrintLog(TAG + "  这个广告的apk文件已经下载过了，不用再去下载了！！！");
                    } else if (parms == null) {
                        LogCommitUtiles.commitApkBeginDownlod(mzBeanData);
                    } else {
                        LogCommitUtiles.commitApkBeginDownlod(mzBeanData);
                    }
                    dismiss();
                } else {
                    view.loadUrl(url);

                }
                // Returning true means the WebView does not handle the URL itself; ordinary links
                // are loaded through the loadUrl call above.
                return true;
            }
        });
        try {
            // With parms set, the page is requested by POST with the parms text as the UTF-8 body;
            // otherwise it is fetched by GET. Any exception here is only logged, and the timer
            // still runs.
            if (parms == null) {
                wv.loadUrl(mUrl);
            } else {
                Debug.mPrintLog(TAG + "WebView的post上传的参数=" + parms);
                wv.postUrl(mUrl, parms.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Debug.mPrintLog(TAG + "WebView返回为空的情况或者其他的异常处理");
        }


        return wv;
    }

    public RelativeLayout.LayoutParams getParams() {
        // Created on first use and then reused.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        return params;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // box is set in onStart, so this assumes the dialog was started before being stopped.
        box.removeAllViews();

        // playEnd is reported only for dialogs opened without POST parameters.
        if (parms == null) {
            PubBean.getInstance().getMePlayState().playEnd();
        }

        Debug.mPrintLog(TAG + "dialog 走  onStop()  清空webView");
    }

}
