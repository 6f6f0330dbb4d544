/*
 * Drives `AppcoachSDK` for preload and playback and reports both through one main-looper-style
 * `Handler`. `init` sets the site id and cache model once per process, guarded by a `PubBean`
 * flag. It then polls `hasCacheVideo(1)` until a video is cached or the retries run out, answering
 * through `hcBack`. `playVideos` stores a `PubBean.PlayState` whose `playEnd`, called when
 * `ActivityVideoFullScreen` closes, posts success or failure. It then launches that Activity when
 * a video is cached. The preload and play callbacks are held in separate fields, so a new play
 * does not replace the preload listener.
 */
package yw.mz.game.b.sdk.jalvaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalvaren.sdk.AppcoachSDK;

import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;

public class InitAppCache {
    private static InitAppCache adBean;
    private static final String TAG ="InitAppCache";
    private Activity mAct;
    private Init.IPlayBack hcBack;
    private Init.IPlayBack playBack;
    private String mAppKey;
    private int retryCount = 0;

    private InitAppCache(Activity context) {
        this.mAct = context;
    }

    /**
     * Unlike `InitGame`, each call swaps in the given Activity. SDK calls, toasts, log uploads and
     * `startActivity` all use the most recent one.
     */
    public static InitAppCache getInstance(Activity context) {
        if (adBean == null) {
            adBean = new InitAppCache(context);
        }
        adBean.mAct = context;
        return adBean;
    }


    public void init(Init.IPlayBack back, String AppKey) {
        this.hcBack = back;
        this.mAppKey = AppKey;
        // Because the flag lives in `PubBean`, a later `init` with a different `AppKey` keeps the
        // first site id.
        if (!PubBean.getInstance().getAppCache()) {
            AppcoachSDK.setAppSiteId(AppKey);
            // The same value 1 is checked by `hasCacheVideo` and passed as `slotId` when playing,
            // so all three must change together.
            AppcoachSDK.getInstance(mAct).setCacheVideoModel(new int[]{1});
            PubBean.getInstance().setAppCache(true);
        }

        // 判断是否有可以播放的视频
        isCanPlay();

    }

    //  通过是否有可播放的来判定是 预加载的状态
    private void isCanPlay() {
        // `new Handler()` binds to the calling thread's `Looper`, so `init` must run on a thread
        // that has one, such as the main thread.
        Handler mHandler = new Handler();
        // Resetting here gives each `init` a full set of retries; the counter is a field, so it
        // outlives a single poll.
        retryCount = 0;

        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppcoachSDK.getInstance(mAct).hasCacheVideo(1)) {
                    ToastShowUtil.toastShowS(mAct,"InitAppCache 有已经缓冲好的视频可以播放");
                    Debug.mPrintLog("InitAppCache  有已经缓冲好的视频可以播放");
                    // `handler` here is the field below, not `mHandler`, so the result is
                    // delivered on the thread that created this object.
                    handler.sendEmptyMessage(1);
                } else {
                    Debug.mPrintLog("InitAppCache 没有缓冲好视频" + retryCount);
                    // Each init starts retryCount again: one check, then 30 retries 2 s apart,
                    // about 60 s in all.
                    if (retryCount < 30) {
                        //还可以尝试
                        mHandler.postDelayed(this, 2000);// 2秒循环执行一次
                        retryCount++;
                    } else {
                        // Reached after the first check and 30 failed retries, then reported as a
                        // preload failure.
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        };
        mHandler.post(mRunnable);
    }

    public void playVideos(Init.IPlayBack back) {
        // Each play replaces both `playBack` and the `PlayState` in `PubBean`, so a close is
        // reported only to the latest caller.
        playBack = back;
        PubBean bean = PubBean.getInstance();
        bean.setAppCachePlayState(new PubBean.PlayState() {
            @Override
            public void playStart() {

            }

            @Override
            public void playEnd() {
                Debug.mPrintLog("InitAppCache 视频播放结束");

                // `completed` is static: the Activity clears it in `onCreate` and sets it in
                // `onAdCompleted`. For example, closing early leaves it false and sends 4, while
                // watching to the end sends 3.
                handler.sendEmptyMessage(ActivityVideoFullScreen.completed ? 3 : 4);
            }
        });
        // The cache is checked again at play time because it can change after preload; with
        // nothing cached, failure is posted without opening any screen.
        if (AppcoachSDK.getInstance(mAct).hasCacheVideo(1)) {
            //开始播放
            Debug.mPrintLog("InitAppCache 开始视频播放!!!!");
            //自定义个ActivityVideoFullScreen继承了VideoPlayerActivity，处理了回调的各个关系
            Intent myintent = new Intent(mAct, ActivityVideoFullScreen.class);//start向下一个activity
            myintent.putExtra("auto_jump", false);
            myintent.putExtra("slotId", 1);//id为1
            myintent.putExtra("show_type", 10);
            myintent.putExtra("rewarded", true);
            myintent.putExtra("strat_card_visibility", false);

            // `startActivity` returns at once; the result arrives later through `playEnd`.
            mAct.startActivity(myintent);
        } else {
            // 没有视频缓存
            Debug.mPrintLog("InitAppCache appcache没有视频缓存！！！");
            handler.sendEmptyMessage(4);
        }
    }


    /**
     * Message codes: 1 is preload ready, 2 is preload out of retries, 3 is play closed after the
     * video completed, 4 is nothing cached at play time or play closed before that. This handler
     * binds to the thread that first called getInstance.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Every message gets the common fields added after the switch. Case 4 sets no
            // `eventType` or `eventMsg`, so its log carries only those common fields.
            switch (msg.what) {
                case 1:    // 预加载成功的回调
                    if (hcBack != null) {
                        hcBack.Suc();
                    }
                    map.put("eventType", constant.vidoPreloadingSuc);
                    map.put("eventMsg", constant.preloadingSuc);
                    break;
                case 2:

                    //预加载失败的回调
                    if (hcBack != null) {
                        // The string "StateIsFalse" is what preload listeners receive on timeout;
                        // play failures instead receive "PlayFail".
                        hcBack.Fail("StateIsFalse");
                    }
                    map.put("eventType", constant.vidoPreloadingFail);
                    map.put("eventMsg", constant.preloadingFail);
                    break;
                case 3:  //视频播放成功的回调
                    if (playBack != null) {
                        playBack.Suc();
                    }
                    Debug.mPrintLog("InitAppCache  视频播放结束，调用回调成功的方法");
                    map.put("eventType", constant.endPlayVido);
                    map.put("eventMsg", constant.playEnd);
                    break;
                case 4://视频播放失败的回调
                    if (playBack != null) {
                        playBack.Fail("PlayFail");
                    }
                    Debug.mPrintLog("InitAppCache  视频播放错误");
                    break;

            }
            //日志上传
            //公共参数   第三方SDK的日志上传
            map.put("id", 0);
            map.put("numId", constant.numId_appcoach);
            map.put("sourceId", 1);
            map.put("eventTime", "" + constant.getNowDate());
            // One log entry is uploaded per handled message, whatever the outcome.
            NetMethead.getInstance(mAct).logCommit(map);

        }

    };

}
