/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.reward.RewardedVideoAdListener
 * (see RewardedVideoAd).
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();
}
