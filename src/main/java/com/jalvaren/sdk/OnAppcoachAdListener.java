package com.jalvaren.sdk;

import com.jalvaren.sdk.view.AbsAdView;

/**
 * OnAppcoachAd 的一些回调事件
 */
public interface OnAppcoachAdListener {

    /**
     * 广告信息请求返回的时候触发（拿到了广告信息）
     *
     * @param absAdView 广告的base view
     */
    public void onAdLoaded(AbsAdView absAdView);
    /**
     * 广告展示的时候触发
     *
     * @param absAdView 广告的base view
     */
    public void onAdAppeared(AbsAdView absAdView);
    /**
     * 广告消失的时候触发
     *
     * @param absAdView 广告的base view
     */
    public void onDisappear(AbsAdView absAdView);
    /**
     * 广告被点击的时候触发
     *
     * @param absAdView 广告的base view
     */
    public void onAdClick(AbsAdView absAdView);

    /**
     * 广告被关闭的时候触发
     *
     * @param absAdView 广告的base view
     */
    public void onAdClose(AbsAdView absAdView);

    /**
     * 广告展示完成的时候触发
     *
     * @param absAdView 广告的base view
     */
    public void onAdCompleted(AbsAdView absAdView);

    /**
     * 广告请求失败的时候触发
     *
     * @param absAdView 广告的base view
     * @param errorCode 错误码
     */
    public void onAdFailure(AbsAdView absAdView, int errorCode);

    /**
     * 广告发生的其他错误回调
     *
     * @param absAdView 广告的base view
     */
    public void onAdError(AbsAdView absAdView);

}
