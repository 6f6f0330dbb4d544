/*
 * Wraps Google's rewarded video ad behind the shared Init.IPlayBack callbacks. init sets up the
 * SDK and its listener once, guarded by a PubBean flag, starts a load, and then polls isLoaded
 * every 2 seconds; the preload callback is answered through handler message 1 or 2. playVideo
 * shows a loaded ad or sends 4 at once, and closing the ad sends 3. Each handled message also
 * sends an event log through NetMethead with numId_google.
 */
package yw.mz.game.b.sdk.googles;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;

/**
 * @类描述 google广告 (rewarded video): the first key is the app id, the second the ad unit id.
 * Same handler codes as the other wrappers: 1 ready, 2 gave up, 3 closed after play, 4 nothing to
 * play.
 */
public class InitGoogle {
    private static final String TAG = "InitGoogle  ";
    /**
     * Static and overwritten by every getInstance call, so the later SDK calls use the most recent
     * activity, while the ad object was fetched with the activity current at construction.
     */
    private static Activity mAct;
    private static InitGoogle mInitGoogle;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * hcBack answers the preload (messages 1 and 2) and playBack answers playback (3 and 4); the
     * next init or playVideo call replaces each one.
     */
    private Init.IPlayBack hcBack;
    private Init.IPlayBack playBack;
    private int ci = 0;

    private InitGoogle() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mAct);
    }

    /**
     * Every call replaces the stored activity, even when the instance already exists.
     */
    public static InitGoogle getInstance(Activity act) {
        mAct = act;
        if (mInitGoogle == null) {
            mInitGoogle = new InitGoogle();
        }
        return mInitGoogle;
    }

    /**
     * The SDK is initialised once (PubBean flag); every call loads an ad unless one is loaded
     * and polls again.
     */
    public void init(Init.IPlayBack back, String appId, String adUnitId) {
        hcBack = back;
        // The listener is set only on the first init; later calls go straight to loading.
        if (!PubBean.getInstance().getGooleans()) {
            MobileAds.initialize(mAct, appId);
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Debug.mPrintLog(TAG + "onRewardedVideoAdLoaded 缓存成功");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Debug.mPrintLog(TAG + "onRewardedVideoAdFailedToLoad errorCode=" + errorCode);
                }

                @Override
                public void onRewardedVideoStarted() {
                    Debug.mPrintLog(TAG + "onRewardedVideoStarted 视频播放开始");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Debug.mPrintLog(TAG + "onRewardedVideoAdClosed 视频关闭");
                    // Closing is the only listener event passed on; load results reach callers
                    // through the polling instead.
                    handler.sendEmptyMessage(3);
                }
            });
            PubBean.getInstance().setGooleans(true);
        }
        // When an ad is ready the load is skipped and the poll below answers 1 on its first run.
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
        }
        isCanPlay();
    }

    /**
     * 最多查询30次，排查状态是否有可播放视频，2秒查询一次
     */
    private void isCanPlay() {
        // new Handler() binds to the looper of the calling thread, so init needs a thread that has
        // one, such as the main thread.
        final Handler mHandler = new Handler();
        ci = 0;
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAd.isLoaded()) {
                    ToastShowUtil.toastShowS(mAct, TAG + " " + "有已经缓冲好的视频可以播放");
                    Debug.mPrintLog(TAG + " " + "有已经缓冲好的视频可以播放");
                    handler.sendEmptyMessage(1);
                } else {
                    Debug.mPrintLog(TAG + " " + "没有缓冲好视频" + "ci=" + ci);
                    // The first check runs at once and up to 30 retries follow 2 s apart, so
                    // message 2 comes on the 31st check, about 60 s in.
                    if (ci < 30) {
                        mHandler.postDelayed(this, 2000);
                        ci++;
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        };
        mHandler.post(mRunnable);
    }

    public void playVideo(Init.IPlayBack back) {
        playBack = back;
        if (mRewardedVideoAd.isLoaded()) {
            Debug.mPrintLog(TAG + " " + "视频播放开始");
            mRewardedVideoAd.show();
        } else {
            // No ad is ready: the play callback fails with PlayFail and nothing is shown.
            handler.sendEmptyMessage(4);
        }
    }

    public void onResume() {
        mRewardedVideoAd.resume(mAct);
    }

    public void onPause() {
        mRewardedVideoAd.pause(mAct);
    }

    /**
     * Built with the default constructor when the instance is created, so it handles messages on
     * the looper of the thread that first called getInstance.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HashMap<String, Object> map = new HashMap<>();
            switch (msg.what) {
                case 1:
                    if (hcBack != null) {
                        hcBack.Suc();
                    }
                    map.put("eventType", constant.vidoPreloadingSuc);
                    map.put("eventMsg", constant.preloadingSuc);
                    break;
                case 2:
                    if (hcBack != null) {
                        hcBack.Fail("StateIsFalse");
                    }
                    map.put("eventType", constant.vidoPreloadingFail);
                    map.put("eventMsg", constant.preloadingFail);
                    break;
                case 3:
                    if (playBack != null) {
                        playBack.Suc();
                    }
                    Debug.mPrintLog(TAG + "  视频播放结束，调用回调成功的方法");
                    map.put("eventType", constant.endPlayVido);
                    map.put("eventMsg", constant.playEnd);
                    break;
                case 4:
                    if (playBack != null) {
                        playBack.Fail("PlayFail");
                    }
                    Debug.mPrintLog(TAG + "  视频播放错误");
                    break;
            }
            // These are added for every message, so message 4 also sends a log that has only these
            // fields and no eventType.
            map.put("id", 0);
            map.put("numId", constant.numId_google);
            map.put("sourceId", 1);
            map.put("eventTime", "" + constant.getNowDate());
            NetMethead.getInstance(mAct).logCommit(map);
        }
    };
}
