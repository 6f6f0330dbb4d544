/*
 * Stand-in for the DianView video SDK (com.zalbevo.video.DianViewVideo). No ad is fetched: init
 * answers complete and from then on a video is buffered for every campaign; playBuffer plays
 * nothing and reports the play, the award and the close of its landing page. Callbacks come on
 * the main thread.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DianViewVideo {

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static boolean inited;

    public static void init(Context context, final String appKey, final DianViewListener<VideoCommon> listener) {
        System.out.println("[DianView stand-in] init " + appKey);
        inited = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new VideoCommon("{\"appKey\":\"" + appKey + "\"}", "ok"));
            }
        });
    }

    public static boolean canShowBuffer(Context context, String campId) {
        return inited;
    }

    public static void playBuffer(Activity activity, String campId, ScreenOrientationTpye orientation,
            final DianViewVideoPlayListener listener) {
        System.out.println("[DianView stand-in] playBuffer " + campId + " " + orientation);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlaySuccess();
                listener.onVideoPlayAwardSuccess();
                listener.onVideoPlayClose();
            }
        });
    }
}
