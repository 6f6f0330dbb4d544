/*
 * Stand-in for the Unity Ads 2.x SDK (com.unity3d.ads.UnityAds). No ad is fetched: initialize
 * makes the placement "rewardedVideo" ready and reports it; show plays nothing and reports its
 * start and its completed finish. Callbacks come on the main thread.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public enum UnityAdsError {
    }

    public enum FinishState {
        COMPLETED
    }

    private static final String PLACEMENT = "rewardedVideo";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener unityAdsListener) {
        System.out.println("[Unity Ads stand-in] initialize " + gameId);
        listener = unityAdsListener;
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                unityAdsListener.onUnityAdsReady(PLACEMENT);
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        System.out.println("[Unity Ads stand-in] show " + PLACEMENT);
        final IUnityAdsListener shown = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                shown.onUnityAdsStart(PLACEMENT);
                shown.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
            }
        });
    }
}
