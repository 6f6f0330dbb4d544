/*
 * Video view base that serves a load from the video cache when it can. If CacheVideoManager is
 * active and holds a ready, non-empty cached ad for the request's slot, the view reports
 * onAdLoaded, registers the cached data and returns the request. In every other case it defers to
 * the parent's loadAd.
 */
package com.jalvaren.sdk.view.abs;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvaren.sdk.logic.CacheVideoManager;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.LogPrinter;

public abstract class AbsPubliserVideoView extends AbsVideoView {

	public AbsPubliserVideoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbsPubliserVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsPubliserVideoView(Context context) {
		super(context);
	}

	@Override
	protected Request loadAd(Request request) {
		CacheVideoManager videoManager = CacheVideoManager.getInstance(getContext());
		if (videoManager.isActive() && request != null
				&& videoManager.hasVideoCacheReady(request.slotId)) {
			VideoAds cacheData = CacheVideoManager.getInstance(getContext())
					.getCacheVideoAd(request.slotId);
			// A ready flag alone is not enough; a null or empty cached list falls through to the
			// normal load.
			if (cacheData != null && cacheData.getVideoAd() != null
					&& cacheData.getVideoAd().size() > 0) {
				if (mAdListener != null) {
					mAdListener.onAdLoaded(this);
				}
				LogPrinter.i("Appcoach", getClass().getSimpleName()
						+ " :SDK send onAdLoaded callback");
				registerData(cacheData);
				// Returns the same request without calling the parent's loadAd.
				return request;
			}
		}
		return super.loadAd(request);
	}

}
