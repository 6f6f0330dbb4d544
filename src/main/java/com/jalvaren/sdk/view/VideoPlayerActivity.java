/*
 * A landscape, full-screen activity with no title bar that hosts a VideoPlayerProxy. It fills the
 * proxy with ad data from the launching intent or from the video cache, and passes the proxy's ad
 * events on to one static listener set through registerOnAppcoachAdListener. When the intent
 * already carries a VideoAds object, loading waits for the first global layout pass; otherwise it
 * starts during onCreate. Rewarded ads block Back until they complete or fail. A load failure
 * shows a short toast and then closes the activity through a Handler.
 */
package com.jalvaren.sdk.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.logic.CacheVideoManager;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.abs.BaseActivity;

import java.io.Serializable;

public class VideoPlayerActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {

	private Toast mToast = null;
	private static final String TAG = "Appcoach";
	/**
	 * Static, so a listener registered before launch reaches the activity created later; only
	 * registerOnAppcoachAdListener assigns it.
	 */
	private static OnAppcoachAdListener mCustomerAdListener = null;
	private VideoPlayerProxy mVideoPlayerProxy;
	private boolean mIsRewarded;
	private boolean mDelyerRigisterData;
	
	/**
	 * Two steps: what 0 shows the toast and queues what 1 for 2000 ms later; what 1 cancels the
	 * toast and finishes. Any other value is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mToast = Toast.makeText(getApplicationContext(), getToastText(), Toast.LENGTH_SHORT);
				mToast.show();
				
				// 提示显示 2 秒后关闭页面
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessageDelayed(message, 2000);
				break;
			case 1:
				if(mToast != null) {
					mToast.cancel();
				}
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so these calls come first,
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
        
		// With the extras missing, the start card shows and the ad is treated as rewarded.
		boolean strat_card_visibility = getIntent().getBooleanExtra("strat_card_visibility", true);
		mIsRewarded = getIntent().getBooleanExtra("rewarded", true);
		mVideoPlayerProxy = new VideoPlayerProxy(this, strat_card_visibility, mIsRewarded);
        mVideoPlayerProxy.setOnAppcoachAdListener(mAdListener);
        mVideoPlayerProxy.setOnBackButtonClickedListener(mBackButtonClickedListener);
		View contentLayout = mVideoPlayerProxy.getContentLayout();
		// The layout listener is added before setContentView, so the first layout pass already
		// calls onGlobalLayout.
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
		setContentView(contentLayout);
		load();
	}
	
	/**
	 * Runs the same VideoAds check as loadAd. With ad data present, only a flag is set and
	 * onGlobalLayout loads later; without it, loading starts at once.
	 */
	private void load() {
		if(getIntent() != null) {
			Serializable adSerializable = getIntent().getSerializableExtra("video_ads");
			if(adSerializable != null && adSerializable instanceof VideoAds) {
				// 等待首次布局完成后再加载
				mDelyerRigisterData = true;
			} else {
				loadAd();
			}
		}
	}

	/**
	 * Picks the ad source: a VideoAds object in the intent comes first. Otherwise, if the cache is
	 * active, the cached ad for slotId is used and the static listener gets onAdLoaded(null) at
	 * once, before anything plays. If neither applies, null is passed to the proxy. Defaults when
	 * an extra is missing: auto_jump false, show_type 10, index 0, endcard_direction 1,
	 * is_show_downloadline true, install text null.
	 */
	private void loadAd() {
		if(getIntent() != null) {
			int mSlotId = getIntent().getIntExtra("slotId", 0);
			
			VideoAds mVideoAds = null;
			Serializable adSerializable = getIntent().getSerializableExtra("video_ads");
			if(adSerializable != null && adSerializable instanceof VideoAds) {
				mVideoAds = (VideoAds) adSerializable;
			} else if(CacheVideoManager.getInstance(this).isActive()) {
				mVideoAds = CacheVideoManager.getInstance(this).getCacheVideoAd(mSlotId);
				if(mCustomerAdListener != null){
					mCustomerAdListener.onAdLoaded(null);
				}
				LogPrinter.i(TAG, getClass().getSimpleName() + " :SDK send onAdLoad callback");
			}
			
			boolean isanimation = getIntent().getBooleanExtra("auto_jump", false);
			int showDuration = getIntent().getIntExtra("show_type", 10);
			int mIndex = getIntent().getIntExtra("index", 0);
			int endCardDirection = getIntent().getIntExtra("endcard_direction",
					1);
			String installText = getIntent()
					.getStringExtra("endcard_install_text");
			boolean isShowdown = getIntent().getBooleanExtra("is_show_downloadline", true);
			mVideoPlayerProxy.loadAd(isanimation, endCardDirection, mIndex,
					mVideoAds, mSlotId, showDuration, installText, true, isShowdown);
			// For rewarded ads, Back is blocked and the back image is hidden until onAdCompleted
			// or onAdError turns them back on.
			isNotBack = mIsRewarded;
			mVideoPlayerProxy.hideBackImg(mIsRewarded);
		}
	}
	
	/**
	 * While true, onBackPressed ignores the key.
	 */
	private boolean isNotBack = false;

