/*
 * Draws one ad as a full-size picture, with an optional info bar laid over it, and handles its
 * impression, click and timed auto-open. registerData picks the ad and hands it to bindData on the
 * main thread. bindData resets the picture state and starts asynchronous ImageCache loads; each
 * CardImageListener drops its result unless the card still shows the same ad object. The
 * impression check runs after binding, after the picture loads, on attach, on visibility changes
 * and from the two show methods, and it fires only when every condition holds. The auto-open
 * runnable shares a main-looper handler and is cancelled by new data, by the end card or by
 * detach.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaren.sdk.AppcoachConstants;
import com.jalvaren.sdk.logic.RequsetParamter;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.model.image.ImageAds;
import com.jalvaren.sdk.utils.ImageCache;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.abs.AbsImageAdView;

/**
 * 视频的开始卡片（START）和结束卡片（END）
 * <p/>
 * Shows the first ImageAd of the registered data: its picture, and unless built image-only, an
 * info bar with app icon, name, description, rating and an install button. The ad's tracking url
 * is reported once, the first time the card is on screen with the ad's picture loaded. A click
 * reports the ad's video click url and opens its click url in AdDetailsActivity.
 */
public class ImageAdCardView extends AbsImageAdView {

    /**
     * 卡片在视频中的角色
     */
    public enum TYPE {
        START, // 播放前/暂停时展示的图片
        END    // 播放完成后的 endcard
    }

    private static final String TAG = "Appcoach";

    /**
     * Info bar fills. The light one is white at alpha 0xF2, about 95% opaque; the dark one is
     * black at alpha 0xB3, about 70% opaque. switchInfoLayoutBg chooses between them.
     */
    private static final int INFO_BG_LIGHT = Color.argb(0xF2, 0xFF, 0xFF, 0xFF);
    private static final int INFO_BG_DARK = Color.argb(0xB3, 0x00, 0x00, 0x00);

    /**
     * true: only the picture is shown, never the info bar.
     */
    private final boolean mImageOnly;
    /**
     * Only START cards respond to showOpenScreen, and only END cards respond to showEndcardView.
     * The type also appears in log lines.
     */
    private TYPE mType = TYPE.START;
    /**
     * Holds one of the two direction constants, because setAdLayoutDirection maps any other value
     * to BOTTOM.
     */
    private int mLayoutDirection = AppcoachConstants.ENDCARD_LAYOUT_BOTTOM;
    private boolean mDarkInfoBg;
    /**
     * Checked both on a tap and by the auto-open runnable, so false disables both.
     */
    private boolean mExecuteOpenClick = true;

    private ImageView mImageView;
    private LinearLayout mInfoLayout;
    private ImageView mIconView;
    private LinearLayout mTextLayout;
    private TextView mNameView;
    private TextView mDescView;
    private JalvarenRatingBar mRatingBar;
    private TextView mInstallButton;
    private Drawable mDefaultDrawable;

    /**
     * The ad shown; null until registerData gives one.
     */
    private ImageAd mImageAd;
    /**
     * Whether mImageAd's picture is on the image view; the impression waits for it.
     */
    private boolean mPictureLoaded;

    /**
     * Bound to the main looper, so anything posted from any thread runs where the views may be
     * touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 自动跳转：打开当前广告的落地页
     */
    private final Runnable mJumpRunnable = new Runnable() {
        @Override
        public void run() {
            ImageAd ad = mImageAd;
            // A null window token means the card is not attached to a window, so the jump is
            // skipped.
            if (ad != null && mExecuteOpenClick && getWindowToken() != null
                    && !TextUtils.isEmpty(ad.clickUrl)) {
                LogPrinter.i(TAG, "ImageAdCardView auto jump, url : " + ad.clickUrl);
                // Opens the plain click url with no touch tracking appended. Unlike a tap, it
                // neither reports the video click url nor calls adClicked.
                Utils.open(getContext(), ImageAdCardView.this, ad.clickUrl, ad.tid);
            }
        }
    };

