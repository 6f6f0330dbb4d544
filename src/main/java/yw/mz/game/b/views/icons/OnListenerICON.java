/*
 * Callbacks a host implements to hear an ad's load and show results, with failure messages, plus
 * clicks and closing.
 */
package yw.mz.game.b.views.icons;

public interface OnListenerICON {
    // 插屏展示广告成功
    void onInterstitialShowSuccess();

    // 插屏展示广告失败
    void onInterstitialShowFail(String errorMessage);

    // 插屏准备完成
    void onInterstitialLoadSuccess();

    // 插屏准备失败
    void onInterstitialLoadFail(String errorMessage);

    // 触发广告点击
    void onInterstitialAdClick();

    // 广告已关闭
    void onInterstitialClosed();
}
