package com.jalvaren.sdk.view;

/**
 * Callback the video play process, include current and duration
 * 
 */
public interface OnAppcoachVideoAdListener {
	/**
	 * Passes position and total length together, so progress is currentPosition / duration.
	 */
	public void onVideoPlayCallback(long currentPosition, long duration);
}
