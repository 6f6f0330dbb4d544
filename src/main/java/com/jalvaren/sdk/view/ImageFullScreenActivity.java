/*
 * Shows one image ad in a dialog, either full screen or as a centered small window, and counts
 * down to close it. setRequestParams stores slot, orientation and timing, then loadAd replays any
 * ad JSON cached on disk through mHandler and asks ImageSdk for fresh data. Outside instant mode
 * the fresh response only refreshes the disk cache and pre-fetches its image for a later call; in
 * instant mode its image is bound at once. show opens the dialog only when theAdIsReady passes,
 * then starts the WHAT_TIME countdown. mCurrentAdInfo, mDelayBind and the handler messages are
 * shared by the network callback, the image callback and the UI methods.
 */
package com.jalvaren.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaren.sdk.HttpConstants;
import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.logic.ImageRequest;
import com.jalvaren.sdk.logic.ImageSdk;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.RequsetParamter;
import com.jalvaren.sdk.logic.Response;
import com.jalvaren.sdk.logic.parser.ImageAdParser;
import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.model.image.ImageAds;
import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.FileUtils;
import com.jalvaren.sdk.utils.ImageCache;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;

import java.io.File;

/**
 * 图片全屏展示广告。
 */
public class ImageFullScreenActivity extends Dialog implements DialogInterface.OnDismissListener {
    //默认关闭时长，以毫秒为单位。
    private static final long CLOSE_TIME_DEFAULT = 3000;
    public static final String EXTRA_SLOTID = "slotId";
    /**
     * Message codes for mHandler: WHAT_TIME is one countdown tick, WHAT_DATA carries cached
     * ImageAds to bind, and WHAT_TIME_OF_INSTANT starts the countdown once an instant ad's image
     * arrives while the dialog is showing.
     */
    private static final int WHAT_TIME = 1;
    private static final int WHAT_DATA = 2;
    private static final int WHAT_TIME_OF_INSTANT = 3;
    /**
     * 常量，表示不自动关闭，消息一直显示。
     */
    private static long CLOSE_TIME_DISPLAY_ALLTHETIME = -1;
    private static final String TAG = ImageFullScreenActivity.class.getSimpleName();
    private ImageView mImageView;
    private TextView mTimerView;
    private Context mContext;
    private boolean fromIntent;
    /**
     * The ad currently bound: the first entry of the list from the disk cache, the instant network
     * response or registerData. While it is null, theAdIsReady starts another loadAd.
     */
    private ImageAd mCurrentAdInfo;
    /**
     * Window size for the small style, applied in onStart when either side is positive; otherwise
     * the window takes 80% of the display width and 50% of its height.
     */
    private int mCustomWidth;
    private int mCustomHeight;
    private int mSlotId;
    private int mOrientation;
    /**
     * True while an ImageSdk request is outstanding, so loadAd sends no second one; both response
     * callbacks clear it.
     */
    private boolean mLoadingData;
    /**
     * Set when an image arrives with no ImageView to take it; startCloseCountdown then requests
     * the image again and clears the flag.
     */
    private boolean mDelayBind;
    private OnAppcoachAdListener mAdListener;

