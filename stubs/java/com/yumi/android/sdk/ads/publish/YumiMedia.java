/*
 * Stand-in for the Yumi SDK's rewarded video (com.yumi.android.sdk.ads.publish.YumiMedia). No ad
 * is fetched: requestYumiMedia prepares one; showMedia plays nothing and reports its exposure
 * (start), the reward and its close (finish). Callbacks come on the main thread.
 */
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.enumbean.MediaStatus;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiMedia {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String slotId;
    private IYumiMediaListener listener;
    private boolean prepared;

    public YumiMedia(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void requestYumiMedia() {
        System.out.println("[Yumi stand-in] requestYumiMedia " + slotId);
        prepared = true;
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        this.listener = listener;
    }

    public boolean isMediaPrepared() {
        return prepared;
    }

    public MediaStatus showMedia() {
        if (!prepared) {
            return MediaStatus.NOT_PREPARED;
        }
        System.out.println("[Yumi stand-in] showMedia " + slotId);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onMediaExposure();
                listener.onMediaIncentived();
                listener.onMediaClosed();
            }
        });
        return MediaStatus.ON_SHOW;
    }
}
