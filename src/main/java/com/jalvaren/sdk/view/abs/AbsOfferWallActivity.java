/*
 * Base offer wall activity that builds its whole layout in code. The title bar holds a back button
 * and a centred title. Below it, a weighted FrameLayout stacks the subclass's content view, a
 * centred loading spinner and a hidden retry text. onCreate reads the title text and colour from
 * the intent, builds and sets the layout, calls the init hook and registers a connectivity
 * receiver that calls reloadAdData when a network becomes available. Subclasses supply
 * buildContentView and getTitleText and may override init, reloadAdData and
 * dispatchOpenAdvistingInfo. onDestroy unregisters the receiver and reports onAdClose, and each
 * resume forces portrait.
 */
package com.jalvaren.sdk.view.abs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;

public abstract class AbsOfferWallActivity extends BaseActivity {

	/**
	 * These views are filled by buildContentLayout during onCreate and are null before that.
	 */
	RelativeLayout mTitleLayout;
	LinearLayout mEmptyLayout;
	LinearLayout mLoadingLayout;
	View mContentView;
	protected OnAppcoachAdListener mAdListener;
	protected abstract View buildContentView();

	String mTitleTxt;
	protected abstract String getTitleText();
	int mTitlebarBackground;

	private NetworkingStateReceiver mNetworkingStateRecicer;

	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, because Android rejects window features requested
		// after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mTitleTxt = getIntent().getStringExtra("title_txt");
		mTitlebarBackground = getIntent().getIntExtra("background_color", -1);
		// The intent extras are read first because buildTitleLayout, called from here, uses
		// mTitleTxt and mTitlebarBackground.
		View contentLayout = buildContentLayout();
		setContentView(contentLayout);
		// init runs after setContentView, so overrides can rely on mContentView and mEmptyLayout
		// already existing.
		init();
		registerNetworkingStateReceiver();
	}
	
	protected void onResume() {
		//Force screen orientation to be portrait
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){   
			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		}  
		super.onResume();
	}
	
	protected void init() {
		
	}

	private View buildContentLayout() {
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundDrawable(new ColorDrawable(Color.rgb(0xea,
				0xea, 0xea)));

		// The title bar is 52 dp tall, converted to pixels for the layout params.
		int titleHeight = Utils.dip2px(this, 52);

		LinearLayout.LayoutParams ll_titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, titleHeight);
		ll_titleParams.gravity = Gravity.TOP;
		mTitleLayout = buildTitleLayout();
		contentLayout.addView(mTitleLayout, ll_titleParams);

		FrameLayout listviewParent = new FrameLayout(this);
		// A height of 0 with weight 1 lets this frame take all the height left below the title
		// bar.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		param.weight = 1f;

		mContentView = buildContentView();
		FrameLayout.LayoutParams fl_listviewParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// FrameLayout draws children in the order they are added, so the loading and empty layouts
		// sit on top of the content view.
		listviewParent.addView(mContentView, fl_listviewParams);

		mLoadingLayout = buildLoadingLayout();
		FrameLayout.LayoutParams fl_loadingParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_loadingParams.gravity = Gravity.CENTER;
		listviewParent.addView(mLoadingLayout, fl_loadingParams);

		mEmptyLayout = buildEmptyLayout();
		// The empty layout reuses the same centred, wrap-content params object as the loading
		// layout.
		listviewParent.addView(mEmptyLayout, fl_loadingParams);

		contentLayout.addView(listviewParent, param);

		return contentLayout;
	}

	LinearLayout buildLoadingLayout() {
		int pading = Utils.dip2px(this, 8);
		LinearLayout loadingLayout = new LinearLayout(this);
		loadingLayout.setPadding(pading, pading, pading, pading);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progress = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER_VERTICAL;
		progressParams.setMargins(0, 0, pading, 0);
		loadingLayout.addView(progress, progressParams);
		return loadingLayout;

	}

	LinearLayout buildEmptyLayout() {
		int pading = Utils.dip2px(this, 8);
		LinearLayout emptyLayout = new LinearLayout(this);
		emptyLayout.setPadding(pading, pading, pading, pading);
		emptyLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv = new TextView(this);
		tv.setTextColor(Color.rgb(0x89, 0x89, 0x89));
		tv.setTextSize(16);
		// Looks up a string resource by name. An id of 0 means it was not found, so built-in text
		// chosen by the device language is used instead.
		int id = Utils.getIdentifierId(this, "string",
				"appcoach_offerwall_empty_txt");
		if (id != 0) {
			tv.setText(getResources().getString(id));
		} else {
			if (Utils.isChinessLanguageEvn()) {
				tv.setText("重新加载！");
			} else {
				tv.setText("please try again!");
			}
		}

		emptyLayout.addView(tv, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Starts hidden; setEmptyLayoutVisibility shows it on a failed or empty load.
		emptyLayout.setVisibility(View.GONE);
		return emptyLayout;
	}

	RelativeLayout buildTitleLayout() {
		RelativeLayout titleLayout = new RelativeLayout(this);
		// -1 marks the extra as absent and selects the dark default. Opaque white is also -1 as an
		// int, so passing it gives the default too.
		titleLayout.setBackgroundColor(mTitlebarBackground != -1 ? mTitlebarBackground : Color.rgb(24,29,30));

		ImageView backImg = new ImageView(this);
		int imgSize = Utils.dip2px(this, 38);
		int imgPading = Utils.dip2px(this, 8);
		RelativeLayout.LayoutParams backImgParams = new RelativeLayout.LayoutParams(
				imgSize, imgSize);
		backImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImgParams.addRule(RelativeLayout.CENTER_VERTICAL);

		backImg.setPadding(imgPading, imgPading, imgPading, imgPading);
		backImg.setImageDrawable(Utils.buildSelectorDrawable(this, "wall_back_normal.png", "wall_back_press.png"));
		int imgMarginLeft = Utils.dip2px(this, 5);
		backImgParams.setMargins(imgMarginLeft, 0, imgMarginLeft, 0);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLayout.addView(backImg, backImgParams);

		TextView titleTxt = new TextView(this);
		titleTxt.setMaxEms(25);
		// The "text_size" extra is in sp, because the one-argument setTextSize uses sp; it
		// defaults to 19.
		titleTxt.setTextSize(getIntent().getIntExtra("text_size", 19));
		titleTxt.setTextColor(0xffffffff);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A non-empty title from the intent wins; otherwise the subclass's getTitleText is shown.
		titleTxt.setText(TextUtils.isEmpty(mTitleTxt) ? getTitleText()
				: mTitleTxt);
		titleTxt.setLayoutParams(param);
		titleLayout.addView(titleTxt);

		return titleLayout;
	}

	protected void setLoadingLayoutVisibility(int visibility) {
		// The null check lets subclasses call this before the layout is built.
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(visibility);
		}
	}

	protected void setEmptyLayoutVisibility(int visibility) {
		if (mEmptyLayout != null) {
			mEmptyLayout.setVisibility(visibility);
		}
	}

	/**
	 * No-op hook; AbsImageOfferWallActivity calls it after opening an ad's click URL.
	 */
	protected void dispatchOpenAdvistingInfo(AbsAdModel data) {
	}

	/**
	 * Sizes the view to its text's measured width and height plus 8 dp. It only edits the existing
	 * params object, so it does nothing when the view has none.
	 */
	protected void changeButtonSize(TextView view) {
		int padding = Utils.dip2px(this, 8);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = Utils.getTextWidth(view.getPaint(), view.getText()
					.toString()) + padding;
			params.height = Utils.getTextHeight(view.getPaint(), view.getText()
					.toString()) + padding;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Because unregister nulls the field, a second
		// call is harmless.
		unregisterNetworkingStateReceiver();
		if (mAdListener != null) {
			mAdListener.onAdClose(null);
		}
		LogPrinter.i("Appcoach", getClass().getSimpleName()
				+ " :SDK send onAdClose callback");
	}

	private void registerNetworkingStateReceiver() {
		// The null guard stops a second registration of the same receiver.
		if (mNetworkingStateRecicer == null) {
			mNetworkingStateRecicer = new NetworkingStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mNetworkingStateRecicer, intentFilter);
		}
	}

	private void unregisterNetworkingStateReceiver() {
		if (mNetworkingStateRecicer != null) {
			unregisterReceiver(mNetworkingStateRecicer);
			mNetworkingStateRecicer = null;
		}
	}

	/**
	 * No-op hook, called by NetworkingStateReceiver whenever a network becomes available.
	 */
	protected void reloadAdData() {
	}
	
	protected void registerOnAppcoachAdListener(OnAppcoachAdListener listener) {
		this.mAdListener = listener;
	}
	
	private class NetworkingStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netWorkInfo = connectivityManager
						.getActiveNetworkInfo();
				// Broadcasts with no active network, or one that is unavailable, are ignored, so
				// only reconnection triggers a reload.
				if (netWorkInfo != null && netWorkInfo.isAvailable()) {
					reloadAdData();
				}
			}
		}
	}
}
