/*
 * Wraps OnewaySdk video ads. init configures the SDK once, while PubBean's oneway flag is unset,
 * and then polls every 2 s until a video is buffered. playVideo shows that video on the placement
 * init kept. One Handler carries the outcomes: codes 1 and 2 end the poll and go to the preload
 * callback, 3 and 4 end a play and go to the play callback, and each message also commits a log
 * with numId 10. getInstance sets the activity that the configure, toast, show and log calls use.
 */
package yw.mz.game.b.sdk.oneway;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkListener;
import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;

/**
 * @类描述 oneway广告: the first key is the publish id, the second the placement shown. Same
 * handler codes as the other wrappers: 1 ready, 2 gave up, 3 finished, 4 nothing to play.
 */
public class InitOneWay {
    private static final String TAG = "InitOneWay  ";
    private static Activity mAct;
    private static InitOneWay mInitOneWay;
    private String mPlacementId;
    private Init.IPlayBack hcBack;
    private Init.IPlayBack playBack;
    /**
     * Counts the failed checks of the running poll; each init resets it to 0.
     */
    private int ci = 0;

    /**
     * Every call replaces the stored activity, even when the instance already exists.
     */
    public static InitOneWay getInstance(Activity act) {
        mAct = act;
        if (mInitOneWay == null) {
            mInitOneWay = new InitOneWay();
        }
        return mInitOneWay;
    }

    /**
     * The SDK is configured once (PubBean flag); each call keeps the placement and polls again.
     */
    public void init(Init.IPlayBack back, String publishId, String placementId) {
        hcBack = back;
        mPlacementId = placementId;
        if (!PubBean.getInstance().getsOneway()) {
            // Only onSdkFinish moves the flow on, as code 3; readiness is learned by polling
            // isReady instead.
            OnewaySdk.configure(mAct, publishId, new OnewaySdkListener() {
                @Override
                public void onSdkReady(String placementId) {
                    Debug.mPrintLog(TAG + "onSdkReady 缓存成功 " + placementId);
                }

                @Override
                public void onSdkStart(String placementId) {
                    Debug.mPrintLog(TAG + "onSdkStart 视频播放开始 " + placementId);
                }

                @Override
                public void onSdkFinish(String placementId) {
                    Debug.mPrintLog(TAG + "onSdkFinish 视频播放结束 " + placementId);
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onSdkError(String message) {
                    Debug.mPrintLog(TAG + "onSdkError " + message);
                }
            });
            // Set right after configure, so later init calls go straight to the poll.
            PubBean.getInstance().setOneway(true);
        }
        isCanPlay();
    }

    /**
     * 最多查询30次，排查状态是否有可播放视频，2秒查询一次
     */
    private void isCanPlay() {
        // Handler() binds to the calling thread's Looper, so init needs a thread that has one;
        // each retry runs on that thread.
        final Handler mHandler = new Handler();
        ci = 0;
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                if (OnewaySdk.isReady()) {
                    ToastShowUtil.toastShowS(mAct, TAG + " " + "有已经缓冲好的视频可以播放");
                    Debug.mPrintLog(TAG + " " + "有已经缓冲好的视频可以播放");
                    handler.sendEmptyMessage(1);
                } else {
                    Debug.mPrintLog(TAG + " " + "没有缓冲好视频" + "ci=" + ci);
                    // With ci going from 0 to 30, a video that is never ready gets 31 checks, and
                    // code 2 comes about 60 s after init.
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
        // Stored before the check, so code 3 from the SDK's finish reaches the callback of the
        // latest playVideo.
        playBack = back;
        if (OnewaySdk.isReady()) {
            Debug.mPrintLog(TAG + " " + "视频播放开始");
            OnewaySdk.show(mAct, mPlacementId);
        } else {
            // Nothing is buffered, so code 4 fails the play without calling show.
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Built with the instance on the thread of the first getInstance call, whose Looper then runs
     * handleMessage.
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
                // Code 4 sets no eventType or eventMsg, so its log carries only the four fields
                // added after the switch.
                case 4:
                    if (playBack != null) {
                        playBack.Fail("PlayFail");
                    }
                    Debug.mPrintLog(TAG + "  视频播放错误");
                    break;
            }
            // id stays 0 for OneWay logs, while the house ads' logs carry the ad's id.
            map.put("id", 0);
            map.put("numId", constant.numId_oneway_mobi);
            map.put("sourceId", 1);
            map.put("eventTime", "" + constant.getNowDate());
            NetMethead.getInstance(mAct).logCommit(map);
        }
    };
}
