/*
 * Shows a full-screen image ad inside a caller-supplied container and reports its lifecycle
 * through OnMSplashADListener. The constructor first reads a cached JSON ad for the site and posts
 * it to the handler for display, then starts a network request whose success replaces the current
 * ad, loads its image and rewrites the cache file. When a usable bitmap arrives, the countdown
 * starts: WHAT_TIME messages tick once per second until closeActivity reports onADDismissed. Touch
 * coordinates from the touch listener are appended to the click URL opened in AdDetailsActivity.
 * The handler is created with the no-argument constructor, so it runs on the looper of the thread
 * that builds this object.
 */
package com.jalvaren.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaren.sdk.IAdResponseCallback;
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
import com.jalvaren.sdk.view.ads.OnMSplashADListener;

import java.io.File;

public class AppcoachSplashAd {
    private static final String TAG = AppcoachSplashAd.class.getSimpleName();
    /**
     * Default display time in milliseconds; startCloseCountdown turns 3000 into a countdown
     * starting at 3.
     */
    private static final long CLOSE_TIME_DEFAULT = 3000L;

    private ViewGroup mSplashAdView;
    private ViewGroup mContainer;// 父容器
    private Context mContext;// 上下文
    private Activity mActivity;// Activity的引用
    private TextView mTimerView;// 计时器
    private ImageView mImageView;// 广告图片
    private ImageView mImageClose;// 关闭按钮
    /**
     * Decremented after each tick, so it also counts down past the value shown.
     */
    private int mCount;// 显示倒计时,单位：秒
    private int mSlot_Id;// 广告位ID
    /**
     * When true, the first tick is sent with no delay instead of after one second.
     */
    private boolean mTimeCloseActivity = false;// 是否是以全程时间关闭Activity
    
    private OnMSplashADListener mListener;//广告回调监听器
    private long displayTime = CLOSE_TIME_DEFAULT;// 默认3秒
    /**
     * Display time meaning "stay until the close button is tapped". With it, and without
     * whole-duration closing, no countdown message is ever sent and the close button is shown at
     * once.
     */
    private static long CLOSE_TIME_DISPLAY_ALLTHETIME = -1;// 全程显示时间
    
    /**
     * Read only when startCloseCountdown runs, so a value set after the countdown has started does
     * not change it.
     */
    public void setDisplayTime(long time) {
        displayTime = time;
    };
    
    public void setTimeCloseActivity(boolean able) {
        this.mTimeCloseActivity = able;
    }

    /**
     * Passed as the orientation of the ImageRequest; nothing in this class changes it from 1.
     */
    private int mOrientation = 1;// 广告请求的方向

    /**
     * Stay -1 until the first touch; the click handler sends whatever values the last down and up
     * events left here.
     */
    protected int clkTouchDownX = -1, clkTouchDownY = -1, clkTouchUpX = -1,
            clkTouchUpY = -1;

    private static final int WHAT_TIME = 1;// 发送计时器的消息，更新计时器
    private static final int WHAT_DATA = 2;// 请求数据之后发送的消息

    // 处理消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // The timer starts GONE and the close button INVISIBLE, so the first tick is what
            // makes both appear.
            case WHAT_TIME:// 更新倒计时
                // 显示计时器
                if (mTimerView != null
                        && mTimerView.getVisibility() != View.VISIBLE) {
                    mTimerView.setVisibility(View.VISIBLE);
                }
                //显示关闭选项
                if(mImageClose != null 
                        && mImageClose.getVisibility() != View.VISIBLE){
                    mImageClose.setVisibility(View.VISIBLE);
                }
                
                // Trace with mCount 3 and the default one-second start: ticks at 1s, 2s, 3s and 4s
                // show "3S", "2S", "1S" and "0S", and the 0 tick closes without re-posting.
                mTimerView.setText(mCount + "S");
                if (mCount <= 0) {
                    // 倒计时结束，关闭广告
                    closeActivity();
                } else {
                    // Each tick schedules the next one, so removing WHAT_TIME messages is enough
                    // to stop the whole chain.
                    mHandler.sendEmptyMessageDelayed(WHAT_TIME, 1000);
                }
                mCount--;
                break;
            // Sent only by readImageAdOriginalData for the cached ad; onADPresent is reported
            // before the type check, so a null parse result still triggers it.
            case WHAT_DATA:// 填充数据
                // 回调sdk接口
                if(mListener != null){
                    mListener.onADPresent();
                    LogPrinter.i("Appcoach", AppcoachSplashAd.this.getClass().getSimpleName()+" :SDK send onAdLoaded callback");
                }
                Object dataObject = msg.obj;
                if(dataObject != null && dataObject instanceof ImageAds){
                    bindData((ImageAds)dataObject);
                }
                
