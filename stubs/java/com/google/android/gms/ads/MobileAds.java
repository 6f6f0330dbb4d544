/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds) with its rewarded
 * video: initialize and the one RewardedVideoAd. No ad is fetched (see RewardedVideoAd).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationCode) {
        System.out.println("[Google ads stand-in] initialize " + applicationCode);
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
