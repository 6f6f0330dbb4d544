/*
 * Shows a full-screen video ad in a dialog whose content is a VideoPlayerLayout with a close
 * button in its top-left corner. Callbacks from the layout are passed on as VideoEventListener
 * calls, and the dialog dismisses itself on load failure or a close tap. When the ad appears, its
 * video is downloaded to a cache path for the slot last passed to loadAd, so loadAd must come
 * first. The event listener should be set before loading to hear the results.
 */
package com.jalvaren.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvaren.sdk.AppcoachConstants;
import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.logic.download.DownloadManager;
import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.mopub.VideoEventListener;
import com.jalvaren.sdk.utils.FileUtils;
import com.jalvaren.sdk.utils.Utils;

public class JalvarenV4VCAd extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Id given to the close button inside the player layout.
     */
    @IdRes
    private final int IMAGEVIEW_BACK_VIEW_ID = 32;

    private VideoPlayerLayout mPlayerLayout;
    private DownloadManager mDownloadManager;

    private VideoEventListener mEventListener;
    private int mSlotId;
    /**
     * Passes the layout's ad callbacks on to mEventListener, skipping each while no listener is
     * set; error and disappear events are not passed on.
     */
    private OnAppcoachAdListener mAdListener = new OnAppcoachAdListener() {
        @Override
        public void onAdLoaded(AbsAdView absAdView) {
            if (mEventListener != null) {
                mEventListener.onAdSuccess();
            }
        }

        @Override
        public void onAdFailure(AbsAdView absAdView, int errorCode) {
            if (mEventListener != null) {
                mEventListener.onAdUnavailable(errorCode);
            }
            // Closes the dialog after a failed load; if it was showing, onDismiss then also
            // reports onAdClose.
            dismiss();
        }

        @Override
        public void onAdClick(AbsAdView absAdView) {
            if (mEventListener != null) {
                mEventListener.onAdClicked();
            }
        }

        @Override
        public void onAdError(AbsAdView absAdView) {

        }

        @Override
        public void onDisappear(AbsAdView absAdView) {

        }

        @Override
        public void onAdCompleted(AbsAdView absAdView) {
            if (mEventListener != null) {
                // Completion is reported as true in every case.
                mEventListener.onAdCompleted(true);
            }
        }

        @Override
        public void onAdClose(AbsAdView absAdView) {
            if (mEventListener != null) {
                mEventListener.onAdClose();
            }
        }

        @Override
        public void onAdAppeared(AbsAdView absAdView) {
            VideoAd videoAd = mPlayerLayout.getMayBePlayVideoAd();
            if (videoAd != null) {
                // Derives a cache path from the video URL when the ad has none, so the download
                // gets a destination.
                if (TextUtils.isEmpty(videoAd.getSavePath())) {
                    videoAd.setSavePath(FileUtils.getVideoFileCachePath(getContext(), videoAd.getVideoUrl()));
                }
                // The download is keyed by the slot stored in loadAd.
                mDownloadManager.download(videoAd.getVideoUrl(), videoAd.getSavePath(), mSlotId);
            }
        }
    };

    public JalvarenV4VCAd(Context context) {
        // The fullscreen no-title theme makes the dialog cover the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDownloadManager = DownloadManager.getInstance(context);
        // Routes each dismissal, whether by button, failure or back key, through onDismiss.
        setOnDismissListener(this);

        mPlayerLayout = new VideoPlayerLayout(context);
        mPlayerLayout.setOnAppcoachAdListener(mAdListener);
        mPlayerLayout.setAutoPlayVideo(true);
        mPlayerLayout.setDelayPlayVideo(true);
        mPlayerLayout.loadFullValue(true, false);

        ImageView closeButton = new ImageView(getContext());
        // The button is 32 dp square, while its margins are 30 raw pixels.
        int size = Utils.dip2px(getContext(), 32);
        FrameLayout.LayoutParams backImageViewParameters = new FrameLayout.LayoutParams(size, size);
        backImageViewParameters.gravity = Gravity.TOP | Gravity.LEFT;
        backImageViewParameters.leftMargin = 30;
        backImageViewParameters.topMargin = 30;
        closeButton.setId(IMAGEVIEW_BACK_VIEW_ID);
        closeButton.setBackgroundDrawable(Utils.buildSelectorDrawable(getContext(), "close_nomarl.png", "close_press.png"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mPlayerLayout.addView(closeButton, backImageViewParameters);

        setContentView(mPlayerLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void loadAd(int slotId) {
        // Kept for the video download started in onAdAppeared.
        mSlotId = slotId;
        mPlayerLayout.loadAd(slotId, AppcoachConstants.SHOW_VIDEO_FULL);
    }

    public boolean videoCanPlay() {
        // True once the layout holds an ad it may play, false while it holds none.
        VideoAd videoAd = mPlayerLayout.getMayBePlayVideoAd();
        return videoAd != null;
    }

    public void setVideoEventListener(VideoEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports closing on each dismissal, so a close from the layout and a dismissal each send
        // onAdClose.
        if (mEventListener != null) {
            mEventListener.onAdClose();
        }
    }
}
