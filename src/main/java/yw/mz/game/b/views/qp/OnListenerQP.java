/*
 * Callbacks for the full-screen ad's lifecycle. Here load failures carry a numeric code, and
 * downloads get their own event.
 */
package yw.mz.game.b.views.qp;

public interface OnListenerQP {
    // 插屏展示广告成功
    void onInterstitialShowSuccess();

    // 插屏展示广告失败
    void onInterstitialShowFail(String errorMessage);

    // 插屏准备完成
    void onInterstitialLoadSuccess();

    // 插屏准备失败
    void onInterstitialLoadFail(String errorMessage, int code);

    // 触发广告点击
    void onInterstitialAdClick();

    //广告下载
    void onInterstitialAdDownload();

    // 广告已关闭
    void onInterstitialClosed();
}
