package com.jalvaren.sdk.view;

import com.jalvaren.sdk.OnAppcoachAdListener;

/**
 * It can listen to the separate <b>skip_button</b> 、<b>show_detail_button</b> 、<b>fullscreen_button</b> click event.
 */
public interface OnPasterVideoAdListener extends OnAppcoachAdListener{
	/**
	 * Each callback receives the ad view whose button was clicked.
	 */
	public void onSkipAdButtonClicked(AbsAdView view);
	public void onAdDetailButtonClicked(AbsAdView view);
	public void onFullButtonClicked(AbsAdView view,boolean full);
}
