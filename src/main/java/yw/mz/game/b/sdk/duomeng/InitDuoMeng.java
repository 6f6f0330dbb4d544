/*
 * Wraps IndependentVideoManager as a singleton that preloads and plays one rewarded video. init
 * sets the SDK up and registers independentVideoListener; isCanPlay asks the SDK to check
 * availability, then polls the isVideoBuffer flag, which only that listener changes. playVideo
 * presents the video when the flag is set, and the listener's completion, close and error
 * callbacks decide the outcome. All results go as message codes to the handler, which answers
 * hcBack or playBack and commits a log map; onDestroy unregisters the listener so the next init
 * registers it again.
 */
package yw.mz.game.b.sdk.duomeng;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState;
import com.evtatro.android_independent_video_sdk.IndependentVideoListener;
import com.evtatro.android_independent_video_sdk.IndependentVideoManager;

import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;

public class InitDuoMeng {

    private static final String TAG = "InitDuoMeng  ";
    /**
     * Static and replaced on every getInstance call; the SDK, toasts and log commits use the
     * Activity passed last.
     */
    private static Activity mAct;
    private static String mAppKey;
    private static String mCamp_id;


    /**
     * Created by the first getInstance; the handler field is built then, on that caller's thread,
     * which needs a Looper.
     */
    private static InitDuoMeng mInitDuoMeng;

    /**
     * Answers preloading (codes 1 and 2); replaced by each init and never cleared.
     */
    private Init.IPlayBack hcBack;
    /**
     * Answers playback (codes 3 and 4); set to null by the handler after its first answer.
     */
    private Init.IPlayBack playBack;
    private int retryCount = 0;
    /**
     * Set true only by a VideoStateFinishedCache callback and cleared by VideoStateDownloading or
     * a load error; playing a video does not clear it.
     */
    private boolean isVideoBuffer;
    /**
     * Cleared by playVideo, set by videoCompletePlay and read by videoDidClosed to choose code 3
     * or 4.
     */
    private boolean isComplete; // 本次播放是否看完

    public static InitDuoMeng getInstance(Activity context) {
        mAct = context;
        if (mInitDuoMeng == null) {
            mInitDuoMeng = new InitDuoMeng();
        }
        return mInitDuoMeng;
    }

    public void init(Init.IPlayBack back, String AppKey, String camp_id) {
        this.hcBack = back;
        mAppKey = AppKey;
        mCamp_id = camp_id;
        // The listener is added on the first init, and again on the first init after onDestroy
        // removed it (onDestroy clears PubBean's flag).
        if (!PubBean.getInstance().getDuoMeng()) {
            IndependentVideoManager.newInstance().enableLog(true);
            IndependentVideoManager.newInstance().init(mAct, true);
            IndependentVideoManager.newInstance().updatePublishID(mAct, AppKey);
            IndependentVideoManager.newInstance().addIndependentVideoListener(independentVideoListener);

            PubBean.getInstance().setDuoMeng(true);
        }
        isCanPlay();

    }