                break;

            default:
                break;
            }
        }
    };

    public AppcoachSplashAd(Context context, ViewGroup container, int adslot_id,OnMSplashADListener listener){
        super();
        // Zero passes this check, but loadAd only requests from the network for a positive id, so
        // slot 0 can show only the cached ad.
        if (adslot_id < 0) {
            throw new IllegalArgumentException("slotId must > 0");
        }
        if(context == null || container == null){
            throw new IllegalArgumentException("context and container is empty, please initialize !!!");
        }
        
        mContext = context;
        
        // With a non-Activity context mActivity stays null; clicks then still report onADClicked
        // but open no details page.
        if(mContext!=null && mContext instanceof Activity){
            this.mActivity = (Activity) mContext;
        }
        
        mContainer = container;
        mSlot_Id = adslot_id;
        this.mListener = listener;
        
        //加载数据
        loadAd();
        
        // Views are built after loadAd; the cached ad reaches bindData through a handler message,
        // so on the same thread it is bound only after this constructor returns.
        mSplashAdView = buildContentView();
        
        if(mSplashAdView != null){
            mContainer.addView(mSplashAdView);
        }
    }
    
    /**
     * 加载广告
     */
    private void loadAd() {
        String token = Utils.getAppcoachToken(mContext);
        String siteId = Utils.getAppcoachSiteId(mContext);
        
        // The cached ad is shown at once while the network request below fetches a fresher one.
        if(cacheFileIsExists()){
            readImageAdOriginalData();
        }
        
        
        // mLoadingData stops a second request while one is in flight; an empty site id or
        // non-positive slot skips the request entirely.
        if (!mLoadingData && mSlot_Id > 0 && !TextUtils.isEmpty(siteId)) {
            ImageRequest request = ImageRequest.buildInstance(token, siteId,
                    mSlot_Id, 1, mOrientation,
                    mAdResponseCallback);
            ImageSdk.getInstance(mContext).loadAd(request);
            mLoadingData = true;
        }
    }
    
    /**
     * 构建广告内容视图
     * @return
     */
    private ViewGroup buildContentView(){
        // The close button is a 38dp square and every inset uses 5dp, both converted to pixels for
        // this screen.
        int imageViewSize = Utils.dip2px(mContext, 38);
        int padding = Utils.dip2px(mContext, 5);
        
        FrameLayout containerLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView = new ImageView(mContext);
        // FIT_XY stretches the ad to the full container without keeping its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        mImageView.setBackgroundColor(Color.WHITE);
        containerLayout.addView(mImageView, imageParams);

        //计时器
        mTimerView = new TextView(mContext);
        mTimerView.setBackgroundDrawable(Utils.getDrawableFromJar(mContext,"time_bg.png"));
        mTimerView.setTextColor(Color.rgb(255, 255, 255));
        mTimerView.setGravity(Gravity.CENTER);
        mTimerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dip2px(mContext, 18));
        mTimerView.setVisibility(View.GONE);//默认隐藏，图片加载完成之后，再显示
        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.TOP | Gravity.RIGHT;
        textViewParams.setMargins(padding, padding, padding, padding);
        containerLayout.addView(mTimerView,textViewParams);
        
        //关闭图标
        mImageClose = new ImageView(mContext);
        mImageClose.setPadding(padding, padding, padding, padding);
        mImageClose.setImageDrawable(Utils.buildSelectorDrawable(mContext, "close_nomarl.png", "close_press.png"));
        // Stops pending ticks first, then closes; closeActivity also removes them, so the order
        // only matters for readability.
        mImageClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mHandler.removeMessages(WHAT_TIME);
                closeActivity();
            }
        });
        
        // INVISIBLE rather than GONE keeps its place in the layout; it is shown on the first tick,
        // or at once in display-all-the-time mode.
        mImageClose.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams closeViewParams = new FrameLayout.LayoutParams(imageViewSize, imageViewSize);
        closeViewParams.setMargins(padding, padding, 0, 0);
        containerLayout.addView(mImageClose,closeViewParams);
        
        //设置广告点击事件
        containerLayout.setOnClickListener(ScreenOnclickListener);
        containerLayout.setOnTouchListener(ScreenOnTouchListener);
        
        return containerLayout;
    }
    
    /**
     * 广告点击事件
     */
    private View.OnClickListener ScreenOnclickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clicks before any ad is known are ignored and report nothing.
            if (mCurrentAdInfo != null)
            {
                if (!TextUtils.isEmpty(mCurrentAdInfo.clickUrl))
                {
                    // Builds tracking parameters from the last recorded touch-down and touch-up
                    // points, appended as-is to the click URL.
                    String clkparamter = RequsetParamter.makeTarckingClk("down.x="
                            + clkTouchDownX, "down.y=" + clkTouchDownY, "up.x="
                            + clkTouchUpX, "up.y=" + clkTouchUpY);
                    if(mActivity != null && mContainer != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 打开详情页面
                                Intent intent = new Intent(mActivity,
                                        AdDetailsActivity.class);
                                // The tracking string is concatenated directly, so clickUrl must
                                // already be in a form that accepts appended parameters.
                                intent.putExtra("url_path", mCurrentAdInfo.clickUrl + clkparamter);
                                intent.putExtra("tid_key", mCurrentAdInfo.tid);
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                }
                
                //回调adclick事件
                if(mListener != null){
                    mListener.onADClicked();
                }
                
                LogPrinter.i("Appcoach", AppcoachSplashAd.this.getClass().getSimpleName()+" :SDK send onAdClick callback");
            }
        }
    };

    private View.OnTouchListener ScreenOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
            {
                clkTouchDownX = (int) event.getX();
                clkTouchDownY = (int) event.getY();
            }
                break;
            case MotionEvent.ACTION_UP:
            {
                clkTouchUpX = (int) event.getX();
                clkTouchUpY = (int) event.getY();
            }
                break;
            default:
                break;
            }
            // Returning false leaves the event unconsumed so the view's click listener still
            // fires.
            return false;
        }
    };
    
    /**
     * 是否已经关闭广告
     */
    private boolean isClose = false;
    
    /**
     * 关闭Activity
     */
    private void closeActivity() {
        // Guarded by isClose, so closeActivity reports onADDismissed at most once per instance
        // however many paths call it.
        if(!isClose){
            isClose = true;
            //恢复计时开关
            countDownStaring = false;
            //清楚消息
            mHandler.removeMessages(WHAT_TIME);
            if(mListener != null){
                mListener.onADDismissed();
            }
        }
    }
    
    /**
     * 读取到本地Cache的数据
     */
    private void readImageAdOriginalData(){
        // The cache file is <siteId>_fullscreen.cache in the image cache directory, the same name
        // saveImageAdOriginalData writes.
        File originalDataFile = new File(Constants.FileCacheContants.getImageCacheDirPath(),getSaveCacheFileName()+".cache");
        if(originalDataFile.exists()){
            //读取到数据
            String cacheOriginalData = FileUtils.readDataFromFile(originalDataFile.getAbsolutePath());
            
            // The parsed result is posted even if it is null; the handler then reports onADPresent
            // but binds nothing.
            ImageAds ads = ImageAdParser.parserImageAdFromJson(cacheOriginalData);
            
            //发送消息，直接显示
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_DATA;
            msg.obj = ads;
            mHandler.sendMessage(msg);
            
            if(ads != null && ads.getImageAdList() != null && ads.getImageAdList().size() > 0){
                // Set synchronously here, before the network callback can run, so onSuccess sees a
                // non-null ad and does not report onADPresent a second time.
                mCurrentAdInfo = ads.getImageAdList().get(0);
                
                //判断是否已经加载了广告图片 
                theAdIsReady();
            }
            
        }else{
            if(mListener != null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onNoAD(-3);
                        
                        LogPrinter.i("Appcoach", AppcoachSplashAd.this.getClass().getSimpleName()+" :SDK send onAdFailure callback");
                    }
                });
            }
        }
    }
    
    /**
     * 判断本地缓存是否存在
     */
    public boolean theAdIsReady() {
        // Returns whether the current ad's image is already in the image cache; when it is not, a
        // download starts with no listener, so the call only prefetches.
        boolean readFromCache = false;
        if (mCurrentAdInfo != null) {
            readFromCache = ImageCache.getInstance(mContext).hasCacheIsExists(
                    mCurrentAdInfo.imageUrl, null);

            if (!readFromCache) {
                // 不存在缓存图片，则重新请求
                ImageCache.getInstance(mContext).getImage(
                        mCurrentAdInfo.imageUrl, -1, -1, null);
            }
        }

        return readFromCache;
    }
    
    /**
     * Set true in loadAd and cleared by both onSuccess and onFailure.
     */
    private boolean mLoadingData;// 是否正在异步请求广告数据
    /**
     * Set when an image load finishes without a usable bitmap.
     */
    private boolean illegaState;// 是否返回数据异常
    /**
     * 接口数据回调
     */
    private IAdResponseCallback mAdResponseCallback = new IAdResponseCallback()
    {

        @Override
        public void onSuccess(Request request, Response response)
        {
            // Responses of any other model type are ignored but still clear mLoadingData below.
            if ((response != null) && (response.model != null)
                    && (response.model instanceof ImageAds)) {

                ImageAds reponseAdInfo = (ImageAds) response.model;
                if ((reponseAdInfo.getImageAdList() != null)
                        && (reponseAdInfo.getImageAdList().size() > 0)) {

                    ImageAd imageAd = reponseAdInfo.getImageAdList().get(0);

                    // No cached ad was presented, so this one is: report it as the cache path does.
                    if (mCurrentAdInfo == null && mListener != null) {
                        mListener.onADPresent();
                    }
                    // The network ad replaces the cached one; its image loads at natural size (-1,
                    // -1) and the finish listener swaps it in.
                    mCurrentAdInfo = imageAd;
                    // 加载图片
                    ImageCache.getInstance(mContext).getImage(
                            mCurrentAdInfo.imageUrl, -1, -1,
                            mImageFinishListener);
                }

                // 保存本次请求数据到缓存
                saveImageAdOriginalData(reponseAdInfo.originalData);
            }

            mLoadingData = false;
        }

        @Override
        public void onFailure(Request request, int errorCode, String errorMsg)
        {
            // A failure reports onNoAD but leaves any cached ad already on screen running.
            if(mListener != null){
                mListener.onNoAD(errorCode);
            }
            mLoadingData = false;

        }

    };
    
    /**
     * 图片加载监听器
     */
    private ImageCache.ILoadImageFinishListener mImageFinishListener = new ImageCache.ILoadImageFinishListener()
    {

        @Override
        public void onLoadImageFinish(String url, final Bitmap bitmap)
        {
            // The bitmap must be non-null and not recycled, and the current ad must have an image
            // URL; anything else takes the error branch.
            if (mCurrentAdInfo != null
                    && !TextUtils.isEmpty(mCurrentAdInfo.imageUrl)
                    && bitmap != null && !bitmap.isRecycled()) {

                // An image that arrives before the views exist only sets mDelayBind, which
                // startCloseCountdown later uses to request it again.
                if(mImageView == null){
                    mDelayBind = true;
                    return;
                }
                
                mImageView.setImageBitmap(bitmap);
                
                // The countdown starts only once, so a second image, such as the network ad after
                // the cached one, just swaps the bitmap.
                if(!countDownStaring){
                    startCloseCountdown();
                }
                
                // 判断是否执行数据捕报
                synchronized (mCurrentAdInfo) {
                    if (!mCurrentAdInfo.reported) {
                        // 上报广告事件
                        ImageSdk.getInstance(mContext).reportImpressionEvent(
                                mCurrentAdInfo.trackingUrl);
                        mCurrentAdInfo.reported = true;

                        LogPrinter.i("Appcoach", "Report Image tracking Event, Tracking Url:"+mCurrentAdInfo.trackingUrl);
                    }
                }

            } else {
                // An unusable bitmap reports onNoAD(500) and then closes, so the listener also
                // receives onADDismissed.
                illegaState = true;
                if(mListener != null){
                    mListener.onNoAD(500);
                    LogPrinter.i("Appcoach", AppcoachSplashAd.this.getClass().getSimpleName()+" :SDK send onAdError callback");
                }
                
                closeActivity();
            }

        }

        @Override
        public void onLoadImageFail(String url)
        {
            //图片加载失败
            if(mListener != null){
                // Reports onADDismissed directly without setting isClose, so a later closeActivity
                // can report it again.
                mListener.onADDismissed();
            }
        }

    };
    
    private boolean countDownStaring = false;//是否开启倒计计时监听
    /**
     * 开启广告定时器 
     */
    private void startCloseCountdown() {
        countDownStaring = true;
        // The cast applies before the division: 2500 ms gives (int)2500 / 1000 = 2 ticks, and any
        // value under 1000 gives 0.
        mCount = (int) displayTime / 1000;
        if (mTimeCloseActivity) {// 以全程时长关闭页面
            // Whole-duration mode ticks at once, showing the timer and close button immediately.
            mHandler.sendEmptyMessageDelayed(WHAT_TIME, 0);
        } else {
            // Display-all-the-time (-1) sends no tick, so the ad stays until the close button is
            // tapped.
            if (displayTime != CLOSE_TIME_DISPLAY_ALLTHETIME) {
                mHandler.sendEmptyMessageDelayed(WHAT_TIME, 1000);
            } else {
                mImageClose.setVisibility(View.VISIBLE);
            }
        }
        
        // Re-requests the image sized to the container's layout params; mDelayBind is cleared so
        // this happens only once.
        if(mDelayBind){
            ViewGroup.LayoutParams params = mContainer.getLayoutParams();
            
            ImageCache.getInstance(mContext).getImage(mCurrentAdInfo.imageUrl, params.width, params.height, mImageFinishListener);
            
            mDelayBind = false;
        }
    }
    
    /**
     * 是否需要延迟绑定广告图片
     */
    private boolean mDelayBind;
    
    /**
     * 当前请求回来的广告信息
     */
    private ImageAd mCurrentAdInfo;


    /**
     * 判断Cache是否存在
     */
    private boolean cacheFileIsExists()
    {
        // Checks the same <siteId>_fullscreen.cache path that readImageAdOriginalData reads.
        File originalDataFile = new File(
                Constants.FileCacheContants.getImageCacheDirPath(),
                getSaveCacheFileName() + ".cache");

        return originalDataFile.exists();
    }
    
    /**
     * 保存本次请求返回的OriginalData
     */
    private void saveImageAdOriginalData(String data)
    {
        // Data is written to a .temp file first, then renamed to .cache, so a reader never sees a
        // half-written .cache file.
        String saveCacheFileName = getSaveCacheFileName();

        // 把原始数据写入到.temp临时文件中
        File originalDataFile = new File(
                Constants.FileCacheContants.getImageCacheDirPath(), saveCacheFileName
                        + ".temp");
        FileUtils.writeDataToFile(originalDataFile.getAbsolutePath(), data,
                mContext);

        // 成功结束之后将临时文件改为正式文件
        originalDataFile.renameTo(new File(
                Constants.FileCacheContants.getImageCacheDirPath(),
                saveCacheFileName
                        + ".cache"));
        // 删除源.temp文件
        originalDataFile.delete();
    }
    
    /**
     * Built only from the site id, so every slot id of one site shares a single cache file.
     */
    private String getSaveCacheFileName()
    {
        String siteId = Utils.getAppcoachSiteId(mContext);
        StringBuffer nameBuffer = new StringBuffer(siteId);
        nameBuffer.append("_fullscreen");

        return nameBuffer.toString();
    }
    
    /**
     * 绑定广告数据
     */
    private void bindData(ImageAds imageAdInfo)
    {
        // Uses the container's layout params as the target image size, taking them exactly as the
        // caller set them.
        if ((imageAdInfo != null) && (imageAdInfo.getImageAdList() != null)
                && (imageAdInfo.getImageAdList().size() > 0)) {
            mCurrentAdInfo = imageAdInfo.getImageAdList().get(0);
            
            ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
            ImageCache.getInstance(mContext).getImage(mCurrentAdInfo.imageUrl, layoutParams.width, layoutParams.height, mImageFinishListener);
        }
        
        // Reached whether or not an ad was found, so onADPresent is reported even for an empty
        // list.
        if(mListener != null){
            LogPrinter.i("Appcoach", getClass().getSimpleName()+" :SDK send onAdAppeared callback");
            mListener.onADPresent();
        }
    }
    
    
    
}
