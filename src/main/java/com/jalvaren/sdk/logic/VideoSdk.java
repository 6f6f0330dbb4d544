/*
 * Single shared video engine, created on first use.
 */
package com.jalvaren.sdk.logic;

import android.content.Context;

public class VideoSdk extends VideoAdEngine {
	
	private static VideoSdk mInstance;

	private VideoSdk(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Only the first caller's Context is kept. Later Contexts are ignored.
	 */
	public static synchronized VideoSdk getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VideoSdk(context);
		}
		return mInstance;
	}

}
