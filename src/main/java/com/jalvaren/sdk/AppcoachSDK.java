/*
 * Serves as the singleton entry point for the SDK. It hands ad loading to VideoSdk and ImageSdk
 * and video caching to CacheVideoManager, and keeps the site ID both in a static field and in
 * SharedPreferences. getInstance must be called first, because the instance methods use the
 * context stored by its first call. Every getInstance call also starts a background lookup that
 * writes the Google advertising ID into AppcoachConstants.
 */
package com.jalvaren.sdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.jalvaren.sdk.logic.CacheVideoManager;
import com.jalvaren.sdk.logic.ImageSdk;
import com.jalvaren.sdk.logic.VideoSdk;
import com.jalvaren.sdk.utils.SystemUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 基本的入口
 * <p/>
 * 1. 全局是否处于测试状态
 */
public final class AppcoachSDK {

    /**
     * Preferences file name and key through which saveSiteIdBySp and getSiteIdBySp share the
     * stored site ID.
     */
    public static final String JALVAREN_M_SP = "jalvaren_m_sp";
    public static final String JALVAREN_SITE_ID = "jalvaren_site_id";
    private static boolean mDebug;
    private Context mContext;
    /**
     * Created once under getInstance's lock; later calls keep the first context even when a
     * different one is passed.
     */
    private static AppcoachSDK mInstance;

    /**
     * 自定义的设置SiteId
     */
    private static String mSiteId;

    private AppcoachSDK(Context context) {
        mContext = context;
    }

    /**
     * 获取AppcoachSDK的单例，同时初始化GoogleAdvertisingId
     *
     * @param context 上下文信息
     * @return AppcoachSDK的实例，便于扩展
     */
    public static synchronized AppcoachSDK getInstance(Context context) {
        // This runs before the null check, so every call, not only the first, starts a new lookup
        // thread.
        initGoogleAdvertisingId(context);

        if (null == mInstance) {
            mInstance = new AppcoachSDK(context);
        }
        return mInstance;
    }

    /**
     * 修改当前的测试的环境
     *
     * @param debug 是否是测试状态 true: 是  false: 不是
     */
    private static void changeToTestingEnvrinoment(boolean debug) {
        mDebug = debug;
    }

    /**
     * 该SDK是否运行在测试的状态 true:  测试环境 false:  否
     *
     * @return 如上
     */
    public static boolean hasTestingEnvrinoment() {
        // Only the private changeToTestingEnvrinoment writes mDebug, so outside callers see false
        // unless that method is invoked.
        return mDebug;
    }

    // ----------------------------------------------------------------------

    /**
     * 获取视频广告
     *
     * @param slotId   广告位ID
     * @param number 请求广告的数量
     */
    public void loadVideoAd(int slotId, final int number, final IAdResponseCallback adResponseCallback) {
        // Both load methods use the context held from the first getInstance call.
        VideoSdk videoSDK = VideoSdk.getInstance(mContext);
        videoSDK.loadAd(mContext, slotId, number, adResponseCallback);
    }

    /**
     * 获取图片广告
     *
     * @param slotId  广告位ID
     * @param width  图片广告的宽度
     * @param height 图片广告的高度
     */
    public void loadImageAd(int slotId, int width, int height, final IAdResponseCallback adResponseCallback) {
        ImageSdk sdk = ImageSdk.getInstance(mContext);
        sdk.loadAd(mContext, slotId, width, height, adResponseCallback);
    }

    public void reportImpressionEvent(Context context,String urlRawData) {
        // Unlike the load methods, this uses the context passed in rather than the stored one.
        ImageSdk sdk = ImageSdk.getInstance(context);
        sdk.reportImpressionEvent(urlRawData);

    }

    // ------------------------------------- 缓存视频 ----------------------

    /**
     * 是否启动缓存模式
     *
     * @return true:   是缓存模式  false:   不是缓存模式
     */
    public boolean isCacheVideoModel() {
        return CacheVideoManager.getInstance(mContext).isActive();
    }

    /**
     * 开启缓存视频模式，需要网络以及读写外部存储的权限
     *
     * @param slotIds 提前需要缓存的广告位Id，可以一次性缓存多个广告位id
     */
    public void setCacheVideoModel(int[] slotIds) {
        // Without network or without both storage permissions, this overload does nothing and
        // reports nothing back.
        if (SystemUtil.isNetWorking(mContext)
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
            CacheVideoManager.getInstance(mContext).init(slotIds);
        }
    }

    /**
     * 开启缓存视频模式，需要网络以及读写外部存储的权限，否则回调失败（错误码205）
     *
     * @param slotIds 提前需要缓存的广告位Id，可以一次性缓存多个广告位id
     */
    public void setCacheVideoModel(final int[] slotIds, final IAdResponseCallback adResponseCallback) {
        if (SystemUtil.isNetWorking(mContext)
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            CacheVideoManager.getInstance(mContext).init(slotIds, adResponseCallback);
        } else {
            if (adResponseCallback != null) {
                // Error code 205, with null request and data, signals missing network or
                // permission; with a null callback the failure goes unreported.
                adResponseCallback.onFailure(null, 205, null);
            }
        }
    }

    /**
     * 缓存的视频是否准备好
     */
    public boolean hasCacheVideo(int slotId) {
        return CacheVideoManager.getInstance(mContext).hasVideoCacheReady(slotId);
    }


    /**
     * 停止视频的缓存
     */
    public void stopVideoCacheModel() {
        CacheVideoManager.getInstance(mContext).stopCache();
    }

    /**
     * 初始化GoogleAdvertisingId
     */
    public static void initGoogleAdvertisingId(final Context context) {
        if (context != null) {

            // getAdvertisingIdInfo blocks, so it runs on a new thread. The ID arrives later, and
            // googleAdvertisingId can still be null right after getInstance returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdvertisingIdClient.Info adInfo = null;
                    // Any exception leaves adInfo null, so a previously stored ID stays in place.
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (Exception e) {

                    }

                    if (null != adInfo) {
                        AppcoachConstants.googleAdvertisingId = adInfo.getId();
                    }
                }
            }).start();
        }
    }

    /**
     * 设置当前使用的AppSiteId
     *
     * @param siteId 开发者分配的SiteId
     */
    public static void setAppSiteId(String siteId) {
        // The value is kept only in memory; saveSiteIdBySp is what persists it across restarts.
        mSiteId = siteId;
    }

    /**
     * 得到SiteId
     *
     * @return siteId
     */
    public static String getAppSiteId() {
        return mSiteId;
    }

    /**
     * 当siteId获取后，保存，下次好用
     *
     * @param context 上下文信息
     * @param siteId  siteId
     */
    public static void saveSiteIdBySp(Context context, String siteId) {
        SharedPreferences sp = context.getSharedPreferences(JALVAREN_M_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(JALVAREN_SITE_ID, siteId);
        // commit writes synchronously before returning, so a getSiteIdBySp call that follows sees
        // the new value.
        editor.commit();
    }

    /**
     * 得到SP中存储的SiteId
     *
     * @param context 上下文信息
     * @return siteId
     */
    public static String getSiteIdBySp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(JALVAREN_M_SP, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no site ID has been saved.
        return sp.getString(JALVAREN_SITE_ID, "");
    }
}