    private void isCanPlay() {
        // The code takes no result from this call; polling reads only isVideoBuffer, which the
        // listener's videoVailable sets.
        IndependentVideoManager.newInstance().checkVideoAvailable(mAct);
        final Handler mHandler = new Handler();
        retryCount = 0;
        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // A flag still true from an earlier callback ends polling on the first check with
                // code 1.
                if (isVideoBuffer) {
                    ToastShowUtil.toastShowS(mAct, TAG +" 有已经缓冲好的视频可以播放");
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
        // The first check waits 500 ms after the availability request, then re-checks every 2 s;
        // with retryCount rising from 0 to 30 across the re-posts, the 31st failed check, about
        // 60.5 s after init, sends code 2.
        mHandler.postDelayed(mRunnable, 500);
    }

    /**
     * Plays only when a videoVailable callback has marked a cached video; otherwise bufferBack
     * gets the failure through code 4.
     */
    public void playVideo(Init.IPlayBack bufferBack) {
        this.playBack = bufferBack;
        // Clearing isComplete before presenting keeps a completion from an earlier play from
        // turning this close into success.
        isComplete = false;
        if (isVideoBuffer) {
            IndependentVideoManager.newInstance().presentIndependentVideo(mAct);
        } else {
            handler.sendEmptyMessage(4);
        }
    }
    /**
     * Pending polling runnables and handler messages are left in place, so a running poll still
     * ends with code 1 or 2.
     */
    public void onDestroy(){
        IndependentVideoManager.newInstance().removeIndependentVideoListener(independentVideoListener);
        PubBean.getInstance().setDuoMeng(false);
    }

    /**
     * 独立视频回调监测
     */
    private IndependentVideoListener independentVideoListener = new IndependentVideoListener() {
        public void videoDidStartLoad() {    // 开始加载独立视频
            Debug.mPrintLog(TAG +">>>>>  videoDidStartLoad" );
        }

        public void videoDidFinishLoad(boolean isEndcardExist) {  // 完成加载独立视频
            Debug.mPrintLog(TAG +">>>>>  videoDidFinishLoad" );
        }

        public void videoDidLoadError(String errMsg) { // 下载错误
            Debug.mPrintLog(TAG +">>>>> videoDidLoadError " + errMsg);
            // After a load error, polling keeps waiting and playVideo answers with code 4.
            isVideoBuffer = false;
        }

        // Closing the video page reports the play: success through code 3 after videoCompletePlay,
        // else failure through code 4.
        public void videoDidClosed() { // 视频页面关闭
            Debug.mPrintLog(TAG +">>>>> videoDidClosed");
            handler.sendEmptyMessage(isComplete ? 3 : 4);
        }

        public void videoCompletePlay() { // 完成播放
            Debug.mPrintLog(TAG +">>>>> videoCompletePlay");
            isComplete = true;
            ToastShowUtil.toastShowS(mAct,TAG+"恭喜你完成任务");
        }

        public void videoPlayError(String errMsg) { // 播放错误
            Debug.mPrintLog(TAG +">>>>> videoPlayError 视频播放错误");
            // This answers playBack at once; if videoDidClosed follows, its code 4 finds playBack
            // null and only commits another log entry.
            handler.sendEmptyMessage(4);
        }

        public void videoWillPresent() { // 开始显示独立视频窗口
            Debug.mPrintLog(TAG +">>>>> videoWillPresent");
        }

        public void videoVailable(IndependentVideoAvailableState state) {  // 是否有可以播放的广告资源
            switch (state) {
                case VideoStateDownloading:
                    Debug.mPrintLog(TAG +">>>>> VideoStateDownloading 视频正在下载中");
                    isVideoBuffer = false;
                    break;
                case VideoStateFinishedCache:
                    Debug.mPrintLog(TAG +">>>>> VideoStateFinishedCache  有可播视频缓存");
                    isVideoBuffer = true;
                    break;
                // Only logged: a flag set by an earlier cached state stays true.
                case VideoStateNoExist:
                    Debug.mPrintLog(TAG +">>>>> VideoStateNoExist 没有可播视频缓存");
                    break;
            }
        }

    };


    /**
     * Codes 1 and 2 end preloading, and codes 3 and 4 end playback: the first of them answers it.
     * Code 4 commits a log map without eventType or eventMsg.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh map is built per message; a code outside 1 to 4 skips the switch and still
            // commits the common fields.
            HashMap<String, Object> map = new HashMap<>();
            switch (msg.what) {
                case 1:
                    // hcBack stays set after answering, so a later poll's result reaches it too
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
                    Debug.mPrintLog("InitDuoMeng    视频播放结束，调用回调成功的方法");
                    map.put("eventType", constant.endPlayVido);
                    map.put("eventMsg",constant.playEnd);
                    break;
                case 4:
                    if (playBack != null) {
                        playBack.Fail("PlayFail");
                        playBack = null;
                    }
                    Debug.mPrintLog("InitDuoMeng    视频播放错误");
                    break;
            }
            // Fields every entry carries; numId marks this SDK, and eventTime is the string form
            // of constant.getNowDate().
            map.put("id",0);
            map.put("numId",constant.numId_DuoMeng);
            map.put("sourceId",1);
            map.put("eventTime",""+constant.getNowDate());
            NetMethead.getInstance(mAct).logCommit(map);
        }
    };

}
