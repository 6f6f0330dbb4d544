/*
 * Native ad object built through the nested Build class from a context, a slot id and an optional
 * AdListener.
 */
package com.jalvaren.sdk.view.ads;

import android.content.Context;

import com.jalvaren.sdk.AdListener;

public class AppcoachNativeAd {

	/**
	 * addAdListener returns the same builder, so calls can be chained before build.
	 */
	public static class Build {
		private final Context mContext;
		private final String mSlotId;
		private AdListener mAdListener;

		public Build(Context context, String slotId) {
			mContext = context;
			mSlotId = slotId;
		}

		public AppcoachNativeAd build() {
			return new AppcoachNativeAd(mContext, mSlotId, mAdListener);
		}

		/**
		 * A later call replaces the earlier listener; if it is never called, build passes a null
		 * listener.
		 */
		public Build addAdListener(AdListener listener) {
			this.mAdListener = listener;
			return this;
		}

	}

	private Context mContext;
	private String mSlotId;
	private AdListener mAdListener;
	
	/**
	 * Private, so instances come only from Build.build.
	 */
	private AppcoachNativeAd(Context context, String slotId, AdListener listener) {
		this.mContext = context;
		this.mSlotId = slotId;
		this.mAdListener = listener;
	}
	
	public void loadAd() {
		 
	}
}
