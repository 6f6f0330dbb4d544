/*
 * Wraps the DianView video SDK as a singleton that preloads and plays a rewarded video for one
 * campaign id. init initializes the SDK while PubBean's flag is unset and then polls
 * DianViewVideo.canShowBuffer until a buffered video appears or the retries run out; playBuffers
 * then plays it. Every polling and playback outcome goes as a message code to the shared handler,
 * which answers the stored IPlayBack (hcBack for preloading, playBack for playback) and commits a
 * log map through NetMethead. Both Handlers use the no-argument constructor, so the first
 * getInstance and each init need a thread with a Looper.
 */
package yw.mz.game.b.sdk.dianview;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.zalbevo.video.DianViewListener;
import com.zalbevo.video.DianViewVideo;
import com.zalbevo.video.DianViewVideoPlayListener;
import com.zalbevo.video.ScreenOrientationTpye;
import com.zalbevo.video.VideoCommon;

import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;

public class InitDianView {

    private static final String TAG = "InitDianView  ";
    /**
     * Static and replaced on every getInstance call, so SDK calls, UI-thread posts and log commits
     * all use the Activity passed last.
     */
    private static Activity mAct;
    private static String mAppKey;
    private static String mCamp_id;


    /**
     * Created by the first getInstance; the handler field is built at that moment, on that
     * caller's thread.
     */
    private static InitDianView mInitDianView;

    /**
     * Receives the preloading result (codes 1 and 2); each init replaces it and nothing clears it.
     */
    private Init.IPlayBack hcBack;
    /**
     * Receives the playback result (codes 3 and 4); the handler sets it to null once answered.
     */
    private Init.IPlayBack playBack;
    private int retryCount = 0;

    public static InitDianView getInstance(Activity context) {
        mAct = context;
        if (mInitDianView == null) {
            mInitDianView = new InitDianView();
        }
        return mInitDianView;
    }

    public void init(Init.IPlayBack back, String AppKey, String camp_id) {
        this.hcBack = back;
        mAppKey = AppKey;
        mCamp_id = camp_id;
        // Once the flag is set, later inits pass no new key to DianViewVideo and go straight to
        // polling with the new campaign id.
        if (!PubBean.getInstance().getInitDianViewIsFirstInit()){
            DianViewVideo.init(mAct, mAppKey, new DianViewListener<VideoCommon>() {
                @Override
                public void onComplete(final VideoCommon response) {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Debug.mPrintLog(TAG +"初始化    response=" + response.getOrgResponse());
                        }
                    });
                }

                @Override
                public void onVideoError(final VideoCommon videoError) {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Debug.mPrintLog(TAG +"初始化    onVideoError=" + videoError.getMessage());
                        }
                    });
                }


            });
            PubBean.getInstance().setInitDianViewIsFirstInit(true);
        }
        // Polling restarts on every init, even when the SDK was already initialized.
        isCanPlay();

    }

    private void isCanPlay() {
        // Bound to the Looper of the thread calling init, so every re-check runs on that thread.
        final Handler mHandler = new Handler();
        retryCount = 0;
        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // Checks run at 0 s and then every 2 s: each failed check re-posts and raises
                // retryCount from 0 up to 30, so the 31st failed check, about 60 s after init,
                // sends code 2 instead of posting again.
                if (DianViewVideo.canShowBuffer(mAct, mCamp_id)) {
                    ToastShowUtil.toastShowS(mAct, TAG +"DianView 有已经缓冲好的视频可以播放");
                    Debug.mPrintLog(TAG +" 有已经缓冲好的视频可以播放");
                    handler.sendEmptyMessage(1);
                } else {
                    Debug.mPrintLog(TAG +" 没有缓冲好视频" + retryCount);
                    // Each init starts retryCount again.
                    if (retryCount < 30) {
                        mHandler.postDelayed(this, 2000);
                        retryCount++;
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

            }
        };
        // The first check is posted rather than run inline, so it happens after init returns.
        mHandler.post(mRunnable);
    }

    public void playBuffers(Init.IPlayBack bufferBack) {
        this.playBack = bufferBack;
        // Availability is checked again at play time; without a buffer the caller gets code 4 and
        // no playback starts.
        if (DianViewVideo.canShowBuffer(mAct, mCamp_id)) {

            // Playback is requested in landscape for the campaign id stored by the last init.
            DianViewVideo.playBuffer(mAct, mCamp_id, ScreenOrientationTpye.LANDSCAPE, new DianViewVideoPlayListener() {
                @Override
                public void onVideoPlaySuccess() {
                    Debug.mPrintLog(TAG +" 播放完成");
                }

                @Override
                public void onVideoPlaySkip() {
                    Debug.mPrintLog(TAG +" 跳过");
                }

                @Override
                public void onVideoPlayFail() {
                    Debug.mPrintLog(TAG +" 播放失败");
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onVideoPlayAwardFail() {
                    Debug.mPrintLog(TAG +" 奖励失败");
                    handler.sendEmptyMessage(4);

                }

                @Override
                public void onVideoPlayAwardSuccess() {
                    Debug.mPrintLog(TAG +" 奖励成功");

                }

                // Closing is the only path to code 3. After a failed play or award (code 4) the
                // play is already answered, so the close reports nothing more.
                @Override
                public void onVideoPlayClose() {
                    Debug.mPrintLog(TAG +" 关闭着陆页");
                    handler.sendEmptyMessage(3);
                }
            });
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Codes 1 and 2 end preloading, and codes 3 and 4 end playback: the first of them answers it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh map is built per message; code 4, and any code outside 1 to 4, commits only
            // the common fields added after the switch.
            HashMap<String, Object> map = new HashMap<>();
            switch (msg.what) {
                case 1:
                    // hcBack stays set after answering, so a later poll's result also reaches it
                    // until init replaces it.
                    if (hcBack != null) {
                        hcBack.Suc();
                    }
                    map.put("eventType", constant.vidoPreloadingSuc);
                    map.put("eventMsg",constant.preloadingSuc);
                    break;
                case 2:
                    if (hcBack != null) {
                        hcBack.Fail("StateIsFalse");
                    }
                    map.put("eventType", constant.vidoPreloadingFail);
                    map.put("eventMsg",constant.preloadingFail);
                    break;
                case 3:
                    if (playBack != null) {
                        playBack.Suc();
                        playBack = null;
                    }
                    Debug.mPrintLog("InitDianView    视频播放结束，调用回调成功的方法");
                    map.put("eventType", constant.endPlayVido);
                    map.put("eventMsg",constant.playEnd);
                    break;
                case 4:
                    if (playBack != null) {
                        playBack.Fail("PlayFail");
                        playBack = null;
                    }
                    Debug.mPrintLog("InitDianView    视频播放错误");
                    break;
            }
            // Fields every entry carries: id and sourceId are fixed, and eventTime is the string
            // form of constant.getNowDate().
            map.put("id",0);
            map.put("numId",constant.numId_DianView);
            map.put("sourceId",1);
            map.put("eventTime",""+constant.getNowDate());
            NetMethead.getInstance(mAct).logCommit(map);
        }
    };

}
