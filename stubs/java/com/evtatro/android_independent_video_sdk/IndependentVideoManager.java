/*
 * Stand-in for the DuoMeng independent video SDK
 * (com.evtatro.android_independent_video_sdk.IndependentVideoManager). No ad is fetched: once
 * initialised with a publish id, checkVideoAvailable reports a cached video (none for an empty id);
 * presentIndependentVideo plays nothing and reports the window, the whole play and its close.
 * newInstance gives the one manager, as the SDK's does. Callbacks come on the main thread.
 */
package com.evtatro.android_independent_video_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IndependentVideoManager {

    private static final IndependentVideoManager instance = new IndependentVideoManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<IndependentVideoListener> listeners = new ArrayList<IndependentVideoListener>();
    private boolean inited;
    private String publishId;

    public static IndependentVideoManager newInstance() {
        return instance;
    }

    public void enableLog(boolean enable) {
    }

    public void init(Context context, boolean landscape) {
        inited = true;
    }

    public void updatePublishID(Context context, String publishId) {
        System.out.println("[DuoMeng stand-in] publish id " + publishId);
        this.publishId = publishId;
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        listeners.add(listener);
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        listeners.remove(listener);
    }

    public void checkVideoAvailable(Context context) {
        final IndependentVideoAvailableState state = inited && publishId != null && !publishId.isEmpty()
                ? IndependentVideoAvailableState.VideoStateFinishedCache
                : IndependentVideoAvailableState.VideoStateNoExist;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : new ArrayList<IndependentVideoListener>(listeners)) {
                    listener.videoVailable(state);
                }
            }
        });
    }

    public void presentIndependentVideo(Context context) {
        System.out.println("[DuoMeng stand-in] presentIndependentVideo");
        main.post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : new ArrayList<IndependentVideoListener>(listeners)) {
                    listener.videoWillPresent();
                    listener.videoCompletePlay();
                    listener.videoDidClosed();
                }
            }
        });
    }
}
