/*
 * Callback set for an interstitial ad's load, show, failure, close, click and download events.
 */
package yw.mz.game.b.views.KP;

public interface OnListenerKP {
	abstract void onInterstitialLoadSuccess();
	abstract void onInterstitialShowSuccess();//广告完全显示
	abstract void onInterstitialShowFail(String s);
	abstract void onInterstitialClosed();
	abstract void onInterstitialAdClick();
	abstract void onInterstitialAdDownload();
	abstract void onInterstitialLoadFail(String s, int i);
}
