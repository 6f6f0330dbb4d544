/*
 * Shows a video ad inside a frame: a VideoPlayerLayout fills the view, a top-right row overlays a
 * countdown text and a skip label, and a bottom-right row holds an ad-detail label and a
 * full-screen toggle icon. Events from the player come in through an internal OnAppcoachAdListener
 * and are passed on to the one OnPasterVideoAdListener, with this view as the source. Duration
 * changes rewrite the countdown text. The full-screen flag is only state kept here: toggling it
 * swaps the icon and tells the listener, and this class resizes nothing itself.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.logic.CacheVideoManager;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.RequsetParamter;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.model.video.LineIconInfo;
import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.abs.AbsPubliserVideoView;

public class VideoPasterView extends AbsPubliserVideoView {

	private VideoAds mVideoAds;
	private VideoPlayerLayout mVideoPlayerView;
	private TextView mTimeTxt;
	private TextView mCancelPlayText;
	private TextView mAdDetailBtn;
	private ImageView mFullBtn;
	/**
	 * Toggled by the full button and cleared by setFullScrrenDisappear; it picks which of the two
	 * drawables below is shown.
	 */
	private boolean mFullScrren;
	private int mCacheOritation;
	private OnPasterVideoAdListener mListener;
	/**
	 * Shown while mFullScrren is true, so this holds the shrink icon; mFullButtonFullDrawable
	 * holds the expand icon shown while it is false.
	 */
	private Drawable mFullButtonNormalDrawable;
	private Drawable mFullButtonFullDrawable;

	/**
	 * Both icons are loaded before setupView because setupView calls setFullScrrenButtonImage,
	 * which reads them; in the other order the button would get a null drawable.
	 */
	public VideoPasterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFullButtonNormalDrawable = Utils.getDrawableFromJar(getContext(),
				"video_player_shrinkscreen.png");
		mFullButtonFullDrawable = Utils.getDrawableFromJar(getContext(),
				"video_player_fullscreen.png");
		setupView();
	}

	public VideoPasterView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public VideoPasterView(Context context) {
		this(context, null);
	}

	/**
	 * Only a VideoAds payload reaches the player. The first VideoAd and its first line icon are
	 * read with get(0) and no size check, so both lists must hold at least one entry.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbsAdModel> void registerData(T data) {
		if (data != null && data instanceof VideoAds) {
			VideoAd mVideoAd = ((VideoAds) data).getVideoAd().get(0);
			LineIconInfo mLineIconInfo = mVideoAd.getLineIcon().get(0);

            // 清空图标曝光监测地址
            mLineIconInfo.setIconVieweTracking("");

            mVideoPlayerView.registerData(data);
		}
	}

	/**
	 * Builds the child views once, from the constructor. The player autoplays, shows no end card
	 * and no time view of its own (mTimeTxt takes that role), and hides its progress bar while the
	 * video cache manager is active.
	 */
	private void setupView() {
		mVideoPlayerView = new VideoPlayerLayout(getContext());
		mVideoPlayerView.setAutoPlayVideo(true);
		mVideoPlayerView.setForbidEndCard(true);
		mVideoPlayerView.setTimeViewVisiable(false);
		mVideoPlayerView
				.setOnPlayDurationChangedListener(mChangedListener);
		mVideoPlayerView.setOnAppcoachAdListener(mVideoEventListener);
		mVideoPlayerView.setForbidProgressBar(CacheVideoManager.getInstance(getContext()).isActive());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mVideoPlayerView, lp);

		LinearLayout topLayout = new LinearLayout(getContext());
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTimeTxt = new TextView(getContext());
		mTimeTxt.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams fll = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topLayout.addView(mTimeTxt, fll);
		mCancelPlayText = new TextView(getContext());
		mCancelPlayText.setText("去广告");
		mCancelPlayText.setTextColor(Color.WHITE);
		mCancelPlayText.setOnClickListener(mClickListener);
		// fll is one shared object: mTimeTxt already holds it, and mCancelPlayText and
		// mAdDetailBtn get it too, so this 10dp left margin applies to every view that holds fll.
		fll.setMargins(Utils.dip2px(getContext(), 10f), 0, 0, 0);
		topLayout.addView(mCancelPlayText, fll);
		FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topParams.gravity = Gravity.TOP
				| Gravity.RIGHT;
		
		// 10dp is used for the top row's top margin and for the ad-detail padding; 15dp is the
		// right margin of the top row and of the full button.
		int topPadding = Utils.dip2px(getContext(), 10f);
		int endPadding = Utils.dip2px(getContext(), 15f);
		topParams.setMargins(0, topPadding, endPadding, 0);
		addView(topLayout, topParams);

		LinearLayout bottomLayout = new LinearLayout(getContext());
		bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		mAdDetailBtn = new TextView(getContext());
		mAdDetailBtn.setText("广告详情");
		mAdDetailBtn.setOnClickListener(mClickListener);
		mAdDetailBtn.setTextColor(Color.WHITE);
		mAdDetailBtn.setPadding(topPadding, topPadding, topPadding, topPadding);
		bottomLayout.addView(mAdDetailBtn, fll);

		// 5dp of side padding inside a 28dp square button leaves an 18dp-wide area for the icon.
		int p = Utils.dip2px(getContext(), 5f);
		mFullBtn = new ImageView(getContext());
		mFullBtn.setOnClickListener(mClickListener);
		mFullBtn.setPadding(p, 0, p, 0);
		// mFullScrren is still false here, so the button first shows the expand icon.
		setFullScrrenButtonImage();
		int buttonSize = Utils.dip2px(getContext(), 28f);

		LinearLayout.LayoutParams buttonlp = new LinearLayout.LayoutParams(
				buttonSize, buttonSize);
		buttonlp.setMargins(0, 0, endPadding, 0);

		bottomLayout.addView(mFullBtn, buttonlp);

		FrameLayout.LayoutParams bottomP = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomP.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		addView(bottomLayout, bottomP);
	}

	private void setFullScrrenButtonImage() {
		if (mFullScrren) {
			mFullBtn.setImageDrawable(mFullButtonNormalDrawable);
		} else {
			mFullBtn.setImageDrawable(mFullButtonFullDrawable);
		}
	}

	/**
	 * Stored twice, so both this class's callbacks and the inherited mAdListener path reach the
	 * same object.
	 */
	public void setOnPasterVideoAdListener(OnPasterVideoAdListener l) {
		mListener = l;
		mAdListener = l;
	}

	/**
	 * Does nothing on purpose; listeners given here are dropped, and setOnPasterVideoAdListener
	 * must be used.
	 */
	@Deprecated
	@Override
	public void setOnAppcoachAdListener(OnAppcoachAdListener listener) {
	}

	public OnPasterVideoAdListener getOnPasterVideoAdListener() {
		return mListener;
	}

	public TextView getSkipButton() {
		return mCancelPlayText;
	}

	public TextView getTimeTextView() {
		return mTimeTxt;
	}

	public ImageView getFullButton() {
		return mFullBtn;
	}

	public TextView getAdDetailTextView() {
		return mAdDetailBtn;
	}

	/**
	 * A null drawable leaves the old one in place. The button image is not refreshed here; the new
	 * icon shows on the next toggle or setFullScrrenDisappear. An unknown id makes getDrawable
	 * throw Resources.NotFoundException.
	 */
	public void setFullButtonImage(int normalResId, int fullResId) {
		Drawable normal = getResources().getDrawable(normalResId);
		Drawable full = getResources().getDrawable(fullResId);
		if (normal != null) {
			mFullButtonNormalDrawable = normal;
		}
		if (full != null) {
			mFullButtonFullDrawable = full;
		}
	}

	/**
	 * Shows the value the player reports as a bare number, e.g. 15 becomes "15".
	 */
	private VideoPlayerLayout.OnPlayDurationChangedListener mChangedListener = new VideoPlayerLayout.OnPlayDurationChangedListener() {

		@Override
		public void durationChangedListener(int mDuration) {
			mTimeTxt.setText(mDuration + "");
		}
	};

	/**
	 * One listener serves all three overlay controls and tells them apart by reference, not by id.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mFullBtn) {
				// The flag is flipped before the callback, so the listener gets the new state:
				// false becomes true, and true is passed.
				mFullScrren = !mFullScrren;
				setFullScrrenButtonImage();
				if (mListener != null) {
					mListener.onFullButtonClicked(VideoPasterView.this,
							mFullScrren);
				}

				LogPrinter.i("Appcoach",
						VideoPasterView.this.getClass().getSimpleName()
								+ " :SDK send onFullButtonClicked callback");
			} else if (v == mCancelPlayText) {
				if (mListener != null) {
					mListener.onSkipAdButtonClicked(VideoPasterView.this);
				}

				LogPrinter.i("Appcoach",
						VideoPasterView.this.getClass().getSimpleName()
								+ " :SDK send onSkipAdButtonClicked callback");
			} else if (v == mAdDetailBtn) {
				// The ad opens before, and whether or not, a listener is set.
				openAd();
				if (mListener != null) {
					mListener.onAdDetailButtonClicked(VideoPasterView.this);
				}

				LogPrinter.i("Appcoach",
						VideoPasterView.this.getClass().getSimpleName()
								+ " :SDK send onAdDetailButtonClicked callback");
			}
		}
	};

	/**
	 * Relays player events to mListener, replacing the player's adView argument with this view;
	 * onDisappear is not passed on.
	 */
	private OnAppcoachAdListener mVideoEventListener = new OnAppcoachAdListener() {

		@Override
		public void onAdLoaded(AbsAdView adView) {
			if (mListener != null) {
				mListener.onAdLoaded(VideoPasterView.this);
			}

			LogPrinter.i("Appcoach",
					VideoPasterView.this.getClass().getSimpleName()
							+ " :SDK send onAdLoaded callback");
		}

		@Override
		public void onAdFailure(AbsAdView adView, int errorCode) {
			if (mListener != null) {
				mListener.onAdFailure(VideoPasterView.this, errorCode);
			}

			LogPrinter.i("Appcoach",
					VideoPasterView.this.getClass().getSimpleName()
							+ " :SDK send onAdFailure callback");
		}

		@Override
		public void onAdCompleted(AbsAdView adView) {
			if (mListener != null) {
				mListener.onAdCompleted(VideoPasterView.this);
			}

			LogPrinter.i("Appcoach",
					VideoPasterView.this.getClass().getSimpleName()
							+ " :SDK send onAdCompleted callback");
		}

		@Override
		public void onAdClose(AbsAdView adView) {
			if (mListener != null) {
				mListener.onAdClose(VideoPasterView.this);
			}
			
			LogPrinter.i("Appcoach",
					VideoPasterView.this.getClass().getSimpleName() + " :SDK send onAdClose callback");
		}

		@Override
		public void onAdClick(AbsAdView adView) {
			if (mListener != null) {
				mListener.onAdClick(VideoPasterView.this);
			}
			
			LogPrinter.i("Appcoach",
					VideoPasterView.this.getClass().getSimpleName() + " :SDK send onAdClick callback");
		}

		@Override
		public void onAdAppeared(AbsAdView adView) {
			if (mListener != null) {
				mListener.onAdAppeared(VideoPasterView.this);
			}

			LogPrinter.i("Appcoach",
					VideoPasterView.this.getClass().getSimpleName()
							+ " :SDK send onAdAppeared callback");
		}

		@Override
		public void onDisappear(AbsAdView adView) {

		}

		@Override
		public void onAdError(AbsAdView adView) {
			if (mListener != null) {
				mListener.onAdError(VideoPasterView.this);
			}

			LogPrinter.i("Appcoach",
					VideoPasterView.this.getClass().getSimpleName() + " :SDK send onAdError callback");
		}
	};
	
	/**
	 * Opens the click-through URL of the ad the player reports as possibly playing, and does
	 * nothing when there is none. The touch-down and touch-up coordinates kept in the inherited
	 * clk fields are formatted by makeTarckingClk and added straight onto the end of the URL. For
	 * example, down (10,20) and up (12,22) are passed in as "down.x=10", "down.y=20", "up.x=12",
	 * "up.y=22".
	 */
	public void openAd() {
		VideoAd mayBePlayVideoAd  = mVideoPlayerView.getMayBePlayVideoAd();
		if(mayBePlayVideoAd == null) return;
		String clickCoord = RequsetParamter.makeTarckingClk("down.x=" + clkTouchDownX, "down.y=" + clkTouchDownY, "up.x=" + clkTouchUpX, "up.y=" + clkTouchUpY);
        String onclickUrl = mayBePlayVideoAd.getVideoClickThroughUrl() + clickCoord;
		Utils.open(getContext(), VideoPasterView.this, onclickUrl,
				mayBePlayVideoAd.getAdId());
		
	}

	/**
	 * The progress dismissal is posted so it runs on this view's UI thread whatever thread reports
	 * the failure; super.onFailure runs at once and may finish before the dismissal.
	 */
	@Override
	public void onFailure(Request request, int errorCode, String message) {
		post(new Runnable() {

			@Override
			public void run() {
				mVideoPlayerView.dismissProgress();

			}
		});
		super.onFailure(request, errorCode, message);
	}

	@Override
	public void setOnAppcoachVideoAdListener(OnAppcoachVideoAdListener listener) {
		// mVideoPlayerView is set only by setupView in the constructor, so it is null only if this
		// is called while the superclass constructor is still running.
		if (mVideoPlayerView != null) {
			mVideoPlayerView.setOnAppcoachVideoAdListener(listener);
		}
	}

	public boolean getFullScrren() {
		return mFullScrren;
	}

	/**
	 * Resets to the non-full state and icon without telling the listener.
	 */
	public void setFullScrrenDisappear() {
		mFullScrren = false;
		setFullScrrenButtonImage();
	}
}
