package com.jalvaren.sdk.mopub;

/**
 * 激励视频（JalvarenV4VCAd）的事件回调
 */
public interface VideoEventListener {

    /**
     * 广告数据加载成功
     */
    void onAdSuccess();

    /**
     * 广告不可用（请求失败），之后还会收到 onAdClose
     *
     * @param errorCode 错误码
     */
    void onAdUnavailable(int errorCode);

    /**
     * 广告被点击
     */
    void onAdClicked();

    /**
     * 视频播放完成
     *
     * @param rewarded 是否应发放奖励
     */
    void onAdCompleted(boolean rewarded);

    /**
     * 广告关闭
     */
    void onAdClose();
}