	/**
	 * Prefers the host app's string resource appcoach_data_fail_tip when it exists (a nonzero id);
	 * otherwise it picks built-in text by the device language.
	 */
	protected String getToastText() {
		String text;
		int toastResourceId = Utils.getIdentifierId(this, "string",
				"appcoach_data_fail_tip");
		if (toastResourceId != 0) {
			text = getResources().getString(toastResourceId);
		} else {
			if (Utils.isChinessLanguageEvn()) {
				text = "重新加载";
			} else {
				text = "please try again!";
			}
		}
		return text;
	}
	
	public static void registerOnAppcoachAdListener(OnAppcoachAdListener listener) {
		mCustomerAdListener = listener;
	}
	
	/**
	 * Each callback passes the event on to the static listener when one is set; some also change
	 * this activity's state.
	 */
	private OnAppcoachAdListener mAdListener = new OnAppcoachAdListener() {
		
		@Override
		public void onAdLoaded(AbsAdView mAbsAdView) {
			LogPrinter.i("seantest", "onAdLoaded: ");
			if(mCustomerAdListener != null){
				mCustomerAdListener.onAdLoaded(mAbsAdView);
			}
			LogPrinter.i(TAG, VideoPlayerActivity.this.getClass().getSimpleName() + " :SDK send onAdLoad callback");
		}
		
		// Queues what 0, so the toast appears and the activity closes about two seconds later; the
		// static listener is told at once.
		@Override
		public void onAdFailure(AbsAdView mAbsAdView, int errorCode) {
			LogPrinter.i("seantest", "onAdFailure: ");
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
			if(mCustomerAdListener != null){
				mCustomerAdListener.onAdFailure(mAbsAdView, errorCode);
			}
			LogPrinter.i(TAG, VideoPlayerActivity.this.getClass().getSimpleName() + " :SDK send onAdFail callback");
		}
		
		// An error ends the ad like completion does: the back image comes back and Back works
		// again.
		@Override
		public void onAdError(AbsAdView adView) {
			LogPrinter.i("seantest", "onAdError: ");
			if(mVideoPlayerProxy != null) {
				mVideoPlayerProxy.showBackImg();
			}
			isNotBack = false;
			if(mCustomerAdListener != null){
				mCustomerAdListener.onAdError(adView);
			}
			LogPrinter.i(TAG,
					VideoPlayerActivity.this.getClass().getSimpleName() + " :SDK send onAdError callback");
		}
		
		@Override
		public void onAdCompleted(AbsAdView mAbsAdView) {
			LogPrinter.i("seantest", "onAdCompleted: ");
			if(mVideoPlayerProxy != null) {
				mVideoPlayerProxy.showBackImg();
			}
			isNotBack = false;
			if(mCustomerAdListener != null){
				mCustomerAdListener.onAdCompleted(mAbsAdView);
			}
			if(mIsRewarded) {
			}
			LogPrinter.i(TAG, VideoPlayerActivity.this.getClass().getSimpleName() + " :SDK send onAdCompleted callback");
		}

		@Override
		public void onAdClose(AbsAdView mAbsAdView) {
			LogPrinter.i("seantest", "onAdClose: ");
			if(mCustomerAdListener != null){
				mCustomerAdListener.onAdClose(mAbsAdView);
			}
			LogPrinter.i(TAG, VideoPlayerActivity.this.getClass().getSimpleName() + " :SDK send onAdClose callback");
		}

		@Override
		public void onAdClick(AbsAdView adView) {
			LogPrinter.i("seantest", "onAdClick: ");
			if(mCustomerAdListener != null){
				mCustomerAdListener.onAdClick(adView);
			}
		}
		
		@Override
		public void onAdAppeared(AbsAdView adView) {
			LogPrinter.i("seantest", "onAdAppeared: ");
			if(mCustomerAdListener != null){
				mCustomerAdListener.onAdAppeared(adView);
			}
			LogPrinter.i(TAG, VideoPlayerActivity.this.getClass().getSimpleName() + " :SDK send onAdAppeared callback");
		}

		// Closing the ad closes the activity; the isFinishing check avoids a second finish, e.g.
		// after Back was already handled.
		@Override
		public void onDisappear(AbsAdView adView) {
			LogPrinter.i("seantest", "onDisappear: ");
			if(mCustomerAdListener != null){
				mCustomerAdListener.onDisappear(adView);
			}
			
			if(!isFinishing()) {				
				finish();
			}
			LogPrinter.i(TAG, VideoPlayerActivity.this.getClass().getSimpleName() + " :SDK send onDisappear callback");
		}
	};
	
	private VideoPlayerProxy.OnBackButtonClickedListener mBackButtonClickedListener = new VideoPlayerProxy.OnBackButtonClickedListener() {
		
		@Override
		public void onBackButtonClicked() {
			finish();
		}
	};

	/**
	 * Called on every layout pass, but the flag is cleared after the first load, so loadAd runs
	 * only once from here.
	 */
	@Override
	public void onGlobalLayout() {
		if(mDelyerRigisterData) {
			loadAd();
			mDelyerRigisterData = false;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mCustomerAdListener != null) {
		}
	}

	@Override
	public void onBackPressed() {
		if(!isNotBack) {
			super.onBackPressed();
		}
	}
	
}
