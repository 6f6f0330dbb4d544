/*
 * Callbacks for an interstitial ad: load success or failure, show success or failure, click,
 * finished download and close; the failure callbacks carry the ad spot id, and load failure also
 * carries an integer code.
 */
package yw.mz.game.b.views.cp;

public interface OnListenerCP {

    /**
     * 请求成功回调
     */
    void onInterstitialLoadSuccess();

    /**
     * 请求失败回调
     */
    void onInterstitialLoadFail(String adspotId,int msg);

    /**
     * 展示成功回调
     */
    void onInterstitialShowSuccess();

    /**
     * 展示失败回调
     */
    void onInterstitialShowFail(String adspotId);

    /**
     * 广告被点击回调
     */
    void onInterstitialAdClick();

    /**
     * 广告下载完成回调
     */
    void onInterstitialAdDownload();

    /**
     * 插屏关闭回调
     */
    void onInterstitialClosed();
}
