/*
 * Stand-in for the Google Mobile Ads SDK's rewarded video
 * (com.google.android.gms.ads.reward.RewardedVideoAd). No ad is fetched: loadAd loads one and
 * reports it; show plays nothing, uses the ad up and reports its start and its close. Callbacks
 * come on the main thread.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        System.out.println("[Google ads stand-in] loadAd " + adUnitId);
        loaded = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        System.out.println("[Google ads stand-in] show");
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }
}
