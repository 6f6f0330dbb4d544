package yw.mz.game.b.views.banners;

public interface OnListenerBANNER {
    /**
     * 插屏广告加载成功
     */
    void onInterstitialLoadSuccess();

    /**
     * 插屏广告加载失败
     *
     * @param msg 详细描述
     */
    void onInterstitialLoadFail(String msg);

    /**
     * 插屏广告展示成功
     */
    void onInterstitialShowSuccess();

    /**
     * 插屏广告展示失败
     *
     * @param msg 详细描述
     */
    void onInterstitialShowFail(String msg);

    /**
     * 插屏广告被点击
     */
    void onInterstitialAdClick();

    void onInterstitialClosed();
}
