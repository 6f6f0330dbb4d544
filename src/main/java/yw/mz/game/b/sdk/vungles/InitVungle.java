/*
 * Drives Vungle video ads through one-time SDK setup, a polling preload check and playback, and
 * sends every outcome through one Handler. init records the preload callback in hcBack and
 * registers the SDK and its listener only while the shared PubBean flag is unset. It then starts
 * polling isAdPlayable. The polling and the end-of-ad listener post numbered messages; the handler
 * calls hcBack or playBack and commits one log event for each. playAd stores playBack before
 * playing, so init must come first, and each play should pass its own callback.
 */
package yw.mz.game.b.sdk.vungles;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;

/**
 * @类描述 vungle广告
 */
public class InitVungle {
    private static final String TAG = "InitVungle  ";
    private static Activity mAct;
    private static InitVungle adBean;
    final VunglePub vunglePub = VunglePub.getInstance();
    private Init.IPlayBack playBack;
    /**
     * Retry count for the current polling run; isCanPlay resets it to 0.
     */
    private int ci = 0;
    /**
     * Preload callback from the latest init call; the handler reads it only for messages 1 and 2.
     */
    Init.IPlayBack hcBack;

    /**
     * Each call replaces the static Activity, so later playback and log commits use the most
     * recent one; only the first call creates the instance.
     */
    public static InitVungle getInstance(Activity act) {
        mAct = act;
        if (adBean == null) {
            adBean = new InitVungle();
        }
        return adBean;
    }

    public void init(String id, final Init.IPlayBack back) {
        hcBack = back;
        // The flag is kept in PubBean, so SDK init and listener registration happen only while it
        // is unset; later init calls just swap hcBack and poll again.
        if (!PubBean.getInstance().getVungleIsFirstInit()) {
            vunglePub.init(mAct, id);
            PubBean.getInstance().setVungleIsFirstInit(true);

            vunglePub.addEventListeners(new EventListener() {
                @Override
                public void onAdEnd(final boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                    Debug.mPrintLog(TAG + "VunglePub onAdEnd()" + " " + " vunggle 广告播放结束方法");

                    //  广告结束后进行回调：wasSuccessfulView 为完整观看时成功，否则失败
                    handler.sendEmptyMessage(wasSuccessfulView ? 3 : 4);
                }

                @Override
                public void onAdStart() {

                }

                @Override
                public void onAdUnavailable(String s) {

                }

                @Override
                public void onAdPlayableChanged(boolean b) {
                    /**
                     * 此方法在缓存视频完成时方法状态是b
                     */
                    Debug.mPrintLog(TAG + " onAdPlayableChanged(boolean b)" + "  " + "缓存成功调用此方法状态是=" + b);
                }

                @Override
                public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

                }
            });
        }
        // Runs on every init call, not only the first, so a repeat call still ends in one preload
        // message.
        isCanPlay();
    }

    /**
     * Message codes: 1 preload ready, 2 preload gave up, 3 playback ended after a whole view, 4
     * could not play or ended before that. Every message, 4 included, commits one log event; 4
     * adds no eventType or eventMsg.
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
            // These fields are added after the switch for every code, so each message is logged
            // with them whatever the switch added.
            map.put("id", 0);
            map.put("numId", constant.numId_Vungle);
            map.put("sourceId", 1);

            // Concatenating with an empty string sends eventTime as a String, not as the date
            // object.
            map.put("eventTime", "" + constant.getNowDate());
            NetMethead.getInstance(mAct).logCommit(map);
        }
    };

    /**
     * 最多查询30次，排查状态是否有可播放视频，2秒查询一次
     */

    private void isCanPlay() {
        // A new Handler per call, bound to the calling thread's Looper, so the retries run on that
        // thread.
        final Handler mHandler = new Handler();
        ci = 0;
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                if (vunglePub.isAdPlayable()) {
                    ToastShowUtil.toastShowS(mAct, TAG + " " + "有已经缓冲好的视频可以播放");
                    Debug.mPrintLog(TAG + " " + "有已经缓冲好的视频可以播放");
                    handler.sendEmptyMessage(1);
                } else {
                    Debug.mPrintLog(TAG + " " + "没有缓冲好视频" + "ci=" + ci);
                    // Each call starts ci again: one immediate check plus at most 30 retries
                    // 2 s apart gives about 60 s in all.
                    if (ci < 30) {
                        mHandler.postDelayed(this, 2000);
                        ci++;
                    } else {
                        // After the 30th retry also fails, message 2 reports the give-up; ci stays
                        // at 30 until the next isCanPlay.
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        };
        mHandler.post(mRunnable);
    }

    public void playAd(Init.IPlayBack playBack) {
        // Stored before the check so both the not-ready path here and the later onAdEnd message
        // reach this callback.
        this.playBack = playBack;
        if (vunglePub.isAdPlayable()) {
            Debug.mPrintLog(TAG + " " + "视频播放开始");
            vunglePub.playAd();
        } else {
            // Delivered through the handler's queue, so Fail runs after playAd returns when both
            // share a thread, and the failure is logged like a failed end.
            handler.sendEmptyMessage(4);
            Debug.mPrintLog(TAG + " " + "视频播放错误");
        }
    }

    /**
     * Pass the Activity's pause and resume events through to VunglePub.
     */
    public void onPause() {
        vunglePub.onPause();
    }

    public void onResume() {
        vunglePub.onResume();
    }
}
