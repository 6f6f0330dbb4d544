/*
 * Callbacks that tell the host app about an interstitial ad's load, show, close, click and
 * download events.
 */
package yw.mz.game.b.xx.view;

public interface OnListener {
  public void onInterstitialLoadSuccess();
  public void onInterstitialLoadFail(String message,int code);
  public void onInterstitialShowSuccess();
  public void onInterstitialShowFail(String message);
  public void onInterstitialClosed();
  public void onInterstitialAdClick();
  public void onInterstitialAdDownload();
}
