/*
 * Base FrameLayout for ad views that takes load results through IAdResponseCallback and passes
 * them to an OnAppcoachAdListener on the main thread. onSuccess and onFailure only post messages
 * to mHandler. After 100 ms the handler either calls onAdLoaded and then gives the response model
 * to the subclass's registerData, or calls onAdFailure with the error code. Attaching to a window
 * starts crash collection; detaching stops it and marks the view as no longer live.
 * dispatchTouchEvent records the last down and up coordinates for subclasses to read.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.logic.CrashCollection;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.Response;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;

/**
 * Base view for the SDK's ad controls.
 */
public abstract class AbsAdView extends FrameLayout implements IAdResponseCallback {

    protected abstract Request loadAd(final Request r);

    /**
     * Message codes that let mHandler tell a success message from a failure message; only the fact
     * that they differ matters.
     */
    private static final int WATH_SUCCESS = 10000000;
    private static final int WATH_FAILURE = 10000001;

    /**
     * Starts true and is set false on detach. Nothing here sets it back, so a view that has been
     * detached once reports false from isLive even if it is attached again.
     */
    private boolean mIsLive = true;
    protected OnAppcoachAdListener mAdListener;

    public AbsAdView(Context context) {
        super(context);
    }

    public AbsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnAppcoachAdListener(OnAppcoachAdListener listener) {
        this.mAdListener = listener;
        LogPrinter.i("Appcoach", "mAdListener = " + mAdListener);
    }

    public OnAppcoachAdListener getOnAppcoachAdListener() {
        return mAdListener;
    }

    @Override
    public void onSuccess(final Request req, final Response resp) {
        // This may be called from any thread. The response travels in msg.obj and is handled on
        // the main looper 100 ms later, so the listener and registerData run on the UI thread.
        final Message msg = mHandler.obtainMessage(WATH_SUCCESS);
        msg.obj = resp;
        mHandler.sendMessageDelayed(msg, 100);
        LogPrinter.i("Appcoach", "onSuccess  mAdListener = " + mAdListener +
                this.getClass().getSimpleName());
    }

    @Override
    public void onFailure(final Request r, final int code, final String msg) {
        // Only the code travels, in arg1. The msg text is not forwarded, so listeners see just the
        // number.
        final Message message = mHandler.obtainMessage();
        message.what = WATH_FAILURE;
        message.arg1 = code;
        mHandler.sendMessageDelayed(message, 100);
    }

    /**
     * Bound to the main looper, so it works whichever thread created the view or delivers the
     * callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WATH_SUCCESS:
                    // A message whose obj is null or is not a Response is dropped, so neither the
                    // listener nor registerData runs.
                    if (msg.obj != null && msg.obj instanceof Response) {
                        LogPrinter.i("seantest", AbsAdView.this.getClass().getSimpleName() +
                                " :SDK send onAdLoaded callback");
                        // The listener hears of the load before registerData binds the model, so
                        // at that moment the view may not yet show the ad.
                        if (mAdListener != null) {
                            mAdListener.onAdLoaded(AbsAdView.this);
                        }
                        Response resp = (Response) msg.obj;
                        if (resp != null) {
                            // The cast assumes the response model is an AbsAdModel; any other type
                            // throws ClassCastException on the main thread.
                            AbsAdModel model = (AbsAdModel) resp.model;
                            registerData(model);
                        }
                    }
                    break;
                case WATH_FAILURE:
                    LogPrinter.i("Appcoach", AbsAdView.this.getClass().getSimpleName()
                            + " :SDK send onAdFailure callback");
                    if (mAdListener != null) {
                        mAdListener.onAdFailure(AbsAdView.this, msg.arg1);
                    }
                    break;
            }
        }
    };

    /**
     * Binds the loaded ad model to this view.
     *
     * @param <T>
     * @param model the loaded ad data
     */
    protected abstract <T extends AbsAdModel> void registerData(T model);

    /**
     * Subclasses call this when their ad is tapped; without a listener it only logs.
     */
    protected void adClicked() {
        LogPrinter.i("Appcoach", this.getClass().getSimpleName()
                + " :SDK send onAdClick callback");
        if (mAdListener != null) {
            mAdListener.onAdClick(AbsAdView.this);
        }
    }

    /**
     * Returns null here; subclasses may override it.
     */
    public Bundle getCurrentAdInfo() {
        return null;
    }

    protected void changeButtonSize(TextView textView) {
        int w = Utils.dip2px(getContext(), 8);
        final ViewGroup.LayoutParams params = textView.getLayoutParams();
        int width = Utils.getTextWidth(textView.getPaint(), textView.getText().toString());
        // Pads the measured text by w on each side. At density 2, w is 16 px, so 40 px of text
        // gives 40 + 16 * 2 = 72.
        params.width = width + w * 2;
        // The height is padded the same way, with w above and below the measured text height. The
        // params object is changed in place.
        int height = Utils.getTextHeight(textView.getPaint(), textView.getText().toString());
        params.height = height + w * 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CrashCollection.getInstance().startCollectionCrash();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsLive = false;
        CrashCollection.getInstance().stopCollectionCrash();
    }

    protected boolean isLive() {
        return mIsLive;
    }

    /**
     * Each value is -1 until the first touch. After that they hold the last down and up positions,
     * in this view's own pixels truncated to int.
     */
    protected int clkTouchDownX = -1;

    protected int clkTouchDownY = -1;

    protected int clkTouchUpX = -1;

    protected int clkTouchUpY = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only records coordinates, of every touch, whether a child or this view takes it. The
        // return value is always super's decision, so touch handling is unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clkTouchDownX = (int) ev.getX();
                clkTouchDownY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                clkTouchUpX = (int) ev.getX();
                clkTouchUpY = (int) ev.getY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
