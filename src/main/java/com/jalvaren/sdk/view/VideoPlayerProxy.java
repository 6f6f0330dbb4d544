/*
 * Builds and drives a full-screen video player view: a FrameLayout holding a VideoPlayerLayout
 * that fills it and a 32dp close button overlaid in the top-left corner. The tree is built once in
 * the constructor, so getContentLayout returns the same view for the proxy's lifetime. The
 * ad-listener setter forwards straight to the inner player layout. loadAd configures the player
 * and then either registers a supplied ad model at an index or asks the player to fetch an ad by
 * slot. Close-button clicks go to the listener set through setOnBackButtonClickedListener.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;

final public class VideoPlayerProxy {
    private static final String TAG = "Appcoach";

    /**
     * Fixed view ids for the player layout and the close button, applied in createContentLayout.
     */
    @IdRes
    private final int VIDEOPLAYERLAYOUT_VIEW_ID = 0x00000028;
    @IdRes
    private final int IMAGEVIEW_BACK_VIEW_ID = 0x00000020;

    private View mContentLayout;
    private VideoPlayerLayout mVideoPlayerLayout;
    private ImageView mBack;
    private OnBackButtonClickedListener mBackClickedListener;
    private Context mContext;
    /**
     * Both flags stay false with the one-argument constructor and are read only when the player
     * layout is built.
     */
    private boolean mShowStartCard;
    private boolean mIsRewarded;


    public VideoPlayerProxy(Context context) {
        this.mContext = context;
        mContentLayout = createContentLayout();
    }

    /**
     * The flags are assigned before createContentLayout because VideoPlayerLayout receives them in
     * its constructor. Setting them afterwards would not reach the player.
     */
    public VideoPlayerProxy(Context context, boolean showStartCard, boolean isRewarded) {
        this.mContext = context;
        this.mShowStartCard = showStartCard;
        this.mIsRewarded = isRewarded;
        mContentLayout = createContentLayout();
    }

    protected View getContentLayout() {
        return mContentLayout;
    }

    private View createContentLayout() {
        FrameLayout root = new FrameLayout(this.mContext);

        mVideoPlayerLayout = new VideoPlayerLayout(this.mContext, this.mShowStartCard, this.mIsRewarded);
        mVideoPlayerLayout.setId(VIDEOPLAYERLAYOUT_VIEW_ID);
        mVideoPlayerLayout.setShowLogo(true);
        FrameLayout.LayoutParams lpVideoPlayLayout = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoPlayerLayout.setLayoutParams(lpVideoPlayLayout);
        mVideoPlayerLayout.setCallbackVideoInfo(true);
        root.addView(mVideoPlayerLayout);

        mBack = new ImageView(this.mContext);
        // The button's width and height are converted from 32 dp. The 30 margins below are applied
        // as raw pixels without dip2px.
        int size = Utils.dip2px(this.mContext, 32);
        LogPrinter.w(TAG, "lpBtnBack size=" + size);
        FrameLayout.LayoutParams lpBtnBack = new FrameLayout.LayoutParams(size, size);
        // Only horizontal gravity is given, so FrameLayout places the button at the top, giving
        // the top-left corner.
        lpBtnBack.gravity = Gravity.LEFT;
        lpBtnBack.leftMargin = 30;
        lpBtnBack.topMargin = 30;
        mBack.setId(IMAGEVIEW_BACK_VIEW_ID);
        mBack.setImageDrawable(Utils.buildSelectorDrawable(this.mContext,
                "close_nomarl.png", "close_press.png"));
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (mBackClickedListener != null)
                    mBackClickedListener.onBackButtonClicked();
            }
        });
        root.addView(mBack, lpBtnBack);

        return root;
    }

    //adIndex 可为-1
    protected void loadAd(boolean hasVideoScaleBtn, int endcardDirection,
                          int adIndex, AbsAdModel ads, int mSlotId, int mShowType, String endcardInstallText) {
        // Uses the defaults delayPlayVideo false and isShowDownloadLine true.
        loadAd(hasVideoScaleBtn, endcardDirection, adIndex, ads, mSlotId, mShowType, endcardInstallText, false, true);
    }

    /**
     * @param hasVideoScaleBtn  是否有视频比例按钮
     * @param endcardDirection  endcard方向
     * @param adIndex           adindex
     * @param ads               广告模型
     * @param mSlotId           slotId
     * @param mShowType         showType
     * @param endcardInstallText endcard安装按钮显示的文字
     * @param delayPlayVideo    是否延迟播放视频
     * @param isShowDownloadLine 是否显示下载线
     */
    protected void loadAd(boolean hasVideoScaleBtn, int endcardDirection,
                          int adIndex, AbsAdModel ads, int mSlotId, int mShowType, String endcardInstallText, boolean delayPlayVideo, boolean isShowDownloadLine) {
        mVideoPlayerLayout.setEndcardLayoutDirction(endcardDirection);
        mVideoPlayerLayout.loadFullValue(true, hasVideoScaleBtn);
        mVideoPlayerLayout.setAutoPlayVideo(true);
        // Only turns the download line off. Passing true keeps whatever the player layout already
        // uses.
        if (!isShowDownloadLine) {
            mVideoPlayerLayout.setisShowDownloadLine(false);
        }
        // Null or empty text keeps the player's default install-button label.
        if (!TextUtils.isEmpty(endcardInstallText)) {
            mVideoPlayerLayout.setEndcardInstallButtonText(endcardInstallText);
        }
        mVideoPlayerLayout.setShowType(mShowType);
        // A negative index such as -1, or a null model, falls back to fetching by slot. For
        // example, adIndex 0 with a model registers that model directly. delayPlayVideo is applied
        // only in the registered-model branch.
        if (adIndex >= 0 && ads != null) {
            mVideoPlayerLayout.setAdNo(adIndex);
            mVideoPlayerLayout.setDelayPlayVideo(delayPlayVideo);
            mVideoPlayerLayout.registerData(ads);
        } else {
            mVideoPlayerLayout.loadAd(mSlotId, mShowType);
        }
    }

    protected void setOnBackButtonClickedListener(OnBackButtonClickedListener listener) {
        this.mBackClickedListener = listener;
    }

    /**
     * The proxy keeps no copy of this listener; it lives only on the player layout.
     */
    protected void setOnAppcoachAdListener(OnAppcoachAdListener listener) {
        this.mVideoPlayerLayout.setOnAppcoachAdListener(listener);
    }

    /**
     * Passing false does nothing. INVISIBLE keeps the button's space in the layout. showBackImg is
     * the only way back to visible.
     */
    public void hideBackImg(boolean isHide) {
        if (mBack != null && isHide) {
            mBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops any running animation before showing the button and reapplies the normal/pressed
     * selector image.
     */
    public void showBackImg() {
        if (mBack != null) {
            mBack.clearAnimation();
            mBack.setVisibility(View.VISIBLE);
            mBack.setImageDrawable(Utils.buildSelectorDrawable(this.mContext,
                    "close_nomarl.png", "close_press.png"));
        }
    }


    public interface OnBackButtonClickedListener {
        void onBackButtonClicked();
    }

}
