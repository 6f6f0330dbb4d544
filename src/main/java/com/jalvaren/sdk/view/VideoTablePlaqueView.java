/*
 * A video ad view that wraps a VideoPlayerLayout, set to the full-video show type and filling the
 * view, and relays its events to the listener held by the AbsPubliserVideoView base. The player
 * reports to an inner OnAppcoachAdListener. That listener forwards each callback to mAdListener
 * with this view as the source instead of the inner one, then logs it; onDisappear is not
 * forwarded. registerData hands a model to the player. onFailure lets the base handle the failure
 * and then hides the player's progress. A video-specific listener bypasses the relay and is set
 * directly on the player.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalvaren.sdk.AppcoachConstants;
import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.view.abs.AbsPubliserVideoView;

public class VideoTablePlaqueView extends AbsPubliserVideoView {

    private VideoPlayerLayout mPlayerLayout;

    public VideoTablePlaqueView(Context context) {
        this(context, null);
    }

    public VideoTablePlaqueView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the base constructor.
        this(context, attrs, -1);
    }

    public VideoTablePlaqueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mOnAppcoachAdListener is a field initializer, so it is already set when the constructor
        // body runs after super. The player is therefore wired to a non-null relay.
        mPlayerLayout = new VideoPlayerLayout(context);
        mPlayerLayout.setShowType(AppcoachConstants.SHOW_VIDEO_FULL);
        mPlayerLayout.setOnAppcoachAdListener(mOnAppcoachAdListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(mPlayerLayout, params);
    }

    @Override
    protected <T extends AbsAdModel> void registerData(T model) {
        // mPlayerLayout is null until the constructor body assigns it, so this guard covers calls
        // made before then, such as during the base constructor.
        if (mPlayerLayout != null) {
            mPlayerLayout.registerData(model);
        }
    }

    @Override
    public void onFailure(Request request, int code, String msg) {
        super.onFailure(request, code, msg);
        // The base handles the failure first; the player's progress is dismissed afterwards.
        if (mPlayerLayout != null) {
            mPlayerLayout.dismissProgress();
        }
    }

    /**
     * Each callback ignores its view argument and reports this outer view instead. When
     * mAdListener is null, the callback only logs.
     */
    private OnAppcoachAdListener mOnAppcoachAdListener = new OnAppcoachAdListener() {

        @Override
        public void onAdLoaded(AbsAdView view) {
            if (VideoTablePlaqueView.this.mAdListener != null) {
                VideoTablePlaqueView.this.mAdListener.onAdLoaded(VideoTablePlaqueView.this);
            }
            LogPrinter.i("Appcoach", VideoTablePlaqueView.this.getClass().getSimpleName() + " :SDK send onAdLoaded callback");
        }

        @Override
        public void onAdFailure(AbsAdView view, int errorCode) {
            if (VideoTablePlaqueView.this.mAdListener != null) {
                VideoTablePlaqueView.this.mAdListener.onAdFailure(VideoTablePlaqueView.this, errorCode);
            }
            LogPrinter.i("Appcoach", VideoTablePlaqueView.this.getClass().getSimpleName() + " :SDK send onAdFailure callback");
        }

        @Override
        public void onAdError(AbsAdView view) {
            if (VideoTablePlaqueView.this.mAdListener != null) {
                VideoTablePlaqueView.this.mAdListener.onAdError(VideoTablePlaqueView.this);
            }
            LogPrinter.i("Appcoach", VideoTablePlaqueView.this.getClass().getSimpleName() + " :SDK send onAdError callback");
        }

        // Intentionally empty: disappearance of the inner player is not passed to mAdListener and
        // is not logged.
        @Override
        public void onDisappear(AbsAdView view) {

        }

        @Override
        public void onAdCompleted(AbsAdView view) {
            if (VideoTablePlaqueView.this.mAdListener != null) {
                VideoTablePlaqueView.this.mAdListener.onAdCompleted(VideoTablePlaqueView.this);
            }
            LogPrinter.i("Appcoach", VideoTablePlaqueView.this.getClass().getSimpleName() + " :SDK send onAdCompleted callback");
        }

        @Override
        public void onAdClose(AbsAdView view) {
            if (VideoTablePlaqueView.this.mAdListener != null) {
                VideoTablePlaqueView.this.mAdListener.onAdClose(VideoTablePlaqueView.this);
            }
            LogPrinter.i("Appcoach", VideoTablePlaqueView.this.getClass().getSimpleName() + " :SDK send onAdClose callback");
        }

        @Override
        public void onAdClick(AbsAdView view) {
            if (VideoTablePlaqueView.this.mAdListener != null) {
                VideoTablePlaqueView.this.mAdListener.onAdClick(VideoTablePlaqueView.this);
            }
            LogPrinter.i("Appcoach", VideoTablePlaqueView.this.getClass().getSimpleName() + " :SDK send onAdClick callback");
        }

        @Override
        public void onAdAppeared(AbsAdView view) {
            if (VideoTablePlaqueView.this.mAdListener != null) {
                VideoTablePlaqueView.this.mAdListener.onAdAppeared(VideoTablePlaqueView.this);
            }
            LogPrinter.i("Appcoach", VideoTablePlaqueView.this.getClass().getSimpleName() + " :SDK send onAdAppeared callback");
        }
    };

    /**
     * Bypasses the relay above: video-specific callbacks come straight from the player layout.
     * When called before mPlayerLayout exists, the listener is dropped.
     */
    @Override
    public void setOnAppcoachVideoAdListener(OnAppcoachVideoAdListener listener) {
        if (mPlayerLayout != null) {
            mPlayerLayout.setOnAppcoachVideoAdListener(listener);
        }
    }
}
