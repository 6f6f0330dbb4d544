/*
 * Plays a list of video ads inside a view, one at a time, on a SurfaceView, with image cards laid
 * over it before and after playback. Data arrives through registerData, which stores the VideoAds,
 * fills the start card and either calls playVideo or shows play buttons. playVideo calls
 * openVideo, which builds a fresh MediaPlayer and prepares it asynchronously. If the surface is
 * not ready yet, the open is deferred until surfaceCreated. onPrepared seeks, starts playback,
 * reports start and impression tracking and begins a 100 ms UPDATE_TIME tick that drives the
 * countdown, progress bar and quartile tracking. onCompletion reports completion, shows the end
 * card or disappears, releases the player and advances adNo; losing window focus or visibility
 * releases the player and remembers the position for a later resume.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaren.sdk.AppcoachConstants;
import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.RequsetParamter;
import com.jalvaren.sdk.logic.VideoRequest;
import com.jalvaren.sdk.logic.VideoSdk;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.model.image.ImageAds;
import com.jalvaren.sdk.model.video.ImpressionInfo;
import com.jalvaren.sdk.model.video.LineIconInfo;
import com.jalvaren.sdk.model.video.LineTrackingInfo;
import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.FileUtils;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.abs.AbsVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerLayout extends AbsVideoView {
    private static final String TAG = VideoPlayerLayout.class.getSimpleName();

    /**
     * Milliseconds between progress ticks: setPlayingDuration reposts UPDATE_TIME with this delay,
     * so the time label and quartile checks run about ten times per second while ticking is
     * active.
     */
    private static final long UPDATE_DELAY_TIME = 100L;

    /** 异常状态 */
    private static final int STATE_ERROR = -1;

    /** 空闲状态 */
    private static final int STATE_IDLE = 0;

    /** 初始化状态 */
    private static final int STATE_PREPARING = 1;

    /** 准备状态 */
    private static final int STATE_PREPARED = 2;

    /** 开始状态 */
    private static final int STATE_PLAYING = 3;

    /** 暂停状态 */
    private static final int STATE_PAUSED = 4;

    /** 播放完成时 */
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Context mContext = null;

    /** 播放控件 */
    private SurfaceView mSurfaceView = null;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; while it is null, openVideo refuses
     * to open and returns false, and the open is retried from surfaceCreated.
     */
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Start image card: shown before playback and again by every release, hidden by start, and
     * resized by changeSurfaceSize and onSizeChanged.
     */
    private ImageAdCardView mStaticPictureCard = null;

    private ImageView mSound = null;

    private TextView mCountdown = null;

    private ProgressBar mProgressBar = null;

    /**
     * Fixed ids let RelativeLayout rules refer to children; PLAYERTIME_VIEW_ID is the anchor for
     * the progress bar's BELOW rule in initView.
     */
    @IdRes
    private final int SURFACEVIEW_VIEW_ID = 0x0000001E;
    @IdRes
    private final int PLAYERTIME_VIEW_ID = 100;
    @IdRes
    private final int STATICPICTURECARD_VIEW_ID = 0x0000001F;
    @IdRes
    private final int IMAGEVIEW_SOUND_VIEW_ID = 0x00000021;
    @IdRes
    private final int TEXTVIEW_COUNTDOWN_VIEW_ID = 0x00000020;
    @IdRes
    private final int PROGRESSBAR_VIEW_ID = 0x00000022;

    /**
     * Created lazily by buildNoDataView, and only outside full mode, so it can still be null when
     * other code reaches it.
     */
    private TextView mEmptyText;

    /**
     * Index into mVideoAds' list of the ad that getMayBePlayVideoAd returns; nextVideo moves it
     * forward and puts it back when no ad exists at the new index.
     */
    private int adNo = 0;

    /**
     * End card: hidden until playback completes on an ad flagged as having one, or until a player
     * error, unless mForbidEndCard is set.
     */
    private ImageAdCardView mEndCard;

    /**
     * Selects the sizing rule in changeSurfaceSize; onSizeChanged fixes the surface buffer to the
     * view size only when this is SHOW_VIDEO_FULL.
     */
    private int mVideoShowType = AppcoachConstants.SHOW_VIDEO_FULL;

    /**
     * Frame size reported by the prepared player; when either is zero, onPrepared reports the
     * start tracking without marking it reported.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Lifecycle state of mPlayer; isInPlaybackState lets seekTo and start reach the player only in
     * PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED.
     */
    private int mCurrentState = STATE_IDLE;

    /**
     * Position in milliseconds applied once by onPrepared and then reset; 0 means start from the
     * beginning. It is filled from the player on focus loss, or from the ad's skip offset in
     * playVideo.
     */
    private int mSeekWhenPrepared = 0;
    /**
     * True when playVideo's openVideo call returned false because there was no url or surface;
     * surfaceCreated then opens the current ad and clears it.
     */
    private boolean mDelayerOpenVideo;

    /**
     * A new instance per openVideo call, set to null by release; the methods that touch it check
     * for null first.
     */
    private MediaPlayer mPlayer;

    // 是否继续播放
    private boolean mContinuePlay = false;

    // 设置是否静音
    private boolean mIsMute = false;
    private RelativeLayout mProgressLayout;
    private TextView mPlayerTime;
    private AppcoachProgressBar mPlayingProgress;
    // 是否是全屏
    private boolean mIsFull = false;
    // 跳转
    private boolean mIsJump = false;

    private RelativeLayout mLogoLayout;

    /**
     * Set by the first completion-image task; afterwards autoUpdateCompleteImage tasks do nothing,
     * so the update runs at most once over this view's life.
     */
    private boolean mIsShowComplete = false;

    private VideoSdk mVideoAdSdk = null;

    private VideoAds mVideoAds = null;
    private boolean mAutoPlay = false;

    /**
     * Only stored and returned by the setter and getter at the end of this class.
     */
    private boolean isShowDownloadLine = true;

    private String mCurrentUrl;
    private ImageView mPlayImg;

    private boolean isGoneVideoLayout = false;
    private ImageView mPlayFullScreen;

    private static final String SHOW_SECOND = "S";
    /**
     * Seconds shown by the countdown that onCompletion starts in full mode with jumping enabled.
     */
    private static final int JUMP_TIME_SPAN = 3; // s
    /**
     * Seconds left on the countdown; mRunnable shows it and then decrements it.
     */
    private int mRecLen = 0;
    /**
     * Posts the countdown runnable and the delayed openVideo retry; a Handler built with no
     * argument uses the looper of the thread that constructs this view.
     */
    private Handler mHandlers = new Handler();

    /**
     * Each run shows mRecLen and posts itself again one second later while mRecLen is at least 0,
     * then decrements it. Starting from 3 it shows 3S, 2S, 1S and 0S on four runs, and hides the
     * label on the fifth run, when mRecLen is -1.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecLen >= 0) {
                mCountdown.setText(mRecLen + SHOW_SECOND);
                mCountdown.setVisibility(VISIBLE);
                mHandlers.postDelayed(this, 1000);
            } else {
                mCountdown.setVisibility(GONE);
            }
            mRecLen--;
        }
    };

    /**
     * Wall-clock time of the last onVideoPlayCallback; setPlayingDuration uses it to send that
     * callback at most once per second.
     */
    private long mLastSendDuration;
    /**
     * When false, surface clicks neither report tracking nor open the click-through URL.
     */
    private boolean mExecuteOpenClick = true;
    /**
     * Set by pause and cleared by release and startVideo; startVideo resumes the player only while
     * it is set.
     */
    private boolean mHasPause;
    /**
     * Gates the time label and also the sound button, which start shows only when this is true.
     */
    private boolean mTimeLabelEnable = true;
    private boolean mShouldShowLogo;
    private boolean mForbidEndCard;
    private boolean mCallbackVideoInfo;

    private OnPlayDurationChangedListener mChangedListener;
    /**
     * When true, setProgressBarVisibility always hides the loading spinner, whatever it is asked
     * to do.
     */
    private boolean mForbidProgress;
    /**
     * Set by pause; the next playVideo clears it and hides the play buttons before reopening.
     */
    private boolean mStop;
    /**
     * One-shot flag: the next openVideo call that has a surface posts itself to run 500 ms later
     * instead of opening at once.
     */
    private boolean mDelayPlayVideo;
    /**
     * Rewarded mode: a surface click still reports click tracking and calls adClicked, but does
     * not open the click-through URL.
     */
    private boolean mIsRewarded;

    /**
     * Message 0 shows the load-failure view, with an optional request in obj used to retry;
     * message 1 resizes to the current ad's declared size; UPDATE_TIME is the progress tick.
     */
    private Handler mMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 网络不给力
                    if (mProgressBar != null) {
                        setProgressBarVisibility(false);
                    }
                    // buildNoDataView does nothing in full mode, which is why mEmptyText is
                    // checked before a retry handler is attached.
                    buildNoDataView();
                    // 点一下，再试次
                    if (msg.obj != null && msg.obj instanceof VideoRequest
                            && mEmptyText != null) {
                        final VideoRequest request = (VideoRequest) msg.obj;
                        mEmptyText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Turning autoplay on makes registerData start playback as soon as
                                // the reloaded data is registered.
                                mAutoPlay = true;
                                mEmptyText.setVisibility(View.GONE);
                                setProgressBarVisibility(true);
                                mVideoAdSdk.loadAd(request);
                            }
                        });
                    }
                    break;
                case 1:
                    // Posted by playVideo; resizes using the ad's declared width and height, not
                    // the player's.
                    VideoAd ad = getMayBePlayVideoAd();
                    if (ad != null) {
                        changeSurfaceSize(mVideoShowType, ad.getVideoWidth(),
                                ad.getVideoHeight());
                    }
                    break;
                case UPDATE_TIME:
                    // setPlayingDuration posts the next tick itself, so ticking continues until
                    // something removes UPDATE_TIME messages.
                    setPlayingDuration();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates every child view before initView, which adds them all and configures them. When
     * hasPipCard is false, the start card is created but hidden. mIsRewarded is stored first
     * because the click listener built in initView reads it.
     */
    public VideoPlayerLayout(Context context, AttributeSet attrs, int style, boolean hasPipCard, boolean isRewarded) {
        super(context, attrs, style);
        LogPrinter.i(TAG, "FFFF q VideoPlyaerLayout 3");
        mIsRewarded = isRewarded;
        this.mContext = context;
        mIsMute = false;
        this.setBackgroundColor(Color.BLACK);
        mStaticPictureCard = new ImageAdCardView(context, true);
        if (!hasPipCard) {
            mStaticPictureCard.setVisibility(GONE);
        }
        mEndCard = new ImageAdCardView(context, false);
        mSurfaceView = new SurfaceView(context);
        mSound = new ImageView(context);
        mCountdown = new TextView(context);
        mProgressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleLarge);
        mVideoAdSdk = VideoSdk.getInstance(context);
        initView();
    }

    /**
     * Same as the full constructor with style 0.
     */
    public VideoPlayerLayout(Context context, AttributeSet attrs, boolean hasPipCard, boolean isRewarded) {
        this(context, attrs, 0, hasPipCard, isRewarded);

    }

    /**
     * 构造方法
     *
     * @param context
     * @param hasPipCard
     *            “贴片广告”是否存在
     */
    public VideoPlayerLayout(Context context, boolean hasPipCard, boolean isRewarded) {
        this(context, null, hasPipCard, isRewarded);
    }

    /**
     * Default: start card present and not rewarded.
     */
    public VideoPlayerLayout(Context context) {
        this(context, null, true, false);
    }

    /**
     * Both flags are read in onCompletion to decide on the countdown; mIsFull also affects
     * buildNoDataView and registerData.
     */
    public void loadFullValue(boolean isFull, boolean isJump) {
        this.mIsFull = isFull;
        this.mIsJump = isJump;
    }

    /**
     * 设置展示效果
     *
     * @param type
     *            {@link Constants}
     */
    protected void setShowType(int type) {
        mVideoShowType = type;
    }

    /**
     * 从服务器请求视频广告数据
     *
     * @param count
     *            请求视频广告数量
     * @param type
     *            视频展示模式
     * @return 返回一个视频广告请求
     */
    public Request loadAd(int count, int type) {
        // The type is stored before delegating so the inherited single-argument loadAd runs with
        // the chosen sizing mode.
        mVideoShowType = type;
        return loadAd(count);
    }

    /**
     * Adds the children in drawing order, so later ones draw over earlier ones. The order is:
     * video surface, start card, end card, logo strip, sound button, countdown, loading spinner,
     * an empty bottom layout, play icon, full-size click area, and the progress layout with its
     * time label.
     */
    protected void initView() {
        // 设置播放控件
        FrameLayout.LayoutParams mSurfaceViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mSurfaceViewParams.gravity = Gravity.CENTER;
        mSurfaceView.setId(SURFACEVIEW_VIEW_ID);
        mSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAd ad = getMayBePlayVideoAd();
                // When opening clicks are disabled, the ad is not even looked up for tracking; the
                // click is ignored.
                if (mExecuteOpenClick) {
                    if (ad == null) {
                        return;
                    }
                    mVideoAdSdk.reportImpressionEvent(ad.getVideoClickTrackingUrl());

                    // The touch coordinates recorded for the click are appended as tracking
                    // parameters to the click-through URL.
                    String trackingParam = RequsetParamter.makeTarckingClk(
                            "down.x=" + clkTouchDownX, "down.y=" + clkTouchDownY,
                            "up.x=" + clkTouchUpX, "up.y=" + clkTouchUpY);

                    if (!mIsRewarded) {
                        LogPrinter.i("Appcoach", "Report video tracking VideoClick, tracking Url : " + ad.getVideoClickTrackingUrl());
                        Utils.open(getContext(), VideoPlayerLayout.this, ad.getVideoClickThroughUrl() + trackingParam, ad.getTransactionId());
                    }
                    adClicked();
                }
            }
        });
        this.addView(mSurfaceView, mSurfaceViewParams);

        // Places the video surface in the media overlay layer, above another SurfaceView in the
        // window but still beneath this window's ordinary views, so the cards drawn over it stay
        // visible.
        mSurfaceView.setZOrderMediaOverlay(true);
        SurfaceHolder holder = mSurfaceView.getHolder();
        // The callback tracks whether a surface exists, which openVideo needs before it can attach
        // a player.
        holder.addCallback(mSurfaceHolderCallback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);

        // 设置“开始”展示图层
        // 获取图片层容器的布局参数
        FrameLayout.LayoutParams mStaticPictureCardParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mStaticPictureCard.setId(STATICPICTURECARD_VIEW_ID);
        mStaticPictureCard.setLayoutParams(mStaticPictureCardParams);
        mStaticPictureCard.switchInfoLayoutBg(false);
        mStaticPictureCard.setType(ImageAdCardView.TYPE.START);
        this.addView(mStaticPictureCard);

        // Hidden until onCompletion or the error listener shows it.
        mEndCard.setVisibility(GONE);
        mEndCard.switchInfoLayoutBg(false);
        mEndCard.setType(ImageAdCardView.TYPE.END);
        // The end card is given the same LayoutParams object as the start card, so the in-place
        // size edits in changeSurfaceSize apply to it too until onSizeChanged gives the start card
        // a new object.
        this.addView(mEndCard, mStaticPictureCardParams);

        // Logo strip height of 26 dp, converted to pixels.
        int height = Utils.dip2px(getContext(), 26);

        mLogoLayout = new RelativeLayout(getContext());
        mLogoLayout.setBackgroundColor(Color.WHITE);
        mLogoLayout.setVisibility(GONE);
        LayoutParams logoParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                height);

        this.addView(mLogoLayout, logoParams);

        ImageView logoImage = new ImageView(getContext());

        RelativeLayout.LayoutParams logoImageParams = new RelativeLayout.LayoutParams(
                Utils.dip2px(getContext(), 65), Utils.dip2px(getContext(), 22));
        logoImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        logoImage.setBackgroundDrawable(Utils.getDrawableFromJar(mContext,
                "appcoach_logo.png"));
        mLogoLayout.addView(logoImage, logoImageParams);

        int minSize = 32;
        int size = Utils.dip2px(mContext, minSize);
        LogPrinter.w(TAG, "lpBtnBack size=" + size);
        // One 32 dp square, top-right params object shared by the sound button and the countdown,
        // so both sit in the same spot. release hides the sound button before onCompletion shows
        // the countdown.
        LayoutParams lpBtnBack2 = new LayoutParams(size, size);
        lpBtnBack2.gravity = Gravity.RIGHT;
        // These margins are raw pixels, not dp.
        lpBtnBack2.rightMargin = 30;
        lpBtnBack2.topMargin = 30;

        // 声音扬声器

        mSound.setId(IMAGEVIEW_SOUND_VIEW_ID);
        mSound.setBackgroundDrawable(Utils.getDrawableFromJar(mContext,
                "open_voice_normal.png"));
        mSound.setVisibility(GONE);
        mSound.setLayoutParams(lpBtnBack2);

        mSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles the current mute setting and swaps the icon.
                setMute(!mIsMute);
            }
        });
        this.addView(mSound);

        int textSize = 18;
        // 18 dp converted to pixels, then passed with COMPLEX_UNIT_PX, so the text size does not
        // follow the user's font scale.
        int countdownTextSize = Utils.dip2px(mContext, textSize);
        mCountdown.setId(TEXTVIEW_COUNTDOWN_VIEW_ID);
        mCountdown.setBackgroundDrawable(Utils.getDrawableFromJar(mContext,
                "time_bg.png"));
        mCountdown.setTextColor(Color.rgb(255,255,255));
        mCountdown.setGravity(Gravity.CENTER);
        mCountdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, countdownTextSize);
        mCountdown.setVisibility(GONE);
        mCountdown.setLayoutParams(lpBtnBack2);
        this.addView(mCountdown);

        int progressBarWidth = 30;
        int progressBarHeight = 30;
        // 计算progressbar的像素大小
        progressBarWidth = Utils.dip2px(mContext, progressBarWidth);
        progressBarHeight = Utils.dip2px(mContext, progressBarHeight);
        LayoutParams lParams = new LayoutParams(progressBarWidth,
                progressBarHeight);
        lParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lParams.leftMargin = Utils.dip2px(getContext(), 12);
        lParams.bottomMargin = Utils.dip2px(getContext(), 12);
        mProgressBar.setId(PROGRESSBAR_VIEW_ID);
        mProgressBar.setLayoutParams(lParams);
        this.addView(mProgressBar);

        int playImgSize = 64;
        playImgSize = Utils.dip2px(getContext(), playImgSize);
        mPlayImg = new ImageView(mContext);
        LayoutParams paly = new LayoutParams(playImgSize, playImgSize);
        paly.gravity = Gravity.CENTER;
        mPlayImg.setVisibility(View.GONE);
        // Selector drawable with a normal image and a pressed image.
        mPlayImg.setImageDrawable(Utils.buildSelectorDrawable(getContext(),
                "play_icon.png", "play_icon_press.png"));
        // The play icon and the full-size click area share one listener type, so a tap on either
        // one starts playback.
        mPlayImg.setOnClickListener(new MyPlayOnClickListener());

        LinearLayout bottomLayout = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        this.addView(bottomLayout, lp);
        this.addView(mPlayImg, paly);

        mPlayFullScreen = new ImageView(mContext);
        LayoutParams fullLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fullLp.gravity = Gravity.CENTER;
        mPlayFullScreen.setOnClickListener(new MyPlayOnClickListener());
        this.addView(mPlayFullScreen, fullLp);

        int space = Utils.dip2px(getContext(), 6);
        mProgressLayout = new RelativeLayout(getContext());
        mProgressLayout.setVisibility(GONE);
        // Reuses the bottom-left, wrap-content params object from bottomLayout, with margins
        // zeroed, for the progress layout.
        lp.setMargins(0, 0, 0, 0);
        this.addView(mProgressLayout, lp);

        mPlayerTime = new TextView(getContext());
        mPlayerTime.setId(PLAYERTIME_VIEW_ID);
        mPlayerTime.setBackgroundDrawable(Utils.getDrawableFromJar(mContext, "time_bg.png"));
        mPlayerTime.setTextColor(Color.WHITE);
        mPlayerTime.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Time label is right-aligned with 6 dp above and below it and 12 dp on its right.
        textParams.setMargins(0, space, space * 2, space);
        mProgressLayout.addView(mPlayerTime, textParams);

        mPlayingProgress = new AppcoachProgressBar(getContext());
        mPlayingProgress.setHorizontalScrollBarEnabled(true);
        RelativeLayout.LayoutParams sBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the progress bar under the time label by its id.
        sBarParams.addRule(RelativeLayout.BELOW, PLAYERTIME_VIEW_ID);
        sBarParams.setMargins(0, 0, 0, 0);
        mProgressLayout.addView(mPlayingProgress, sBarParams);
    }

    /**
     * Progress max goes back to 100 until onPrepared sets it to the duration in tenths of a
     * second.
     */
    private void resetPlayingProgressBar() {
        mProgressLayout.setVisibility(View.GONE);
        mPlayingProgress.setProgress(0);
        mPlayingProgress.setMax(100);
        mPlayerTime.setText("");
    }

    /**
     * Outside full mode, creates the label once, using the host app's string resource when it
     * defines one (a non-zero id) and an English fallback otherwise; later calls only show it
     * again.
     */
    private void buildNoDataView() {
        if (mIsFull) {
            return;
        }
        if (mEmptyText == null) {
            mEmptyText = new TextView(getContext());
            mEmptyText.setTextColor(Color.rgb(137, 137, 137));
            mEmptyText.setTextSize(16);
            int id = Utils.getIdentifierId(getContext(), "string",
                    "appcoach_offerwall_empty_txt");
            if (id != 0) {
                mEmptyText.setText(getResources().getString(id));
            } else {
                mEmptyText.setText("No data, please try later!");
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            this.addView(mEmptyText, lp);
        } else {
            mEmptyText.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * 创建播放器并异步准备视频，surface 未就绪时返回 false
     */
    private boolean openVideo(String url) {

        boolean isPrepareVideo = true;

        // Without a surface the player has nothing to draw on, so the open waits for
        // surfaceCreated.
        if (url == null || mSurfaceHolder == null) {
            isPrepareVideo = false;
            LogPrinter.i(TAG, "The surface view don't prepar " + url);
        } else {
            // The flag is cleared at once, so the retry posted here opens normally.
            if (mDelayPlayVideo) {
                mHandlers.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openVideo(url);
                    }
                }, 500);
                mDelayPlayVideo = false;
            } else {
                LogPrinter.i(TAG, "openVideo begin url=" + url);
                Context context = getContext();
                // Tell music player to pause.
                Intent i = new Intent("com.android.music.musicservicecommand");
                i.putExtra("command", "pause");
                context.sendBroadcast(i);

                // 释放播放控件所有资源
                release();
                try {
                    mPlayer = new MediaPlayer();
                    // 实现播放控制事件监听
                    mPlayer.setOnPreparedListener(mPlayerPreparedListener);
                    mPlayer.setOnVideoSizeChangedListener(mPlayerVideoSizeChangedListener);
                    mPlayer.setOnCompletionListener(mPlayerCompletionListener);
                    mPlayer.setOnErrorListener(mPlayerErrorListener);
                    mPlayer.setOnInfoListener(mInfoListener);

                    // 设置播放源
                    mPlayer.setDataSource(url);
                    // Recorded only after setDataSource accepts the url; the error listener
                    // deletes a local file at this path.
                    mCurrentUrl = url;
                    // 设置显示的 surface
                    mPlayer.setDisplay(mSurfaceHolder);
                    // 设置音频流类型
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setScreenOnWhilePlaying(true);
                    // Returns at once; playback continues in mPlayerPreparedListener once
                    // preparation finishes.
                    mPlayer.prepareAsync();

                    // Volume is set per player, so a mute chosen earlier is applied again to the
                    // new instance.
                    if (mIsMute) {
                        setMute(mIsMute);
                    }
                    mCurrentState = STATE_PREPARING;

                    resetPlayingProgressBar();

                } catch (IOException ex) {
                    LogPrinter.w(TAG, "Unable to open content: " + url, ex);
                    isPrepareVideo = false;
                    mCurrentState = STATE_ERROR;
                    // Runs the error path directly so the end card or start screen appears and
                    // onAdError fires, just as for a player-reported error.
                    mPlayerErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                } catch (IllegalArgumentException ex) {
                    LogPrinter.w(TAG, "Unable to open content: " + url, ex);
                    isPrepareVideo = false;
                    mCurrentState = STATE_ERROR;
                    mPlayerErrorListener.onError(mPlayer,
                            MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }

        return isPrepareVideo;
    }

    private void seekTo(int msec) {
        if (isInPlaybackState()) {
            // Seeking is ignored while idle, preparing or in error.
            mPlayer.seekTo(msec);
        }
    }

    private boolean isInPlaybackState() {
        return (mPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);

    }

    /**
     * 方法描述：视频准备完成后开始播放
     */
    private void start() {

        VideoAd videoAd = getMayBePlayVideoAd();
        if (videoAd != null) {
            changeSurfaceSize(mVideoShowType, videoAd.getVideoWidth(), videoAd.getVideoHeight());
        }
        LogPrinter.i(TAG, "mPlayer.start begin");
        if (isInPlaybackState()) {
            mStaticPictureCard.setVisibility(GONE);
            mEndCard.setVisibility(GONE);
            setProgressBarVisibility(false);
            if (mTimeLabelEnable) {
                mSound.setVisibility(VISIBLE);
            }
            LogPrinter.i(TAG, "mPlayer.start");
            mPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
    }

    /**
     * Resumes a player stopped by pause; without a prior pause it only clears mHasPause.
     */
    public void startVideo() {
        if(mPlayer != null && mHasPause) {
            mPlayer.start();
        }
        mHasPause = false;
    }

    /**
     * 释放播放控件资源
     */
    private void release() {
        mHasPause = false;
        if (mPlayer != null) {
            LogPrinter.i(TAG, "$$$$$$$$$&&&&&&&&&&########" + " release");
            // reset before release drops the player's data source first.
            mPlayer.reset();
            mPlayer.release();
            mPlayer.setOnErrorListener(null);
            mPlayer = null;

            setProgressBarVisibility(false);
            mSound.setVisibility(GONE);
            mCurrentState = STATE_IDLE;
            mMHandler.removeMessages(UPDATE_TIME);
        }
        mPlayerTime.setText("");
        mStaticPictureCard.showOpenScreen();
    }

    /**
     * 根据showType和播放视频的实际尺寸来计算显示区域。
     *
     * @param showType
     * @param videoWidth
     * @param videoHeight
     */
    private void changeSurfaceSize(int showType, int videoWidth, int videoHeight) {

        int screenHeight = getHeight();
        int screenWidth = getWidth();
        int showWidth = screenWidth;
        int showHeight = screenHeight;
        LogPrinter.i(TAG, "changeSurfaceSize showType = " + showType + "--videoWidth = " + videoWidth + "--videoHeight = " + videoHeight);

        // An unknown video size, zero or negative, falls back to filling the view.
        if (videoWidth > 0 && videoHeight > 0) {

            switch (showType) {

                // 填满父控件
                case AppcoachConstants.SHOW_VIDEO_FULL:

                    showWidth = screenWidth;
                    showHeight = screenHeight;
                    break;

                // 保持比例缩放，完全显示视频
                case AppcoachConstants.SHOW_VIDEO_MOST:

                    if ((float) screenWidth / videoWidth < (float) screenHeight / videoHeight) {

                        showWidth = screenWidth;
                        showHeight = (int) ((float) (videoHeight * screenWidth) / videoWidth);

                    } else {

                        showHeight = screenHeight;
                        showWidth = (int) ((float) (screenHeight * videoWidth) / videoHeight);
                    }
                    break;

                // 放得下时按原尺寸显示，否则保持比例缩小
                case AppcoachConstants.SHOW_VIDEO_ITSELF_SIZE:

                    // Fits at native size: in a 1080x1920 view, a 640x360 video stays at 640x360;
                    // a 1280x720 video falls through to the same scaling as SHOW_VIDEO_MOST.
                    if (screenWidth >= videoWidth && screenHeight >= videoHeight) {

                        showWidth = videoWidth;
                        showHeight = videoHeight;

                    } else {
                        if ((float) screenWidth / videoWidth < (float) screenHeight / videoHeight) {

                            showWidth = screenWidth;
                            showHeight = (int) ((float) (videoHeight * screenWidth) / videoWidth);

                        } else {

                            showHeight = screenHeight;
                            showWidth = (int) ((float) (screenHeight * videoWidth) / videoHeight);
                        }
                    }
                    break;
                default:

                    showWidth = screenWidth;
                    showHeight = screenHeight;
                    break;
            }
        } else {
            showWidth = screenWidth;
            showHeight = screenHeight;
        }

        LogPrinter.i(TAG,"changeSurfaceSize showWidth="+showWidth+",showheight="+showHeight);
        // Before the first layout, the view size is 0, so nothing is changed.
        if (showWidth != 0 && showHeight != 0) {
            FrameLayout.LayoutParams layoutParParams = (FrameLayout.LayoutParams) mStaticPictureCard.getLayoutParams();

            layoutParParams.width = showWidth;
            layoutParParams.height = showHeight;

            layoutParParams.gravity = Gravity.CENTER;

            mStaticPictureCard.setLayoutParams(layoutParParams);

            // Sets the surface buffer size; the SurfaceView itself keeps its match-parent params.
            mSurfaceView.getHolder().setFixedSize(showWidth, showHeight);
        }
    }

    /*
     * 失去焦点时记录播放位置并释放播放器，重新获得焦点时继续播放
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        changePlayingState(hasWindowFocus);
        // Ticks are removed even when focus returns; the asynchronous open started by
        // changePlayingState restarts them from onPrepared.
        mMHandler.removeMessages(UPDATE_TIME);

    }

    /**
     * Shared by focus changes and setVisibility. Gaining focus resumes an interrupted ad once.
     * Losing it saves the position, releases the player and stops the countdown.
     */
    private void changePlayingState(final boolean hasWindowFocus) {

        if (hasWindowFocus) {
            LogPrinter.i(TAG, "##### dispatchWindowFocusChanged 1, mContinuePlay = " + mContinuePlay);
            if (mContinuePlay) {
                // Cleared before playVideo so that playVideo keeps the saved position instead of
                // replacing it with the ad's skip offset.
                mContinuePlay = false;
                VideoAd ad = getMayBePlayVideoAd();
                if (ad != null) {
                    playVideo();
                }
            }
        } else {
            LogPrinter.i(TAG, "##### dispatchWindowFocusChanged 2, isplaying = " + isPlaying());
            if (isPlaying() || mVideoAds != null) {
                // The position can only be read from an existing player; with no player, nothing
                // is marked for resuming.
                if (mPlayer != null) {// 定位可能为空
                    mSeekWhenPrepared = mPlayer.getCurrentPosition();
                    mContinuePlay = true;
                }
            }
            release();
            mHandlers.removeCallbacks(mRunnable);
            // Resetting the count and hiding the label cancels a countdown in progress along with
            // its pending runnable.
            mRecLen = 0;
            mCountdown.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogPrinter.i(TAG, "############## onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player and reports onAdClose whenever the view leaves its window.
        release();
        LogPrinter.i("Appcoach", "############## onDetachedFromWindow");
        if (mAdListener != null) {
            mAdListener.onAdClose(this);
        }
    }

    protected boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    /**
     * 静音状态 mute true 静音
     *
     * @param mute
     */
    public void setMute(boolean mute) {
        // Without a player only the setting is kept; openVideo applies it to the next one.
        if (mute) {
            // Without a player only the setting and icon change; openVideo applies mIsMute to the
            // next player.
            if (mPlayer != null) {
                mPlayer.setVolume(0, 0);
            }
            mSound.setBackgroundDrawable(Utils.getDrawableFromJar(mContext,
                    "mute_normal.png"));
        } else {
            if (mPlayer != null) {
                mPlayer.setVolume(1, 1);
            }
            mSound.setBackgroundDrawable(Utils.getDrawableFromJar(mContext,
                    "open_voice_normal.png"));
        }
        mIsMute = mute;
    }

    /**
     * Posts the next tick before doing any work, so ticks keep coming while paused or buffering.
     * Updates happen only while playing and from the first full second on. Example: duration 15000
     * ms at position 3200 gives ceil(11800/1000) = 12 seconds left and progress 32.
     */
    private void setPlayingDuration() {
        mMHandler.sendEmptyMessageDelayed(UPDATE_TIME, UPDATE_DELAY_TIME);


        if (mPlayer != null && mPlayer.isPlaying()) {
            int duration = mPlayer.getDuration();
            int currentPosition = mPlayer.getCurrentPosition();

            if (duration >= currentPosition && currentPosition / 1000 > 0) {

                int second = (int) (Math.ceil((duration - currentPosition) / 1000f));

                // Progress is in tenths of a second, matching the max that onPrepared sets to
                // duration/100.
                mPlayingProgress.setProgress(currentPosition / 100);

                if (mTimeLabelEnable) {
                    if (mPlayerTime.getVisibility() != View.VISIBLE) {
                        mPlayerTime.setVisibility(View.VISIBLE);
                    }
                    mPlayerTime.setText(second + "S");
                }

                if (mChangedListener != null) {
                    mChangedListener.durationChangedListener(second);
                }
                long now = System.currentTimeMillis();
                if (mVideoAdListener != null && (now - mLastSendDuration) >= 1000) {
                    mVideoAdListener.onVideoPlayCallback(duration, currentPosition);
                    mLastSendDuration = now;
                }

                // Each quartile is reported when a tick lands within 100 ms of it. For 20000 ms,
                // firstQuartile is reported for positions strictly between 4900 and 5100.
                float firstQuartile = duration/4f;
                float midpoint = duration/4f * 2;
                float thirdQuartile = duration/4f * 3;

                if ( (currentPosition > firstQuartile - 100 && currentPosition < firstQuartile + 100) ) {
                    reportProgressTracking("firstQuartile");
               } else if ((currentPosition > midpoint - 100 && currentPosition < midpoint + 100 ) ) {
                    reportProgressTracking("midpoint");
               } else if ((currentPosition > thirdQuartile - 100 && currentPosition < thirdQuartile + 100 ) ) {
                    reportProgressTracking("thirdQuartile");
               }
            }
        }
    }

    /**
     * Reports and marks the first unreported tracking entry whose event matches, ignoring case,
     * then stops. Several entries for one event are sent on successive calls, one per tick.
     */
    private void reportProgressTracking(String event) {
        VideoAd ad = getMayBePlayVideoAd();
        ArrayList<LineTrackingInfo> tracking = ad.getLineTracking();
        for (int i = 0; i < tracking.size(); i++) {
            LineTrackingInfo trackingInfo = tracking.get(i);
            if (trackingInfo.isReported()) {
                continue;
            }
            if (trackingInfo.getEvent() != null && trackingInfo.getEvent().equalsIgnoreCase(event)) {
                mVideoAdSdk.reportImpressionEvent(trackingInfo.getUrl());
                trackingInfo.setReported(true);
                LogPrinter.i("Appcoach", "Report video tracking " + event + ", tracking Url : " + tracking.get(i).getUrl());
                break;
            }
        }
    }

    /**
     * 方法描述：两秒后自动更新视频播放完成时的图片
     * 方法使用说明：
     */
    protected void autoUpdateCompleteImage() {
        LogPrinter.i(TAG, "**** autoUpdateCompleteImage task");

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogPrinter.i(TAG, "**** autoUpdateCompleteImage run");
                if (!mIsShowComplete) {
                    VideoAd ad = getMayBePlayVideoAd();
                    if (ad != null & ad.isEndCard()) {
                        // 更新 endcard 的数据
                        updateImageData(true, false);
                    } else {
                        updateImageData(false, false);
                    }
                    mIsShowComplete = true;
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 2 * 1000);

    }

    /**
     * 方法描述：更新图片背景
     *
     */
    protected void updateImageData(boolean isEndCard, boolean isShowType) {
        if (mVideoAds.getVideoAd() != null && mVideoAds.getVideoAd().size() > 0) {

            ImageAd imageAd = new ImageAd();

            VideoAd videoAd = getMayBePlayVideoAd();

            if (videoAd != null) {
                if (!isEndCard) {

                    ArrayList<LineIconInfo> iconInfos = videoAd.getLineIcon();
                    for (int i = 0; i < iconInfos.size(); i++) {
                        LineIconInfo iconInfo = iconInfos.get(i);
                        if (isShowType) {
                            if (iconInfo.getOffset() != null && iconInfo.getOffset().equalsIgnoreCase("start")) {
                                imageAd.imageUrl = iconInfo.getResourceUrl();
                                imageAd.clickUrl = iconInfo.getClickThroughUrl();
                                imageAd.videoClickUrl = iconInfo.getClickTrackingUrl();
                                imageAd.trackingUrl = iconInfo.getIconVieweTracking();
                                break;
                            }
                        } else {
                            if (iconInfo.getOffset() != null && iconInfo.getOffset().equalsIgnoreCase("complete")) {
                                imageAd.imageUrl = iconInfo.getResourceUrl();
                                imageAd.clickUrl = iconInfo.getClickThroughUrl();
                                imageAd.videoClickUrl = iconInfo.getClickTrackingUrl();
                                imageAd.trackingUrl = iconInfo.getIconVieweTracking();
                                break;
                            }
                        }
                    }

                    if(isShowType && videoAd.getImpression().size() > 0) {
                        imageAd.impTrackingUrl = videoAd.getImpression().get(0).getUrl();
                    }
                } else {
                    ArrayList<LineIconInfo> iconInfos = videoAd.getLineIcon();
                    for (int i = 0; i < iconInfos.size(); i++) {
                        LineIconInfo iconInfo = iconInfos.get(i);
                        if (iconInfo.getOffset() != null && iconInfo.getOffset().equalsIgnoreCase("complete")) {
                            imageAd.imageUrl = iconInfo.getResourceUrl();
                            imageAd.clickUrl = iconInfo.getClickThroughUrl();
                            imageAd.videoClickUrl = iconInfo.getClickTrackingUrl();
                            imageAd.trackingUrl = iconInfo.getIconVieweTracking();
                        }

                        if (iconInfo.getProgram() != null && iconInfo.getProgram().equalsIgnoreCase("appicon")) {
                            imageAd.iconUrl = iconInfo.getResourceUrl();
                        }
                    }
                    imageAd.rating = videoAd.getAppScore();
                    imageAd.name = videoAd.getAdTitle();
                    imageAd.description = videoAd.getDescription();
                    imageAd.rating = videoAd.getAppScore();
                }
            }

            // A card is fed only when an image URL was found; otherwise it keeps its previous
            // content.
            if (imageAd != null && !TextUtils.isEmpty(imageAd.imageUrl)) {
                imageAd.tid = videoAd.getTransactionId();
                ImageAds imageAds = new ImageAds();
                imageAds.addImageAd(imageAd);

                if (!isEndCard) {
                    mStaticPictureCard.registerData(imageAds);
                } else {
                    mEndCard.registerData(imageAds);
                }

            }
        } else {
            // An empty ad list shows the no-data label, which never appears in full mode.
            buildNoDataView();
        }

    }

    /**
     * True only for a non-empty ad list that is not flagged as an error; it also logs what it
     * found.
     */
    private boolean videoCanPlay() {
        StringBuffer logSb = new StringBuffer();

        logSb.append("check video can play ");

        if (mVideoAds != null) {

            logSb.append("mVideoAds do't empty ");

            if (mVideoAds.getVideoAd() != null) {
                logSb.append("mVideoAds vedio list " + mVideoAds.getVideoAd().size());
            } else {
                logSb.append(" mVideoAds vedio list is empty ");
            }

            logSb.append(" mVideoAds is error " + mVideoAds.isAdError());

        }

        LogPrinter.i(TAG, logSb.toString());
        return (mVideoAds != null && mVideoAds.getVideoAd() != null && mVideoAds.getVideoAd().size() > 0 && !mVideoAds.isAdError());
    }

    public void setAutoPlayVideo(boolean isAuto) {
        mAutoPlay = isAuto;
    }

    /**
     * 方法描述：播放当前视频，没有可播放的数据时返回 false
     */
    public boolean playVideo() {
        boolean isSurfaceViewPrepared = true;
        if (mStop) {
            mStop = false;
            mPlayImg.setVisibility(View.GONE);
            mPlayFullScreen.setVisibility(GONE);
        }
        if (videoCanPlay()) {

            VideoAd ad = getMayBePlayVideoAd();
            if (ad != null) {
                Message msg = new Message();
                msg.what = 1;
                mMHandler.sendMessage(msg);

                if (mContinuePlay) {
                    // Runs when a focus-loss resume is still pending, for example when a click
                    // restarts playback before focus returns; playback then starts at the ad's
                    // skip offset.
                    mSeekWhenPrepared = getMayBePlayVideoAd().getSkipOffset();
                }

                setProgressBarVisibility(true);

                // 打开视频并播放
                mDelayerOpenVideo = !openVideo(ad.getPlayAddress());

                LogPrinter.i(TAG, "pley video , the surface view is ready "
                        + !mDelayerOpenVideo);
            }

        } else {
            isSurfaceViewPrepared = false;
        }

        return isSurfaceViewPrepared;
    }

    protected void setForbidEndCard(boolean forbidEndCard) {
        mForbidEndCard = forbidEndCard;
    }

    protected void setExecuteOpenClick(boolean executeOpenClick) {
        mExecuteOpenClick = executeOpenClick;
        // Forwarded so that clicks on the start card follow the same rule.
        mStaticPictureCard.setExecuteOpenClick(executeOpenClick);
    }

    @Override
    protected <T extends AbsAdModel> void registerData(T model) {

        LogPrinter.i(TAG, "Video player layout registerData " + model);

        // The spinner is hidden even when the model is rejected.
        setProgressBarVisibility(false);

        if (model == null || !(model instanceof VideoAds)) {
            LogPrinter.i(TAG, "register data is empty, please confirm your data is ready");
            return;
        }

        mVideoAds = (VideoAds) model;

        // Called before the emptiness check, so an empty list shows the no-data view.
        updateImageData(false, true);

        if (mVideoAds.getVideoAd() != null && mVideoAds.getVideoAd().size() > 0) {

            mStaticPictureCard.showOpenScreen();

            LogPrinter.i(TAG, "register data complete, mAuto play " + mAutoPlay + "----mStop " + mStop);

            if (mAutoPlay) {
                playVideo();
            } else {
                if (!mIsFull) {
                    if (mPlayImg != null && mPlayFullScreen != null) {
                        mPlayImg.setVisibility(View.VISIBLE);
                        mPlayFullScreen.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (mAdListener != null) {
                mAdListener.onAdAppeared(this);
            }
        }
    }

    @Override
    public void onFailure(Request request, int code, String msg) {
        super.onFailure(request, code, msg);
        // Shows the no-data view with a tap-to-retry through handler message 0.
        showNoDataAlertView(request);
    }

    /**
     * 方法描述：显示加载失败的view
     */
    protected void showNoDataAlertView(Request request) {
        // Goes through mMHandler so the view change is made on the handler's looper; the request
        // rides along in obj for the retry.
        if (mProgressBar != null) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = request;
            mMHandler.sendMessage(msg);
        }

    }

    /**
     * If playing, puts the start screen and play buttons back. It pauses in any case and sets
     * mStop and mHasPause, so either startVideo or playVideo can continue.
     */
    protected void pause() {
        if (mPlayer != null) {
            if(mPlayer.isPlaying()) {
                mStaticPictureCard.showOpenScreen();
                mPlayImg.setVisibility(View.VISIBLE);
                mPlayFullScreen.setVisibility(View.VISIBLE);
            }
            mPlayer.pause();
            mStop = true;
            mHasPause = true;
        }
    }

    /**
     * Returns the ad at adNo, or null when the list is missing or too short. On first access it
     * fills the ad's save path from the video file cache path for its video URL.
     */
    protected VideoAd getMayBePlayVideoAd() {
        VideoAd videoAd = null;
        if (mVideoAds != null && mVideoAds.getVideoAd() != null && mVideoAds.getVideoAd().size() > adNo) {
            videoAd = mVideoAds.getVideoAd().get(adNo);
            if (TextUtils.isEmpty(videoAd.getSavePath())) {
                videoAd.setSavePath(FileUtils.getVideoFileCachePath(mContext,videoAd.getVideoUrl()));
            }
        } else {
            LogPrinter.i(TAG, "getMayBePlayVideoAd mVideoAds is empty");
        }
        return videoAd;
    }

    protected void setAdNo(int n) {
        this.adNo = n;
    }

    /**
     * Opens the next ad when one exists; otherwise adNo returns to its old value. With two ads and
     * adNo 1, it tries 2, finds nothing and stays at 1.
     */
    private void nextVideo() {
        int oldNo = adNo;
        setAdNo(adNo + 1);
        VideoAd nextAd = getMayBePlayVideoAd();
        if (nextAd != null) {
            // openVideo releases and replaces the player, so the next ad starts as soon as it is
            // prepared.
            openVideo(nextAd.getPlayAddress());
        } else {
            adNo = oldNo;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Anything but VISIBLE counts as losing focus, so hiding the view releases the player and
        // remembers the position.
        changePlayingState(visibility == VISIBLE);
    }

    public void setCallbackVideoInfo(boolean callbackInfo) {
        mCallbackVideoInfo = callbackInfo;
    }

    @Override
    public Bundle getCurrentAdInfo() {
        VideoAd ad = getMayBePlayVideoAd();
        Bundle bundle;
        if (ad != null) {
            bundle = new Bundle();
            bundle.putString("url", ad.getPlayAddress());
        } else {
            bundle = super.getCurrentAdInfo();
        }
        return bundle;
    }

    protected void setTimeViewVisiable(boolean visibility) {
        // Also read by start to decide whether the sound button appears.
        mTimeLabelEnable = visibility;
        mPlayerTime.setVisibility(visibility ? VISIBLE : GONE);
    }

    protected void setEndcardLayoutDirction(int layoutDirection) {
        mEndCard.setAdLayoutDirection(layoutDirection);
    }

    protected void setEndcardInstallButtonText(String text) {
        mEndCard.setButtonText(text);
    }

    protected void setShowLogo(boolean shouldShowLogo) {
        mShouldShowLogo = shouldShowLogo;
    }

    // ----------------------------------------->>>>>>>> Some listener

    private OnCompletionListener mPlayerCompletionListener = new OnCompletionListener() {

        // Completion order: report the complete event once, choose end card or disappear, release
        // the player, move to the next ad (opening its player), then optionally start the jump
        // countdown.
        @Override
        public void onCompletion(MediaPlayer arg0) {
            Log.i(TAG, "onCompletion: ");

            if (mAdListener != null) {
                mAdListener.onAdCompleted(VideoPlayerLayout.this);
            }
            mPlayerTime.setText("0S");

            VideoAd mCurrentVideoAd = getMayBePlayVideoAd();

            if (mCurrentVideoAd != null) {
                // This state broadcast is sent only when mCallbackVideoInfo is set and
                // Constants.VERSION comes before MOJI.
                if (Constants.VERSION.ordinal() < Constants.VERSION_CODE.MOJI.ordinal() && mCallbackVideoInfo) {
                    Intent intent = new Intent();
                    intent.setAction("com.jalvaren.sdk.vedio.play.state");
                    intent.putExtra("play_state", 10003);
                    intent.putExtra("url", mCurrentVideoAd.getPlayAddress());
                    getContext().sendBroadcast(intent);
                }

                // Only the first complete entry is considered; if it was already reported, the
                // loop stops without reporting another.
                ArrayList<LineTrackingInfo> tracking = mCurrentVideoAd.getLineTracking();
                for (int i = 0; i < tracking.size(); i++) {
                    String event = tracking.get(i).getEvent();
                    if (TextUtils.isEmpty(event)) {
                        continue;
                    }
                    if (event.equalsIgnoreCase("complete")) {
                        LineTrackingInfo trackingInfo = tracking.get(i);
                        if (trackingInfo.isReported()) {
                            break;
                        }
                        mVideoAdSdk.reportImpressionEvent(trackingInfo.getUrl());
                        trackingInfo.setReported(true);
                        LogPrinter.i("Appcoach", "Report video tracking Completed, tracking Url : " + tracking.get(i).getUrl());
                        break;
                    }
                }

                if (mCurrentVideoAd.isEndCard() ) {
                    if (mForbidEndCard) {
                        mPlayImg.setVisibility(View.VISIBLE);
                        mPlayFullScreen.setVisibility(View.VISIBLE);
                        mStaticPictureCard.showOpenScreen();
                    } else {
                        mEndCard.showEndcardView();
                        // For ads that redirect to mobileweb, the end card is prepared but left
                        // invisible, so it still occupies its space.
                        if ("mobileweb".equals(VideoPlayerLayout.this.getMayBePlayVideoAd().getRedirectedTo())) {
                            mEndCard.setVisibility(INVISIBLE);
                        } else {
                            mEndCard.setVisibility(VISIBLE);
                        }
                        if (mShouldShowLogo) {
                            mLogoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Ads without an end card finish with onDisappear at the end of this method.
                    isGoneVideoLayout = true;
                }
            }

            mCurrentState = STATE_PLAYBACK_COMPLETED;

            LogPrinter.i(TAG, "onCompletion");
            release();
            nextVideo();
            LogPrinter.i(TAG, "**** onCompletion mIsFull=" + mIsFull
                    + ",mIsJump=" + mIsJump);
            // The countdown starts only in full mode with jumping enabled. mRecLen is set after
            // posting, which still works because the runnable first runs a second later.
            if (mIsFull && mIsJump) {

                mCountdown.setText(JUMP_TIME_SPAN + SHOW_SECOND);
                mCountdown.setVisibility(VISIBLE);
                mHandlers.postDelayed(mRunnable, 1000);
                mRecLen = JUMP_TIME_SPAN;
                mStaticPictureCard.autoJumpAd(JUMP_TIME_SPAN);

            }
            mMHandler.removeMessages(UPDATE_TIME);
            resetPlayingProgressBar();

            if (mChangedListener != null) {
                // Listeners see 0 seconds left once playback ends.
                mChangedListener.durationChangedListener(0);
            }

            LogPrinter.i(TAG, "isGoneVideoLayout = " + isGoneVideoLayout);
            if (isGoneVideoLayout) {
                if (mAdListener != null) {
                    mAdListener.onDisappear(VideoPlayerLayout.this);
                }
            }
        }
    };

    /**
     * Listed error types show the end card (or the start screen when end cards are forbidden),
     * delete a local file at mCurrentUrl if one exists, release the player and report onAdError.
     * Other types only set STATE_ERROR and stop ticks.
     */
    private OnErrorListener mPlayerErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int errotype, int errocode) {

            mCurrentState = STATE_ERROR;

            LogPrinter.i(TAG, "onError, error code " + errotype + "---extra "
                    + errocode);
            switch (errotype) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                case 260:
                    if (mStaticPictureCard != null) {
                        if (mForbidEndCard) {
                            mPlayImg.setVisibility(View.VISIBLE);
                            mPlayFullScreen.setVisibility(View.VISIBLE);
                            mStaticPictureCard.showOpenScreen();
                        } else {
                            updateImageData(true, false);
                            mEndCard.showEndcardView();
                            mEndCard.setVisibility(VISIBLE);
                            if (mShouldShowLogo) {
                                mLogoLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        resetPlayingProgressBar();
                    } else {
                        buildNoDataView();
                        mEmptyText.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mEmptyText.setVisibility(View.GONE);
                                playVideo();
                            }
                        });
                    }

                    if (!TextUtils.isEmpty(mCurrentUrl)) {
                        Log.i(TAG, "OnErrorListener  mCurrentUrl = " + mCurrentUrl);
                        // For a network URL, no file exists at this path, so nothing is deleted.
                        File file = new File(mCurrentUrl);
                        if (file.exists()) {
                            Log.i(TAG, "OnErrorListener exists = " + file.exists());
                            boolean deleteSuccess = file.delete();
                            Log.i(TAG, "OnErrorListener delete = " + deleteSuccess);
                        }
                    }

                    release();
                    if (mAdListener != null) {
                        mAdListener.onAdError(VideoPlayerLayout.this);
                    }
                    break;
                default:
                    break;
            }
            mMHandler.removeMessages(UPDATE_TIME);
            // Returning true marks the error handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    /**
     * The message of the handler's progress tick; it must differ from its other messages, 0 and 1.
     */
    private static final int UPDATE_TIME = 3;

    private OnPreparedListener mPlayerPreparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

            // Starts the UPDATE_TIME tick chain; nothing is shown until the player is actually
            // playing.
            setPlayingDuration();

            // 处于准备状态
            mCurrentState = STATE_PREPARED;

            // 获取视频的原生尺寸
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            int seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
                mSeekWhenPrepared = 0;
            }

            LogPrinter.i(TAG, "onPrepared Height=" + mVideoHeight + ",Width="
                    + mVideoWidth);

            start();

            VideoAd ad = getMayBePlayVideoAd();
            if (ad != null) {

                // With a known frame size, the start tracking is sent once and marked. With a zero
                // size, it is sent without being marked, so a later prepare sends it again.
                if (mVideoWidth != 0 && mVideoHeight != 0) {

                    ArrayList<LineTrackingInfo> tracking = ad.getLineTracking();
                    for (int i = 0; i < tracking.size(); i++) {
                        String event = tracking.get(i).getEvent();
                        if (TextUtils.isEmpty(event)) {
                            continue;
                        }
                        if (event.equalsIgnoreCase("start")) {
                            LineTrackingInfo trackingInfo = tracking.get(i);
                            if (trackingInfo.isReported()) {
                                break;
                            }
                            mVideoAdSdk.reportImpressionEvent(trackingInfo.getUrl());
                            trackingInfo.setReported(true);
                            LogPrinter.i("Appcoach", "Report video tracking Start, tracking Url : " + tracking.get(i).getUrl());
                            break;
                        }
                    }
                } else {
                    ArrayList<LineTrackingInfo> tracking = ad.getLineTracking();
                    for (int i = 0; i < tracking.size(); i++) {
                        String event = tracking.get(i).getEvent();
                        if (TextUtils.isEmpty(event)) {
                            continue;
                        }
                        if (event.equalsIgnoreCase("start")) {
                            mVideoAdSdk.reportImpressionEvent(tracking
                                    .get(i).getUrl());
                            LogPrinter.i("Appcoach", "event name = " + event + " --- video tracking = " + tracking.get(i).getUrl());
                            break;
                        }
                    }
                }
            }

            // Only the first impression URL is reported, and only once per ad.
            if (ad.getImpression() != null && ad.getImpression().size() > 0) {
                ImpressionInfo info = ad.getImpression().get(0);
                if (info != null && !info.isReported()) {
                    mVideoAdSdk.reportImpressionEvent(info.getUrl());
                    info.setReported(true);
                    LogPrinter.i("Appcoach", "Report video tracking Impression Event, tracking url : " + info.getUrl());
                }
            }

            autoUpdateCompleteImage();

            // Duration in tenths of a second; for 15000 ms the max is 150, matching
            // setProgress(position/100).
            mPlayingProgress.setMax(mPlayer.getDuration() / 100);
            mProgressLayout.setVisibility(View.VISIBLE);
            mPlayImg.setVisibility(GONE);
            mPlayFullScreen.setVisibility(GONE);

        }
    };

    /**
     * Layout does not follow the player's size callbacks; changeSurfaceSize uses the ad's declared
     * size.
     */
    private OnVideoSizeChangedListener mPlayerVideoSizeChangedListener = new OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {

        }
    };

    // 缓冲开始和结束时切换加载进度条

    private OnInfoListener mInfoListener = new OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // The spinner covers buffering stalls, and setProgressBarVisibility still
                    // honours mForbidProgress.
                    setProgressBarVisibility(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    setProgressBarVisibility(false);
                    // Refreshes the time label and progress at once when buffering ends.
                    setPlayingDuration();
                    break;
            }
            return true;
        }

    };

    /**
     * 记录 surface 的创建与销毁，surface 就绪后打开此前延迟的视频
     */
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // With the holder cleared, later openVideo calls return false until a new surface is
            // created.
            mSurfaceHolder = null;
            LogPrinter.i(TAG, "#################  surface destroyed");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            mSurfaceHolder = holder;

            LogPrinter.i(TAG, "surface create mDelayerOpenVideo " + mDelayerOpenVideo);

            // Completes an open that playVideo could not do for lack of a surface; the flag is
            // cleared whether or not an ad exists.
            if (mDelayerOpenVideo) {
                VideoAd ad = getMayBePlayVideoAd();
                if (ad != null) {

                    openVideo(ad.getPlayAddress());
                }
                mDelayerOpenVideo = false;
            }

            LogPrinter.i(TAG, "#################  surface created Height="
                    + mSurfaceView.getHeight() + ",Width="
                    + mSurfaceView.getWidth());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
            LogPrinter.i(TAG, "#################  surfaceChanged");
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only in full mode does the buffer follow the new view size; other modes keep the size
        // set by changeSurfaceSize.
        if (mVideoShowType == AppcoachConstants.SHOW_VIDEO_FULL) {
            mSurfaceView.getHolder().setFixedSize(w, h);
        }

        // A new params object sized w by h replaces the start card's params, which also ends its
        // sharing with the end card.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        mStaticPictureCard.setLayoutParams(params);
    }

    @Override
    public void setOnAppcoachAdListener(OnAppcoachAdListener listener) {
        // Forwarded to both cards so that their clicks and events reach the same listener as the
        // player's.
        super.setOnAppcoachAdListener(listener);
        if (mEndCard != null) {
            mEndCard.setOnAppcoachAdListener(listener);
        }

        if(mStaticPictureCard != null) {
            mStaticPictureCard.setOnAppcoachAdListener(listener);
        }
    }

    protected void dismissProgress() {
        setProgressBarVisibility(false);
    }

    /**
     * Receives the remaining playback seconds on each tick, and 0 on completion.
     */
    public interface OnPlayDurationChangedListener {
        void durationChangedListener(int duration);
    }

    public void setForbidProgressBar(boolean isForbid) {
        mForbidProgress = isForbid;
    }

    private void setProgressBarVisibility(boolean isShow) {
        // Forbidding wins: with mForbidProgress true, even setProgressBarVisibility(true) hides
        // the spinner.
        mProgressBar.setVisibility(!mForbidProgress && isShow ? VISIBLE : GONE);
    }

    protected void setOnPlayDurationChangedListener(OnPlayDurationChangedListener listener) {
        mChangedListener = listener;
    }

    public void setDelayPlayVideo(boolean isDelay) {
        // One-shot: openVideo clears it when it defers the open.
        mDelayPlayVideo = isDelay;
    }

    class MyPlayOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The buttons stay visible when there is no playable data.
            if (playVideo()) {//视频若可播放，再消除背景图与显示控制按钮
                mPlayImg.setVisibility(View.GONE);
                mPlayFullScreen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stored for isShowDownloadLine; nothing else in this class reads it.
     */
    public void setisShowDownloadLine(boolean isShow){
        isShowDownloadLine = isShow;
    }

    public boolean isShowDownloadLine() {
        return isShowDownloadLine;
    }
}
