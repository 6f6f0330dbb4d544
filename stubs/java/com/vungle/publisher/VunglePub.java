/*
 * Stand-in for the Vungle 4.x SDK (com.vungle.publisher.VunglePub). No ad is fetched: init makes
 * an ad playable and reports it; playAd plays nothing and reports its start, the whole view and
 * its end. Callbacks come on the main thread.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId) {
        System.out.println("[Vungle stand-in] init " + appId);
        playable = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onAdPlayableChanged(true);
                }
            }
        });
        return true;
    }

    public void addEventListeners(EventListener... eventListeners) {
        Collections.addAll(listeners, eventListeners);
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        System.out.println("[Vungle stand-in] playAd");
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onAdStart();
                    listener.onVideoView(true, 15000, 15000);
                    listener.onAdEnd(true, false);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