    /**
     * @param context   上下文
     * @param imageOnly true 只展示图片（开始卡片），false 同时展示应用信息与安装按钮（结束卡片）
     */
    public ImageAdCardView(Context context, boolean imageOnly) {
        super(context);
        mImageOnly = imageOnly;
        setBackgroundColor(Color.BLACK);
        buildViews();
        // mClickListener is set by a field initialiser, so it already exists here and in
        // buildViews. The same listener serves the whole card and the install button.
        setOnClickListener(mClickListener);
    }

    private void buildViews() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added first, so the info bar added at the end of buildViews draws above the picture.
        addView(mImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        int padding = Utils.dip2px(getContext(), 8);
        mInfoLayout = new LinearLayout(getContext());
        mInfoLayout.setPadding(padding, padding, padding, padding);
        // Hidden until an ad is bound, and always for an image-only card.
        mInfoLayout.setVisibility(GONE);

        mIconView = new ImageView(getContext());
        mIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Uses the app's own drawable named appcoach_default_app_icon when the app has one. An id
        // of 0 means it has none, and the icon stays empty until a loaded icon arrives.
        int defaultIcon = Utils.getIdentifierId(getContext(), "drawable", "appcoach_default_app_icon");
        if (defaultIcon != 0) {
            mIconView.setImageResource(defaultIcon);
        }

        mTextLayout = new LinearLayout(getContext());
        mTextLayout.setOrientation(LinearLayout.VERTICAL);

        mNameView = new TextView(getContext());
        mNameView.setSingleLine();
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setTextSize(17);
        mNameView.setTypeface(Typeface.DEFAULT_BOLD);
        mTextLayout.addView(mNameView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mDescView = new TextView(getContext());
        mDescView.setMaxLines(2);
        mDescView.setEllipsize(TextUtils.TruncateAt.END);
        mDescView.setTextSize(13);
        mTextLayout.addView(mDescView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mRatingBar = new JalvarenRatingBar(getContext());
        mRatingBar.setMax(5);
        mRatingBar.setSmallStyle(true);
        // The rating bar measures itself from its layout params, so it needs wrap-content ones.
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ratingParams.topMargin = Utils.dip2px(getContext(), 3);
        mTextLayout.addView(mRatingBar, ratingParams);

        mInstallButton = new TextView(getContext());
        mInstallButton.setTextColor(Color.WHITE);
        mInstallButton.setTextSize(15);
        mInstallButton.setGravity(Gravity.CENTER);
        mInstallButton.setSingleLine();
        int buttonPaddingH = Utils.dip2px(getContext(), 14);
        int buttonPaddingV = Utils.dip2px(getContext(), 8);
        mInstallButton.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
        // The normal and pressed backgrounds come from images bundled in the jar, so the app needs
        // no resources for them.
        mInstallButton.setBackgroundDrawable(Utils.buildSelectorDrawable(getContext(),
                "btn_bg_normal.9.png", "btn_bg_press.9.png"));
        mInstallButton.setText(getDefaultButtonText());
        mInstallButton.setOnClickListener(mClickListener);

        // Must come after the icon, text column and button are created, because it adds them to
        // the info bar.
        layoutInfoChildren();
        updateInfoColors();
        addView(mInfoLayout);
    }

    /**
     * Arranges the info bar for the current direction: a full-width row at the bottom, or a
     * centred column panel (its width is set in onMeasure).
     */
    private void layoutInfoChildren() {
        // The children are removed and re-added, so this method can run again whenever the
        // direction changes.
        mInfoLayout.removeAllViews();
        int space = Utils.dip2px(getContext(), 8);
        int iconSize = Utils.dip2px(getContext(), 52);
        boolean center = mLayoutDirection == AppcoachConstants.ENDCARD_LAYOUT_HALF_CENTER;

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        LinearLayout.LayoutParams textParams;
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams infoParams;

        // Centre layout: a vertical panel with the icon, text and button stacked and centred,
        // placed in the middle of the card.
        if (center) {
            mInfoLayout.setOrientation(LinearLayout.VERTICAL);
            mInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mNameView.setGravity(Gravity.CENTER);
            mDescView.setGravity(Gravity.CENTER);
            iconParams.gravity = Gravity.CENTER_HORIZONTAL;
            textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textParams.topMargin = space;
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            buttonParams.topMargin = space;
            infoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            infoParams.gravity = Gravity.CENTER;
        } else {
            // Bottom layout: a horizontal row across the full width. The text column has width 0
            // and weight 1, so it takes whatever space the icon and button leave.
            mInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
            mInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            mTextLayout.setGravity(Gravity.LEFT);
            mNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mDescView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            iconParams.rightMargin = space;
            textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            textParams.weight = 1;
            textParams.gravity = Gravity.CENTER_VERTICAL;
            buttonParams.gravity = Gravity.CENTER_VERTICAL;
            buttonParams.leftMargin = space;
            infoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            infoParams.gravity = Gravity.BOTTOM;
        }

        mInfoLayout.addView(mIconView, iconParams);
        mInfoLayout.addView(mTextLayout, textParams);
        mInfoLayout.addView(mInstallButton, buttonParams);
        mInfoLayout.setLayoutParams(infoParams);
        updateInfoBackground();
    }

    private void updateInfoBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(mDarkInfoBg ? INFO_BG_DARK : INFO_BG_LIGHT);
        // Only the centred panel gets rounded corners; the bottom bar stays square.
        if (mLayoutDirection == AppcoachConstants.ENDCARD_LAYOUT_HALF_CENTER) {
            background.setCornerRadius(Utils.dip2px(getContext(), 8));
        }
        mInfoLayout.setBackgroundDrawable(background);
    }

    private void updateInfoColors() {
        mNameView.setTextColor(mDarkInfoBg ? Color.WHITE : Color.rgb(51, 51, 51));
        mDescView.setTextColor(mDarkInfoBg ? Color.rgb(220, 220, 220) : Color.rgb(105, 105, 105));
    }

    private String getDefaultButtonText() {
        return Utils.isChinessLanguageEvn() ? "下载" : "Download";
    }

    /**
     * In the centred style the panel takes half the card's width, at least 240dp, at most all of
     * it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mLayoutDirection == AppcoachConstants.ENDCARD_LAYOUT_HALF_CENTER) {
            // Example at density 3 with a 1080px width: minWidth is 720 and width/2 is 540, so the
            // panel is 720px. At a 600px width it is min(600, 720) = 600.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A width of 0, as with an unspecified spec, leaves the previous panel width in place.
            if (width > 0) {
                int minWidth = Utils.dip2px(getContext(), 240);
                mInfoLayout.getLayoutParams().width = Math.min(width, Math.max(width / 2, minWidth));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // ------------------------------------------------ called by VideoPlayerLayout

    public void setType(TYPE type) {
        if (type != null) {
            mType = type;
        }
    }

    /**
     * 切换信息栏的背景
     *
     * @param dark true 半透明黑底白字，false 白底深色字
     */
    public void switchInfoLayoutBg(boolean dark) {
        mDarkInfoBg = dark;
        updateInfoBackground();
        updateInfoColors();
    }

    /**
     * 显示开始卡片（仅 START 类型且已有广告时）
     */
    public void showOpenScreen() {
        if (mType != TYPE.START || mImageAd == null) {
            return;
        }
        // Making the card visible may already trigger onVisibilityChanged and a report. The
        // reported flag on the ad then stops the check below from reporting again.
        setVisibility(VISIBLE);
        reportImpressionIfShown();
    }

    /**
     * 准备结束卡片。是否可见由调用方决定；变为可见时上报展示。
     */
    public void showEndcardView() {
        if (mType != TYPE.END) {
            return;
        }
        // Any pending auto-open is dropped as soon as the end card is prepared.
        mHandler.removeCallbacks(mJumpRunnable);
        if (mImageAd != null) {
            mInfoLayout.setVisibility(mImageOnly ? GONE : VISIBLE);
        }
        reportImpressionIfShown();
    }

    /**
     * false 时点击卡片不打开落地页，也不上报点击
     */
    public void setExecuteOpenClick(boolean executeOpenClick) {
        mExecuteOpenClick = executeOpenClick;
    }

    /**
     * @param layoutDirection {@link AppcoachConstants#ENDCARD_LAYOUT_BOTTOM} 或
     *                        {@link AppcoachConstants#ENDCARD_LAYOUT_HALF_CENTER}，其他值按 BOTTOM
     */
    public void setAdLayoutDirection(int layoutDirection) {
        int direction = layoutDirection == AppcoachConstants.ENDCARD_LAYOUT_HALF_CENTER
                ? AppcoachConstants.ENDCARD_LAYOUT_HALF_CENTER : AppcoachConstants.ENDCARD_LAYOUT_BOTTOM;
        // The info bar is rebuilt only on a real change. requestLayout then reruns onMeasure,
        // which sizes the centred panel.
        if (direction != mLayoutDirection) {
            mLayoutDirection = direction;
            layoutInfoChildren();
            requestLayout();
        }
    }

    /**
     * 安装按钮的文字，空时用默认文字
     */
    public void setButtonText(String text) {
        mInstallButton.setText(TextUtils.isEmpty(text) ? getDefaultButtonText() : text);
    }

    /**
     * seconds 秒后自动打开当前广告的落地页（不上报点击）。卡片离开窗口或展示 endcard 时取消。
     */
    public void autoJumpAd(int seconds) {
        mHandler.removeCallbacks(mJumpRunnable);
        // A negative delay only cancels. A delay of 0 posts the jump for the next main-loop turn.
        // The long multiplication keeps large second counts from overflowing an int.
        if (seconds >= 0) {
            mHandler.postDelayed(mJumpRunnable, seconds * 1000L);
        }
    }

    // ------------------------------------------------ data

    /**
     * Takes the first ad of an ImageAds; anything else is ignored. Callers may be on any thread
     * (VideoPlayerLayout fills the end card from a timer), so binding is done on the main thread.
     */
    @Override
    protected <T extends AbsAdModel> void registerData(T model) {
        // Returns without changing the current ad when the model is not an ImageAds, its list is
        // null or empty, or the first entry is null. Later entries are never used.
        if (!(model instanceof ImageAds)) {
            return;
        }
        ImageAds ads = (ImageAds) model;
        if (ads.getImageAdList() == null || ads.getImageAdList().isEmpty()) {
            return;
        }
        final ImageAd ad = ads.getImageAdList().get(0);
        if (ad == null) {
            return;
        }
        // On the main thread the ad is bound at once. From any other thread it is posted, so
        // binding may happen after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bindData(ad);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    bindData(ad);
                }
            });
        }
    }

    private void bindData(ImageAd ad) {
        // Clears the loaded flag and any pending auto-open, so state left from the previous ad
        // cannot carry over to this one.
        mImageAd = ad;
        mPictureLoaded = false;
        mHandler.removeCallbacks(mJumpRunnable);

        // The placeholder, or null, replaces the previous ad's picture right away. Without an
        // imageUrl it stays there, mPictureLoaded stays false, and no impression is reported for
        // this ad.
        mImageView.setImageDrawable(mDefaultDrawable);
        if (!TextUtils.isEmpty(ad.imageUrl)) {
            // Each request gets its own listener tied to this ad, so a late result for an earlier
            // ad is dropped.
            ImageCache.getInstance(getContext()).getImage(ad.imageUrl, -1, -1,
                    new CardImageListener(ad, mImageView));
        }

        if (!mImageOnly) {
            mNameView.setText(ad.name);
            // An empty name or description collapses its view, and a rating of 0 or less hides the
            // stars.
            mNameView.setVisibility(TextUtils.isEmpty(ad.name) ? GONE : VISIBLE);
            mDescView.setText(ad.description);
            mDescView.setVisibility(TextUtils.isEmpty(ad.description) ? GONE : VISIBLE);
            mRatingBar.setRating(ad.rating);
            mRatingBar.setVisibility(ad.rating > 0 ? VISIBLE : GONE);
            mRatingBar.invalidate();
            if (!TextUtils.isEmpty(ad.iconUrl)) {
                int iconSize = Utils.dip2px(getContext(), 52);
                ImageCache.getInstance(getContext()).getImage(ad.iconUrl, iconSize, iconSize,
                        true, true, new CardImageListener(ad, mIconView));
            }
            mInfoLayout.setVisibility(VISIBLE);
        }

        // Does nothing while mPictureLoaded is false. That is the case unless the picture listener
        // has already run inside getImage.
        reportImpressionIfShown();
    }

    @Override
    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
        // A picture that is already shown is kept; the new placeholder takes effect from the next
        // bindData.
        if (mImageView.getDrawable() == null) {
            mImageView.setImageDrawable(drawable);
        }
    }

    /**
     * Sets a loaded bitmap only if the card still shows the ad it was requested for.
     */
    private class CardImageListener implements ImageCache.ILoadImageFinishListener {

        private final ImageAd mAd;
        private final ImageView mTarget;

        CardImageListener(ImageAd ad, ImageView target) {
            mAd = ad;
            mTarget = target;
        }

        @Override
        public void onLoadImageFinish(String url, Bitmap bmp) {
            // Compares by identity with the current ad. A result for an ad replaced since the
            // request was made is ignored, and so is a null or recycled bitmap.
            if (mAd == mImageAd && bmp != null && !bmp.isRecycled()) {
                mTarget.setImageBitmap(bmp);
                // Only the main picture allows the impression; a loaded icon does not.
                if (mTarget == mImageView) {
                    mPictureLoaded = true;
                    reportImpressionIfShown();
                }
            }
        }

        @Override
        public void onLoadImageFail(String url) {
            LogPrinter.i(TAG, "ImageAdCardView load image fail : " + url);
        }
    }

    // ------------------------------------------------ impression and click

    /**
     * Reports the ad's tracking url once, when its picture is loaded and the card (with its
     * parents) is visible on a window.
     */
    private void reportImpressionIfShown() {
        ImageAd ad = mImageAd;
        // All five conditions must pass: an ad exists, it is not yet reported, its picture is
        // loaded, it has a tracking url, and isShown is true. isShown means this view and every
        // ancestor are visible and attached.
        if (ad == null || ad.reported || !mPictureLoaded || TextUtils.isEmpty(ad.trackingUrl) || !isShown()) {
            return;
        }
        // The flag lives on the ImageAd object, not on the card, so the same object shown again,
        // here or in another card, is not reported twice. It is set before the report call is
        // made.
        ad.reported = true;
        mImageSdk.reportImpressionEvent(ad.trackingUrl);
        LogPrinter.i(TAG, "Report " + mType + " card tracking Event, Tracking Url:" + ad.trackingUrl);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This method also runs when an ancestor's visibility changes, which is why the check
        // relies on isShown rather than on changedView.
        if (visibility == VISIBLE) {
            reportImpressionIfShown();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching can be the last missing condition, since isShown is false while the card is
        // detached.
        reportImpressionIfShown();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending auto-open so it cannot run for a card that has left the window.
        mHandler.removeCallbacks(mJumpRunnable);
    }

    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageAd ad = mImageAd;
            // With executeOpenClick set to false, a tap does nothing at all, not even adClicked.
            if (!mExecuteOpenClick || ad == null) {
                return;
            }
            // The video click url is reported on every tap; it has no once-only flag like the
            // impression.
            if (!TextUtils.isEmpty(ad.videoClickUrl)) {
                mImageSdk.reportImpressionEvent(ad.videoClickUrl);
                LogPrinter.i(TAG, "Report " + mType + " card click tracking, Url:" + ad.videoClickUrl);
            }
            if (!TextUtils.isEmpty(ad.clickUrl)) {
                // The clk touch fields, inherited from AbsImageAdView, are passed as down.x,
                // down.y, up.x and up.y pairs to makeTarckingClk. Its result is appended to
                // clickUrl.
                String trackingParam = RequsetParamter.makeTarckingClk(
                        "down.x=" + clkTouchDownX, "down.y=" + clkTouchDownY,
                        "up.x=" + clkTouchUpX, "up.y=" + clkTouchUpY);
                Utils.open(getContext(), ImageAdCardView.this, ad.clickUrl + trackingParam, ad.tid);
            }
            // Called even when clickUrl is empty, as long as an ad is bound.
            adClicked();
        }
    };
}
