/*
 * Shows image ads as a paged banner: an AutoFlingView holds one full-size ImageView per ad, with
 * an IndicatorPointsView overlaid at the bottom. registerData builds the pages, each tagged with
 * its ImageAd; images are requested from ImageCache during layout and when a page comes into view,
 * and LoadingImageListener applies a bitmap only if the page's ad still has that URL. A handler
 * message advances one page every mAutoScrollTime, rescheduling itself, and is stopped while the
 * user drags, while the view is not visible and after detach. An ad's impression is reported once,
 * when its page is shown with an image.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.RequsetParamter;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.model.image.ImageAds;
import com.jalvaren.sdk.utils.ImageCache;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.abs.AbsImageAdView;

import java.util.ArrayList;

public class ImageAdBannerView extends AbsImageAdView {
	/**
	 * Upper bound on ads per request, returned from getRequestMaxNumber.
	 */
	private static final int MAX_BANNER_NUMBER = 5;

	private static final int WHAT_FLING = 1;

	/**
	 * Default time between automatic page turns, 15 seconds; setAutoScrollTime replaces it.
	 */
	private static final int FLING_DURATION = 15 * 1000;

	public ImageAdBannerView(Context context) {
		this(context, null);
	}

	public ImageAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindContentView();
	}

	private long mAutoScrollTime = FLING_DURATION;

	private Drawable mDefualtDrawable;

	/**
	 * Each WHAT_FLING message turns one page and queues the next, forming a loop that runs until
	 * removeAutoFlingMessage clears it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_FLING:
				mBannerView.snapToScreen(mBannerView.getCurrentScreen() + 1);
				sendAutoFlingMessage();
				break;

			default:
				break;
			}
		}
	};

	private AutoFlingView mBannerView;

	private IndicatorPointsView mIndicatorPointsView;

	private ImageAds mImageAds;

	/**
	 * Page sizes are known only after layout, so pages still without a drawable request their
	 * image here at the banner's width and height; this repeats on later layouts until the image
	 * is set.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int count = mBannerView.getChildCount();
		for (int index = 0; index < count; index++) {
			ImageView imageView = (ImageView) mBannerView.getChildAt(index);
			if (imageView != null && imageView.getDrawable() == null) {
				Object tag = imageView.getTag();
				if (tag != null && tag instanceof ImageAd) {
					ImageAd imageAd = (ImageAd) tag;
					ImageCache.getInstance(getContext()).getImage(
							imageAd.imageUrl, getWidth(), getHeight(),
							new LoadingImageListener(index));
				}
			}
		}
	}

	private void bindContentView() {
		mBannerView = new AutoFlingView(getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mBannerView.setOnScreenChangedListener(mPageChangeListener);
		mBannerView.setBackgroundColor(Color.TRANSPARENT);
		addView(mBannerView, layoutParams);

		mIndicatorPointsView = new IndicatorPointsView(getContext());
		FrameLayout.LayoutParams pointsParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pointsParam.gravity = Gravity.BOTTOM;
		addView(mIndicatorPointsView, pointsParam);
	}

	/**
	 * set this banner default drawable
	 * 
	 * @param drawable
	 *            drawable resource from Drawble.
	 */
	@Override
	public void setDefaultDrawable(Drawable drawable) {
		mDefualtDrawable = drawable;
		// The new default is given only to pages with no drawable, so banners that have already
		// loaded keep their bitmaps. It is their background, so a page without a drawable is still
		// one whose image has to be loaded.
		if (mBannerView != null && mBannerView.getChildCount() > 0) {
			int childCount = mBannerView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ImageView child = (ImageView) mBannerView.getChildAt(i);
				if (child.getDrawable() == null) {
					child.setBackgroundDrawable(mDefualtDrawable);
				}
			}
		}
	}

	/**
	 * A user drag pauses automatic turning, and its end restarts the full delay.
	 */
	private OnPageChangedListener mPageChangeListener = new OnPageChangedListener() {

		@Override
		public void onPageGestureStart() {
			removeAutoFlingMessage();
		}

		@Override
		public void onPageGestureMoving(int distanceX) {
			// doNothing
		}

		@Override
		public void onPageGestureEnd() {
			sendAutoFlingMessage();
		}

		// On each page change the indicator follows; a page that already has its image reports its
		// ad's impression once if the banner is visible and a tracking URL exists, and a page
		// without one requests its image.
		@Override
		public void onPageChanged(int screenNumber) {
			mIndicatorPointsView.setSelectIndicator(screenNumber);
			View currentView = mBannerView.getChildAt(screenNumber);
			if (currentView != null && currentView instanceof ImageView) {
				ImageView imageView = (ImageView) currentView;
				if (mImageAds != null && mImageAds.getImageAdList() != null
						&& screenNumber >= 0
						&& screenNumber < mImageAds.getImageAdList().size()) {
					ImageAd ad = mImageAds.getImageAdList().get(screenNumber);
					if (imageView.getDrawable() != null) {
						if (!ad.reported && getVisibility() == View.VISIBLE
								&& !TextUtils.isEmpty(ad.trackingUrl)) {
							// Reporting Tracking Event
							mImageSdk.reportImpressionEvent(ad.trackingUrl);
							ad.reported = true;
							LogPrinter.i("Appcoach1",
									"Report Image tracking Event, Tracking Url:"
											+ ad.trackingUrl);
						}
					}
					// get current image
					else {
						ImageCache.getInstance(getContext()).getImage(
								ad.imageUrl, getWidth(), getHeight(),
								new LoadingImageListener(screenNumber));
					}
				}
			}
		}
	};

	/**
	 * Rotation is scheduled only with more than one page, and any pending message is removed first
	 * so at most one is queued.
	 */
	private void sendAutoFlingMessage() {
		if (mBannerView.getChildCount() > 1) {
			mHandler.removeMessages(WHAT_FLING);
			mHandler.sendEmptyMessageDelayed(WHAT_FLING, mAutoScrollTime);
		}
	}

	private void removeAutoFlingMessage() {
		mHandler.removeMessages(WHAT_FLING);
	}

	/**
	 * Keeps a page index instead of a view, so on completion it looks up whichever page sits at
	 * that index now and checks its ad's URL against the loaded key before setting the bitmap.
	 */
	private class LoadingImageListener implements
			ImageCache.ILoadImageFinishListener {

		private int index;

		public LoadingImageListener(int index) {
			this.index = index;
		}

		@Override
		public void onLoadImageFinish(String key, Bitmap bitmap) {
			ImageView imageView = (ImageView) mBannerView.getChildAt(index);
			if (imageView != null) {
				Object tag = imageView.getTag();
				if (tag != null && tag instanceof ImageAd) {
					ImageAd imageAd = (ImageAd) tag;
					if (!TextUtils.isEmpty(imageAd.imageUrl)
							&& imageAd.imageUrl.equals(key)) {
						imageView.setImageBitmap(bitmap);
						// Report the first Banner's tracking event, once.
						if (!imageAd.reported && getVisibility() == View.VISIBLE
								&& !TextUtils.isEmpty(imageAd.trackingUrl)
								&& mImageAds != null
								&& mImageAds.getImageAdList() != null
								&& mImageAds.getImageAdList().indexOf(imageAd) == 0) {
							// Reporting Tracking Event
							mImageSdk.reportImpressionEvent(imageAd.trackingUrl);
							imageAd.reported = true;
							LogPrinter
									.i("Appcoach",
											"Report Image tracking Event, Tracking Url:"
													+ imageAd.trackingUrl);
						}
					}
				}
			}
		}

		@Override
		public void onLoadImageFail(String key) {
		}

	}

	/**
	 * An empty or null list returns early and leaves the current pages; otherwise all pages are
	 * replaced and the indicator count set to the new size.
	 */
	private synchronized void createBannerItemViews(ArrayList<ImageAd> ads) {
		if (ads == null || ads.size() == 0) {
			return;
		}
		// With a single ad the indicator points are hidden.
		if (ads.size() <= 1) {
			mIndicatorPointsView.setVisibility(View.INVISIBLE);
		}
		mBannerView.removeAllViews();
		for (ImageAd imageAd : ads) {
			addBannerItem(imageAd);
		}
		mIndicatorPointsView.setIndicatorNumber(ads.size());
	}

	private void addBannerItem(ImageAd imageAd) {
		ImageView child = createImageView(imageAd);
		mBannerView.addView(child, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LogPrinter.i("Appcoach", "getWidth() = " + getWidth() + "----"
				+ "getHeight() = " + getHeight());
	}

	private ImageView createImageView(ImageAd imageAd) {
		ImageView child = new ImageView(getContext());

		// FIT_XY stretches the image to the full page without keeping its aspect ratio.
		child.setScaleType(ScaleType.FIT_XY);
		child.setTag(imageAd);
		child.setOnClickListener(mClickListener);

		// The placeholder, the caller's or the bundled one, is the background that the loaded
		// image covers.
		int resId = Utils.getIdentifierId(getContext(), "drawable",
				"jalvaren_banner_default_icon");
		if (mDefualtDrawable != null) {
			child.setBackgroundDrawable(mDefualtDrawable);
		} else {
			child.setBackgroundResource(resId);
		}
		return child;
	}

	/**
	 * A click opens the ad's click URL with the touch-down and touch-up coordinates appended as
	 * tracking parameters; adClicked is called even when the ad has no click URL.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null && v.getTag() instanceof ImageAd) {
				ImageAd imageAd = (ImageAd) v.getTag();
				if (!TextUtils.isEmpty(imageAd.clickUrl)) {
					String requestExt = RequsetParamter.makeTarckingClk(
							"down.x=" + clkTouchDownX, "down.y="
									+ clkTouchDownY, "up.x=" + clkTouchUpX,
							"up.y=" + clkTouchUpY);
					Utils.open(getContext(), ImageAdBannerView.this,
							imageAd.clickUrl + requestExt);
				}
			}
			adClicked();
		}
	};

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		LogPrinter.i("Appcoach", "image ad --report tracking" + "-visibility = " + visibility);
		// Becoming visible restarts rotation, and any other visibility stops it.
		if (visibility == View.VISIBLE) {
			sendAutoFlingMessage();
		} else {
			removeAutoFlingMessage();
		}
	}

	@Override
	public <T extends AbsAdModel> void  registerData(T adModel) {
		// Models that are not ImageAds build no pages, but onAdAppeared is still sent.
		if (adModel != null && adModel instanceof ImageAds) {
			mImageAds = (ImageAds) adModel;
			createBannerItemViews(mImageAds.getImageAdList());
		}
		if (mAdListener != null) {
			LogPrinter.i("Appcoach", getClass().getSimpleName() + " :SDK send onAdAppeared callback");
			mAdListener.onAdAppeared(this);
		}
		// Rotation starts only if visible and no turn is already queued, so repeated registration
		// doesn't reset a pending timer.
		if (getVisibility() == View.VISIBLE && !mHandler.hasMessages(WHAT_FLING)) {
			sendAutoFlingMessage();
		}
	}

	@Override
	public Bundle getCurrentAdInfo() {
		// Returns the image URL of the page on screen under the key "url", or the base class
		// result if that page has no ad tag.
		int screenNumber = mBannerView.getCurrentScreen();
		View child = mBannerView.getChildAt(screenNumber);
		if (child != null && child.getTag() != null
				&& child.getTag() instanceof ImageAd) {
			ImageAd imageAd = (ImageAd) child.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("url", imageAd.imageUrl);
			return bundle;
		}
		return super.getCurrentAdInfo();
	}


	/**
	 * called when this view is detached from its window
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending turns are removed so the handler stops changing pages of a detached view.
		removeAutoFlingMessage();
		recycleUseImage();
		if (mAdListener != null) {
			mAdListener.onAdClose(this);
			LogPrinter.i("Appcoach", getClass().getSimpleName() + " :SDK send onAdClose callback");
		}
	}

	private void recycleUseImage() {
	}

	/**
	 * called when this view is attached to a window
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * The new delay applies from the next scheduling; a turn already queued keeps its old delay.
	 */
	public void setAutoScrollTime(long mAutoScrollTime) {
		this.mAutoScrollTime = mAutoScrollTime;
	}

	public long getAutoScrollTime() {
		return this.mAutoScrollTime;
	}

	public Request loadAd(int number) {
		return executLoadAd(number, 1, 0);
	}

	@Override
	protected int getRequestMaxNumber() {
		return MAX_BANNER_NUMBER;
	}
}
