/*
 * Manages Yumi rewarded media through one-time creation and request, polling until the media is
 * prepared, and showing it, with results delivered as numbered Handler messages. init keeps the
 * preload callback, builds the YumiMedia and its listener only while PubBean's flag is unset, and
 * then polls. playVideo clears the reward flag and stores playBack. The listener sets the flag on
 * reward and, on close, posts success or failure based on it. The handler calls the matching
 * callback and commits one log event per message.
 */
package yw.mz.game.b.sdk.yumi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.enumbean.MediaStatus;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;

/**
 * @类描述 YUmi广告
 */
public class InitYumi {
    private static final String TAG = "InitYumi  ";
    private static InitYumi mInitYuMi;
    private static Activity mAct;
    /**
     * Stays null until an init runs with the flag unset; every use below checks it for null.
     */
    YumiMedia media;
    IYumiMediaListener mediaListener;
    private Init.IPlayBack playBack;
    /**
     * Retry count for the current polling run; isCanPlay resets it to 0.
     */
    private int ci = 0;
    private Init.IPlayBack hcBack;
    private boolean isIncentived; // 本次播放是否得到奖励

    /**
     * Each call replaces the static Activity; only the first call creates the instance.
     */
    public static InitYumi getInstance(Activity context) {
        mAct = context;
        if (mInitYuMi == null) {
            mInitYuMi = new InitYumi();
        }
        return mInitYuMi;
    }


    public void init(Init.IPlayBack back, String AppKey, String camp_id) {
        hcBack = back;
        if (!PubBean.getInstance().getYuMiIsFirstInit()) {
            media = new YumiMedia(mAct, AppKey);
            // The request is made at once; isCanPlay then polls isMediaPrepared to learn when the
            // media has loaded.
            media.requestYumiMedia();
            PubBean.getInstance().setYuMiIsFirstInit(true);
            // Closing the media reports the play: success through message 3 after the reward,
            // else failure through message 4; the other events are ignored.
            mediaListener = new IYumiMediaListener() {
                @Override
                public void onMediaClosed() {
                    // isIncentived is reset in playVideo, so a reward from an earlier play cannot
                    // turn this close into success.
                    handler.sendEmptyMessage(isIncentived ? 3 : 4);
                }


                @Override
                public void onMediaIncentived() {
                    isIncentived = true;
                }

                @Override
                public void onMediaClicked() {
                }


                @Override
                public void onMediaExposure() {
                }

            };
            media.setMediaEventListner(mediaListener);
        }
        isCanPlay();
    }

    /**
     * Message codes: 1 ready, 2 gave up, 3 closed after the reward, 4 no media or closed without
     * it. Each message commits one log event tagged numId_YuMi.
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
            // Added after the switch for every code, so message 4 is logged with these fields but
            // no eventType or eventMsg.
            map.put("id", 0);
            map.put("numId", constant.numId_YuMi);
            map.put("sourceId", 1);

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
                // With media null the check fails every time, so the poll runs its 30 retries and
                // then posts message 2.
                if (media != null && media.isMediaPrepared()) {
                    ToastShowUtil.toastShowS(mAct, TAG + " " + "有已经缓冲好的视频可以播放");
                    Debug.mPrintLog(TAG + " " + "有已经缓冲好的视频可以播放");
                    handler.sendEmptyMessage(1);
                } else {
                    Debug.mPrintLog(TAG + " " + "没有缓冲好视频" + "ci=" + ci);
                    // Each call starts ci again: at most 30 retries 2 s apart, about 60 s.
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


    public void playVideo(Init.IPlayBack bufferBack) {
        playBack = bufferBack;
        // Reset before showing so only a reward earned during this play leads to message 3 on
        // close.
        isIncentived = false;
        if (media != null && media.isMediaPrepared()) {
            // The returned status is only logged; success or failure arrives later from
            // onMediaClosed.
            MediaStatus showMedia = media.showMedia();
            Debug.mPrintLog(TAG + "  " + "播放视频" + showMedia.toString());
        } else {
            // Media not created or not prepared: failure goes through message 4, which also
            // commits a log event.
            handler.sendEmptyMessage(4);
        }
    }

}