    /**
     * 展示时长参数不大于 0 且不为 {@link #CLOSE_TIME_DISPLAY_ALLTHETIME} 时为 true。
     */
    private boolean mTimeCloseActivity = false;
    /**
     * Seconds shown on the timer label, decremented once per WHAT_TIME tick.
     */
    private int mCount;
    private long mDuration = CLOSE_TIME_DEFAULT;
    private boolean mSmallStyle;
    /**
     * 是否为即时消息。如果为true, 则不等待图片缓存即可展示。
     */
    private boolean isInstant = false;
    /**
     * Set when a loaded image is unusable; show then refuses to open until setRequestParams clears
     * it.
     */
    private boolean illegaState;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TIME:
                    if (mTimerView.getVisibility() != View.VISIBLE) {
                        mTimerView.setVisibility(View.VISIBLE);
                    }
                    mTimerView.setText(mCount + "S");
                    // Worked example for 3000 ms: mCount starts at 3, ticks a second apart show
                    // 3S, 2S, 1S and 0S, and the tick showing -1S closes the dialog, so it stays
                    // about four seconds.
                    if (mCount < 0) {
                        closeActivity();
                    } else {
                        mHandler.sendEmptyMessageDelayed(WHAT_TIME, 1000);
                    }
                    mCount--;
                    break;
                case WHAT_DATA:
                    // Cached data is reported as loaded before its image is fetched; bindData then
                    // reports onAdAppeared.
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(null);
                        LogPrinter.i("Appcoach", ImageFullScreenActivity.this.getClass().getSimpleName() + " :SDK send onAdLoaded callback");
                    }
                    if ((msg.obj != null) && (msg.obj instanceof ImageAds)) {
                        bindData((ImageAds) msg.obj);
                    }
                    break;
                case WHAT_TIME_OF_INSTANT:
                    startCloseCountdown();
                    break;
                default:
                    break;
            }
        }

    };
    private ViewGroup mContentLayout;
    /**
     * Once true, show and onFailure stop reporting onAdFailure; nothing in this class sets it back
     * to false.
     */
    private boolean isAdFailing = false;

    /***
     * 使用 boolean 型变量 isAdFailing 避免重复回调 onAdFailure。
     *
     */
    private IAdResponseCallback mAdResponseCallback = new IAdResponseCallback() {

        @Override
        public void onSuccess(final Request request, final Response response) {
            // Only the first ad of the list is used. The raw JSON is written to the disk cache
            // even when the list is empty, replacing what the next loadAd will read.
            if (response != null && response.model != null && response.model instanceof ImageAds) {
                ImageAds imageAds = (ImageAds) response.model;
                if (imageAds.getImageAdList() != null && imageAds.getImageAdList().size() > 0) {
                    ImageAd adInfo = imageAds.getImageAdList().get(0);
                    // Instant ads bind straight from the response: the image callback puts the
                    // bitmap on the view and, if the dialog is showing, starts the countdown.
                    if (isInstant) {
                        mCurrentAdInfo = adInfo;
                        ImageCache.getInstance(getContext()).getImage(adInfo.imageUrl, -1, -1, mImageFinishListener);
                    } else {
                        ImageCache.getInstance(getContext()).getImage(adInfo.imageUrl, -1, -1, null);
                    }
                }
                saveImageAdOriginalData(imageAds.originalData);
            }
            mLoadingData = false;
        }

        @Override
        public void onFailure(Request request, int code, String msg) {
            if (mAdListener != null && !isAdFailing) {
                mAdListener.onAdFailure(null, HttpConstants.ERROR_NO_DATA);
                isAdFailing = true;
            }
            mLoadingData = false;
        }
    };

    private ImageCache.ILoadImageFinishListener mImageFinishListener = new ImageCache.ILoadImageFinishListener() {

        @Override
        public void onLoadImageFinish(String url, Bitmap bitmap) {
            // A missing ad, an empty URL, or a null or recycled bitmap marks the state illegal,
            // reports onAdError and closes, so later show calls fail until setRequestParams runs
            // again.
            if (mCurrentAdInfo == null || TextUtils.isEmpty(mCurrentAdInfo.imageUrl) || bitmap == null
                    || bitmap.isRecycled()) {
                illegaState = true;
                if (mAdListener != null) {
                    mAdListener.onAdError(null);
                    LogPrinter.i("Appcoach", ImageFullScreenActivity.this.getClass().getSimpleName() + " :SDK send onAdError callback");
                }
                closeActivity();
                return;
            }
            if (mImageView == null) {
                mDelayBind = true;
            } else {
                mImageView.setImageBitmap(bitmap);
                // Only instant ads start the countdown here, because for other ads show already
                // starts it; the zero delay runs it on a later pass of the message loop.
                if (isInstant && isShowing()) {
                    mHandler.sendEmptyMessageDelayed(WHAT_TIME_OF_INSTANT, 0);
                }
                // Synchronizing on the ad and checking its reported flag make each ad object send
                // its impression at most once, even when its image is delivered again.
                synchronized (mCurrentAdInfo) {
                    if (!mCurrentAdInfo.reported) {
                        ImageSdk.getInstance(mContext).reportImpressionEvent(mCurrentAdInfo.trackingUrl);
                        mCurrentAdInfo.reported = true;
                        LogPrinter.i("Appcoach", "Report Image tracking Event, Tracking Url:" + mCurrentAdInfo.trackingUrl);
                    }
                }
            }
        }

        @Override
        public void onLoadImageFail(String url) {
            Log.i(TAG, "onLoadImageFail: ");
            if (mAdListener != null) {
                // Unlike the error path in onLoadImageFinish, this neither closes the dialog nor
                // sets illegaState.
                mAdListener.onAdFailure(null, 203);
            }
        }

    };

    /**
     * 构建 ImageFullScreenActivity 对象，默认为全屏界面。
     *
     * @param context
     */
    public ImageFullScreenActivity(Context context) {
        // The content view is built in every constructor, so mImageView exists before any image
        // callback can fire.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        mContext = context;
        mContentLayout = buildContentView();
    }

    public ImageFullScreenActivity(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        mContentLayout = buildContentView();
    }

    /**
     * 构建插页广告素材，
     *
     * @param context
     * @param smallStyleDisplay 是否展示小样式，true, 表示以窗口模式在屏幕中央显示。
     */
    public ImageFullScreenActivity(Context context, boolean smallStyleDisplay) {
        // Small style keeps the default dialog theme; onCreate then skips the full-screen flag and
        // onStart sizes the window.
        super(context);
        mSmallStyle = smallStyleDisplay;
        setCanceledOnTouchOutside(false);
        mContext = context;
        mContentLayout = buildContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and features are set before super.onCreate and setContentView, since
        // requestWindowFeature must come before content is added.
        if (!mSmallStyle) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(mContentLayout);
        // Every close path ends in dismiss, which reaches onDismiss and reports onAdClose.
        setOnDismissListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mSmallStyle) {
            // If only one side is positive, the other is passed to setLayout as given. Example: a
            // 1080 x 1920 display with no custom size gives an 864 x 960 window.
            if (mCustomWidth > 0 || mCustomHeight > 0) {
                getWindow().setLayout(mCustomWidth, mCustomHeight);
            } else {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                getWindow().setLayout((int) (dm.widthPixels * 0.8f), (int) (dm.heightPixels * 0.5f));
            }
        }
    }

    /**
     * 设置小样式下的窗口大小。
     *
     * @param width        窗口宽度
     * @param height       窗口高度
     */
    public void setCustomeSize(int width, int height) {
        mCustomWidth = width;
        mCustomHeight = height;
    }

    /**
     * 设置展示时长，以毫秒为单位。默认是 CLOSE_TIME_DEFAULT 常量值。
     *
     * @param duration 展示时长（以毫秒为单位）, 如果设定为 {@link #CLOSE_TIME_DISPLAY_ALLTHETIME }时，
     *                 则表示，消息一直显示。
     */
    public void setDuration(long duration) {
        // startCloseCountdown reads this value directly, and overloads that take no duration pass
        // it on as their default.
        mDuration = duration;
    }

    /**
     * 构建请求参数实体类。
     *
     * @param slotId      广告位 id
     * @param orientation 图片的方向，横屏 {@see RequsetParamter#ORIENTATION_LANDSCAPE}, 或者竖屏
     *                    {@see RequsetParamter#ORIENTATION_PORTRAIT}
     * @return
     */
    public ImageFullScreenActivity setRequestParams(int slotId, int orientation, boolean isInstant) {
        setRequestParams(slotId, orientation, mDuration, isInstant);
        return this;
    }

    /**
     * 构建请求参数实体类。
     *
     * @param slotId      广告位 id
     * @param orientation 图片的方向，横屏 {@see RequsetParamter#ORIENTATION_LANDSCAPE}, 或者竖屏
     *                    {@see RequsetParamter#ORIENTATION_PORTRAIT}
     * @param duration    默认的展现时间（以毫秒为单位）
     * @param isInstant   是否为即时消息，如果为true, 则不等待图片缓存即可展示。
     * @return
     */

    public ImageFullScreenActivity setRequestParams(int slotId, int orientation, long duration, boolean isInstant) {
        // Zero passes this check, but loadAd then sends no network request, because that needs
        // mSlotId > 0.
        if (slotId < 0) {
            throw new IllegalArgumentException("slotId must > 0");
        }
        this.isInstant = isInstant;
        illegaState = false;
        mSlotId = slotId;
        mOrientation = orientation;
        // A positive duration or -1 is stored. Any other value, such as 0 or -5, keeps the
        // previous mDuration and sets mTimeCloseActivity, so the countdown then runs from the kept
        // value.
        if (duration > 0 || duration == CLOSE_TIME_DISPLAY_ALLTHETIME) {
            mTimeCloseActivity = false;
            mDuration = duration;
        } else {
            mTimeCloseActivity = true;
        }
        // Loading starts here and may report onAdFailure at once when no cache file exists, so the
        // listener must be set before this call to receive it.
        loadAd();
        return this;
    }

    /**
     * 显示全屏广告
     */
    @Override
    public void show() {
        // theAdIsReady may itself start loadAd or an image fetch, so a show that fails can let a
        // later show succeed.
        if (!illegaState && theAdIsReady()) {
            super.show();
            startCloseCountdown();
        } else if (mAdListener != null && !isAdFailing) {
            mAdListener.onAdFailure(null, HttpConstants.ERROR_NO_DATA);
            isAdFailing = true;
        }
    }

    /**
     * 开始自动关闭窗口计时。
     */
    private void startCloseCountdown(){
        // The cast applies to mDuration before the division, so a long beyond int range is cut
        // down first. 3000 ms gives mCount 3, and 2500 ms gives 2. A countdown already running is
        // replaced, not doubled.
        mHandler.removeMessages(WHAT_TIME);
        mCount = (int) mDuration / 1000;
        // The countdown is skipped only when mDuration is -1 and mTimeCloseActivity is false. With
        // mTimeCloseActivity set it runs even from -1: mCount becomes 0 and the dialog closes
        // after about one second.
        if (mTimeCloseActivity) {
            mHandler.sendEmptyMessageDelayed(WHAT_TIME, 0);
        } else if (mDuration != CLOSE_TIME_DISPLAY_ALLTHETIME) {
            mHandler.sendEmptyMessageDelayed(WHAT_TIME, 0);
        }

        // The image is requested again at the window's layout size once the dialog is up;
        // mDelayBind is only set after mCurrentAdInfo passed its null check.
        if (mDelayBind) {
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            ImageCache.getInstance(getContext()).getImage(mCurrentAdInfo.imageUrl,
                    lp.width, lp.height, mImageFinishListener);
            mDelayBind = false;
        }
    }

    /**
     * 主动关闭全屏广告
     */
    public void closeImageFullScreenActivity() {
        mHandler.removeMessages(WHAT_TIME);
        closeActivity();
    }

    /**
     * 提供了从外部注入数据的能力。注入的数据将用于展示。
     *
     * @param data 外部注入的图片广告实体类对象
     * @return
     */
    public ImageFullScreenActivity registerData(ImageAds data) {
        return registerData(data, mDuration);
    }

    /**
     * 提供了从外部注入数据的能力。注入的数据将用于展示。
     *
     * @param data     外部注入的图片广告实体类对象
     * @param duration 展示时间
     * @return
     */
    public ImageFullScreenActivity registerData(ImageAds data, long duration) {
        bindData(data, duration);
        fromIntent = false;
        return this;
    }

    /**
     * 构建插页消息界面，由图片{@see ImageView}、计时文本{@see TextView}和关闭按钮{@see ImageView}组成
     *
     * @return
     */
    private ViewGroup buildContentView() {
        final int mBtHeight = Utils.dip2px(getContext(), 38);// 38dip,
        final int margin = Utils.dip2px(getContext(), 5);// 5 dip,
        FrameLayout layout = new FrameLayout(getContext());
        FrameLayout.LayoutParams relParmas = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView = new ImageView(getContext());
        // FIT_XY stretches the image over the whole dialog and ignores its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setBackgroundColor(Color.WHITE);
        layout.addView(mImageView, relParmas);

        // 展示时间
        mTimerView = new TextView(getContext());
        mTimerView.setBackgroundDrawable(Utils.getDrawableFromJar(getContext(), "time_bg.png"));
        mTimerView.setTextColor(Color.rgb(255, 255, 255));
        mTimerView.setGravity(Gravity.CENTER);
        mTimerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dip2px(getContext(), 18));
        // Hidden until the first WHAT_TIME tick, so an ad shown with no countdown never shows the
        // label.
        mTimerView.setVisibility(View.GONE);
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.RIGHT | Gravity.TOP;
        tvParams.setMargins(margin, margin, margin, margin);
        layout.addView(mTimerView, tvParams);

        // 关闭按钮
        ImageView textView = new ImageView(getContext());
        textView.setPadding(margin, margin, margin, margin);
        textView.setImageDrawable(Utils.buildSelectorDrawable(getContext(), "close_nomarl.png", "close_press.png"));
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.removeMessages(WHAT_TIME);
                closeActivity();
            }
        });
        relParmas = new FrameLayout.LayoutParams(mBtHeight, mBtHeight);
        relParmas.setMargins(margin, margin, 0, 0);
        layout.addView(textView, relParmas);

        // A tap anywhere else on the layout opens the ad, since the ImageView has no listener and
        // passes the click up.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurrentAdInfo != null) {
                    String tackingClkParams = "";
                    if (!TextUtils.isEmpty(mCurrentAdInfo.clickUrl)) {
                        // Touch points recorded in dispatchTouchEvent are appended to the click
                        // URL; any point not yet seen is sent as -1.
                        tackingClkParams = RequsetParamter.makeTarckingClk("down.x=" + clkTouchDownX,
                                "down.y=" + clkTouchDownY,
                                "up.x=" + clkTouchUpX,
                                "up.y=" + clkTouchUpY);

                        Utils.open(getContext(), v, mCurrentAdInfo.clickUrl + tackingClkParams,
                                mCurrentAdInfo.tid, new Utils.OnOpenOfferStateListener() {

                                    @Override
                                    public void onOpenSuccess() {
                                        if (!fromIntent) {
                                        }
                                    }

                                    @Override
                                    public void onOpenFailure() {
                                        // The dialog is closed here only when opening the offer
                                        // fails.
                                        closeActivity();
                                    }
                                });
                        // The countdown stops after a click, so the dialog stays until it is
                        // closed or loses focus.
                        mHandler.removeMessages(WHAT_TIME);
                    }
                    // onAdClick is reported even when the ad has no click URL and nothing was
                    // opened.
                    if (mAdListener != null) {
                        mAdListener.onAdClick(null);
                    }
                    LogPrinter.i("Appcoach", ImageFullScreenActivity.this.getClass().getSimpleName() + " :SDK send onAdClick callback");
                }
            }
        });
        return layout;
    }

    // 点击位置记录，用于点击追踪参数
    protected int clkTouchDownX = -1;
    protected int clkTouchDownY = -1;
    protected int clkTouchUpX = -1;
    protected int clkTouchUpY = -1;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any loss of window focus closes the ad, for example when another window opens over it.
        if (!hasFocus) {
            closeActivity();
        }
    }

    private void loadAd() {
        String token = Utils.getAppcoachToken(getContext());
        String siteId = Utils.getAppcoachSiteId(getContext());
        // The disk cache is read before the network request, so a cached ad can be bound while
        // fresh data loads; with no cache file onAdFailure is reported at once.
        boolean isExits = cacheFileIsExists();
        if (isExits) {
            readImageAdOriginalData();
        } else {
            LogPrinter.i("Appcoach", getClass().getSimpleName() + " :SDK send onAdFailure callback net work");
            if (mAdListener != null) {
                mAdListener.onAdFailure(null, HttpConstants.ERROR_NO_CACHE_DATA);
            }
        }

        // A request is sent only with a positive slot, a non-empty site id and no request already
        // in flight.
        if (!mLoadingData && mSlotId > 0 && !TextUtils.isEmpty(siteId)) {
            ImageRequest imageRequest = ImageRequest.buildInstance(token, siteId, mSlotId,
                    1, mOrientation, mAdResponseCallback);
            ImageSdk.getInstance(mContext).loadAd(imageRequest);
            mLoadingData = true;
        }
    }

    private void closeActivity() {
        mHandler.removeMessages(WHAT_TIME);
        dismiss();
    }

    /**
     * Example: site id abc gives abc_fullscreen, or abc_fullscreen_small in small style, so the
     * two styles keep separate cache files.
     */
    private String getSaveCacheFileName() {
        String siteId = Utils.getAppcoachSiteId(getContext());
        StringBuffer sb = new StringBuffer(siteId);
        sb.append("_fullscreen");
        if (mSmallStyle) {
            sb.append("_").append("small");
        }
        return sb.toString();
    }

    /**
     * Data is written under a .temp name, then renamed to .cache; the delete removes the temp file
     * if it is still there after the rename.
     */
    private void saveImageAdOriginalData(String data) {
        String name = getSaveCacheFileName();
        File temCacheFile = new File(Constants.FileCacheContants.getImageCacheDirPath(), name + ".temp");
        FileUtils.writeDataToFile(temCacheFile.getAbsolutePath(), data, mContext);
        File cacheFile = new File(Constants.FileCacheContants.getImageCacheDirPath(), name + ".cache");
        temCacheFile.renameTo(cacheFile);
        temCacheFile.delete();
    }

    /**
     * Binding is posted to mHandler instead of done inline. The message goes out even if parsing
     * returned null; the handler then skips binding but still reports onAdLoaded.
     */
    private void readImageAdOriginalData() {
        File cacheFile = new File(Constants.FileCacheContants.getImageCacheDirPath(), getSaveCacheFileName()
                + ".cache");
        if (cacheFile.exists()) {
            String rawData = FileUtils.readDataFromFile(cacheFile.getAbsolutePath());
            ImageAds data = ImageAdParser.parserImageAdFromJson(rawData);
            Message what = mHandler.obtainMessage();
            what.what = WHAT_DATA;
            what.obj = data;
            mHandler.sendMessage(what);
            // mCurrentAdInfo is set right away so theAdIsReady can check for the image or start
            // fetching it.
            if (data != null && data.getImageAdList() != null && data.getImageAdList().size() > 0) {
                mCurrentAdInfo = data.getImageAdList().get(0);
                theAdIsReady();
            }
        } else {
            // Reached only if the file disappears between cacheFileIsExists and this read, since
            // loadAd calls this only when the file exists.
            if (mAdListener != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAdListener.onAdFailure(null, HttpConstants.ERROR_NO_CACHE_DATA);
                        LogPrinter.i("Appcoach", ImageFullScreenActivity.this.getClass().getSimpleName() + " :SDK send onAdFailure callback");
                    }
                });
            }
        }
    }

    private void bindData(ImageAds data) {
        bindData(data, mDuration);
    }

    private void bindData(ImageAds data, long duration) {
        // The image is requested at the window's layout size; onAdAppeared below is reported
        // whether or not the list held an ad.
        if (data.getImageAdList() != null && data.getImageAdList().size() > 0) {
            mCurrentAdInfo = data.getImageAdList().get(0);
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            ImageCache.getInstance(getContext()).getImage(mCurrentAdInfo.imageUrl,
                    lp.width, lp.height, mImageFinishListener);
        }
        if (mAdListener != null) {
            LogPrinter.i("Appcoach", getClass().getSimpleName() + " :SDK send onAdAppeared callback");
            mAdListener.onAdAppeared(null);
        }
    }

    private boolean cacheFileIsExists() {
        File cacheFile = new File(Constants.FileCacheContants.getImageCacheDirPath(), getSaveCacheFileName()
                + ".cache");
        return cacheFile.exists();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mAdListener != null) {
            mAdListener.onAdClose(null);
            LogPrinter.i("Appcoach", getClass().getSimpleName() + " :SDK send onAdClose callback");
        }
        // Small-style dialogs start loading again after they close, so the next show has fresh
        // data; full-screen ones do not.
        if (mSmallStyle) {
            loadAd();
        }
    }

    public ImageFullScreenActivity setOnAppocachsAdListener(OnAppcoachAdListener listener) {
        mAdListener = listener;
        return this;
    }

    /**
     * 检测广告是否准备好
     *
     * @return true，表示广告准备就绪。否则，则还未准备就绪。
     */
    public boolean theAdIsReady() {
        // Ready means the first ad's image is already in ImageCache, and a missing image starts a
        // fetch so a later call can pass. Instant mode always counts as ready, because its image
        // binds as it arrives. With no ad yet, loadAd is started and only instant mode returns
        // true.
        boolean isExits = true;
        if (mCurrentAdInfo != null) {
            isExits = ImageCache.getInstance(getContext()).hasCacheIsExists(mCurrentAdInfo.imageUrl, null);
            if (!isExits) {
                ImageCache.getInstance(getContext()).getImage(mCurrentAdInfo.imageUrl, -1, -1, null);
            }
            isExits = isInstant ? true : isExits;
        } else {
            loadAd();
            isExits = isInstant ? true : false;
        }
        return isExits;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch passes here before the clickable layout takes it. Coordinates are
                // truncated to whole pixels and kept until the next touch replaces them.
                clkTouchDownX = (int) event.getX();
                clkTouchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                clkTouchUpX = (int) event.getX();
                clkTouchUpY = (int) event.getY();
                break;

        }
        // Recording the coordinates does not consume the event, so normal click delivery continues
        // through super.
        return super.dispatchTouchEvent(event);
    }
}
