/*
 * Callbacks for a splash ad: shown, clicked, dismissed, or none with an error code.
 */
package com.jalvaren.sdk.view.ads;

public interface OnMSplashADListener {

	/**
	 * 广告展示
	 */
	public void onADPresent();

	/**
	 * 广告点击
	 */
	public void onADClicked();

	/**
	 * 广告结束
	 */
	public void onADDismissed();

	/**
	 * 没有广告
	 */
	public void onNoAD(int error);
}
