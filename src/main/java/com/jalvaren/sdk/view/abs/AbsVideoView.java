/*
 * View base class that loads video ads through the shared VideoSdk instance. loadAd(int) builds a
 * VideoRequest from the stored token and site id, with this view as the callback argument. It
 * sends the request only when the request is a VideoRequest. The ad listener is stored here for
 * subclasses to call.
 */
package com.jalvaren.sdk.view.abs;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.VideoRequest;
import com.jalvaren.sdk.logic.VideoSdk;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.AbsAdView;
import com.jalvaren.sdk.view.OnAppcoachVideoAdListener;

public abstract class AbsVideoView extends AbsAdView {

	/**
	 * Default number of ads per request; subclasses can override getRequestNumber to change it.
	 */
	private static final int DEFAULT_NUMBER = 1;
	protected VideoSdk mVideoSdk;
	protected OnAppcoachVideoAdListener mVideoAdListener;

	/**
	 * Only this constructor fetches the VideoSdk instance; the shorter ones pass null attrs and
	 * defStyle -1 to it.
	 */
	public AbsVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mVideoSdk = VideoSdk.getInstance(context);
	}

	public AbsVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public AbsVideoView(Context context) {
		this(context, null);
	}

	/**
	 * Returns whatever VideoSdk.loadAd returns for the built request.
	 */
	public Request loadAd(int slotId) {
		return loadAd(VideoRequest.buildInstance(
				Utils.getAppcoachVideoToken(getContext()),
				Utils.getAppcoachVideoSiteId(getContext()), slotId,
				getRequestNumber(), this));
	}

	protected int getRequestNumber() {
		return DEFAULT_NUMBER;
	}

	@Override
	protected Request loadAd(Request request) {
		// A null request, or one that is not a VideoRequest, is ignored and null is returned.
		if (request != null && request instanceof VideoRequest) {
			return mVideoSdk.loadAd((VideoRequest) request);
		}
		return null;
	}

	public void setOnAppcoachVideoAdListener(
			OnAppcoachVideoAdListener videoAdListener) {
		this.mVideoAdListener = videoAdListener;
	}

	public OnAppcoachVideoAdListener getOnAppcoachVideoAdListener() {
		return mVideoAdListener;
	}
}
