package yw.mz.game.b.sdk.jalvaren;

import android.os.Bundle;

import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.view.AbsAdView;
import com.jalvaren.sdk.view.VideoPlayerActivity;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.util.PubBean;

/**
 * Full-screen player started by InitAppCache.playVideos. It registers itself as the listener so
 * that the SDK's ad callbacks arrive at this Activity.
 */
public class ActivityVideoFullScreen extends VideoPlayerActivity implements OnAppcoachAdListener {
    private static final String TAG = "ActivityVideoFullScreen ";
    // 本次播放是否看完，InitAppCache 据此在关闭时回调成功或失败
    static boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        completed = false;
        registerOnAppcoachAdListener(this);
    }

    @Override
    public void onAdLoaded(AbsAdView ad) {
        Debug.mPrintLog("ActivityVideoFullScreen  appcache 的 onAdLoaded方法");

    }

    /**
     * Failure, error and the other events are only logged; the close after them reports the play
     * as failed.
     */
    @Override
    public void onAdFailure(AbsAdView ad, int errorCode) {
        Debug.mPrintLog("ActivityVideoFullScreen appcache 的 onAdFailure");

    }

    @Override
    public void onAdClick(AbsAdView ad) {
        Debug.mPrintLog("ActivityVideoFullScreen  appcache 的 onAdClick");
    }

    @Override
    public void onAdCompleted(AbsAdView ad) {
        Debug.mPrintLog("ActivityVideoFullScreen  appcache 的 onAdCompleted");
        completed = true;

    }

    /**
     * Close is the only event passed back. It reaches the PlayState set in
     * InitAppCache.playVideos, which reports success (message 3) when the video completed and
     * failure (message 4) otherwise.
     */
    @Override
    public void onAdClose(AbsAdView ad) {
        Debug.mPrintLog("ActivityVideoFullScreen appcache 的 onAdClose");
        //关闭的回调，在此回调，看完了才算播放成功发放奖励
        // 自定义类 PubBean 之中定义了一个对象   
        PubBean.getInstance().getAppCachePlayState().playEnd();
    }

    @Override
    public void onAdAppeared(AbsAdView absAdView) {
        Debug.mPrintLog("ActivityVideoFullScreen appcache 的 onAdAppeared  播放结束回调，调用播放成功回调方法");

    }

    @Override
    public void onAdError(AbsAdView absAdView) {
        Debug.mPrintLog("ActivityVideoFullScreen appcache 的 onAdError");


    }

    @Override
    public void onDisappear(AbsAdView absAdView) {
        Debug.mPrintLog("ActivityVideoFullScreen  appcache 的 onDisappear");

    }
}
