/*
 * Offer wall screen that lists image ads. onCreate runs the parent setup, binds the shared adapter
 * to the content view when it is an AbsListView, then asks ImageSdk for ads for the "slotId"
 * intent extra, with this activity as the callback. onSuccess and onFailure clear the loading flag
 * and switch to the UI thread, where they either fill mOfferWallData and refresh the adapter or
 * show the empty layout, then notify mAdListener. The empty layout and connectivity changes call
 * reloadAdData, which only fetches again when idle and empty. refreshOfferIcon queues at most
 * three delayed adapter refreshes with doubling delays.
 */
package com.jalvaren.sdk.view.abs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.logic.ImageRequest;
import com.jalvaren.sdk.logic.ImageSdk;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.RequsetParamter;
import com.jalvaren.sdk.logic.Response;
import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.model.image.ImageAds;
import com.jalvaren.sdk.utils.ImageCache;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.SystemUtil;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.JalvarenRatingBar;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class AbsImageOfferWallActivity extends AbsOfferWallActivity implements
		AdapterView.OnItemClickListener, IAdResponseCallback {
	/**
	 * Backing list for the adapter. It is replaced wholesale on each non-empty successful load and
	 * cleared in onDestroy.
	 */
	private ArrayList<ImageAd> mOfferWallData = new ArrayList<ImageAd>();
	private Hashtable<String, Integer> mReloadMap = new Hashtable<String, Integer>();
	private boolean mLoading;

	/**
	 * Number of ads asked for in each request.
	 */
	private static final int REQUEST_NUMBER = 8;
	/**
	 * Caps both how many refreshes refreshOfferIcon schedules and which reload messages the
	 * handler acts on.
	 */
	private static final int MAX_RELOAD_COUNT = 3;
	private static final int WHAT_RELOAD = 1;

	/**
	 * Counts the refreshes scheduled so far. Nothing in this class resets it, so at most
	 * MAX_RELOAD_COUNT refreshes run per instance.
	 */
	protected int mReloadImageCount;

	public class Holder {
		public ImageView icon;
		public TextView title;
		public TextView desc;
		public JalvarenRatingBar rating;
		public ImageView download;
		public ViewGroup group;
	}

	/**
	 * Every adapter method delegates to an overridable hook, so subclasses control the rows, the
	 * count and the view types.
	 */
	private BaseAdapter mOfferWallAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemView(parent, convertView, position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mOfferWallData.get(position);
		}

		@Override
		public int getCount() {
			return getOfferwallCount();
		}

		@Override
		public int getViewTypeCount() {
			// This count must cover every value getOfferwallSytleType returns, because a list view
			// expects view types from 0 to count minus 1.
			return getOfferwallStyleCount();
		}

		public int getItemViewType(int position) {
			return getOfferwallSytleType(position);
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_RELOAD:
				// arg1 carries the refresh index set by refreshOfferIcon; indexes at or above the
				// cap are dropped.
				if (msg.arg1 < MAX_RELOAD_COUNT) {
					mOfferWallAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	protected abstract View getItemView(ViewGroup parent, View convertView,
			int position);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		requestData();
	}

	protected void init() {
		if (mContentView != null && mContentView instanceof AbsListView) {
			((AbsListView) mContentView).setOnItemClickListener(this);
			((AbsListView) mContentView).setAdapter(mOfferWallAdapter);
		}
		// Tapping the placeholder retries the load; reloadAdData ignores the tap while a load runs
		// or data is already shown.
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				reloadAdData();
			}
		});
	}

	private void requestData() {
		// The flag stops a second request while one is in flight; onSuccess and onFailure clear
		// it.
		if (!mLoading) {
			mLoading = true;
			String apiKey = Utils.getAppcoachToken(this);
			String siteId = Utils.getAppcoachSiteId(this);
			// Without a slotId extra, no request is sent.
			if (getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("slotId")) {
				ImageRequest request = ImageRequest.buildInstance(apiKey,
						siteId, getIntent().getExtras().getInt("slotId"),
						REQUEST_NUMBER, 1, this);
				ImageSdk.getInstance(this).loadAd(request);
			}
		}
	}

	protected ArrayList<ImageAd> getContentData() {
		return mOfferWallData;
	}

	private void recycledLoadBitmapProcess() {
		// Cancels the pending icon load for each listed ad's icon URL.
		for (ImageAd ad : mOfferWallData) {
			ImageCache.getInstance(this).cancel(ad.iconUrl);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancelling must come before clear, because it reads the icon URLs from the list.
		recycledLoadBitmapProcess();
		mOfferWallData.clear();
		// Drops any queued refresh so the handler does not touch the adapter after destroy.
		mHandler.removeMessages(WHAT_RELOAD);
	}

	public void onSuccess(Request request, Response response) {
		// The list and views are changed only inside runOnUiThread, because this callback may run
		// on another thread.
		mLoading = false;
		// If the model is missing or not ImageAds, the loading layout stays visible and the
		// listener is not called.
		if (response != null && response.model != null
				&& response.model instanceof ImageAds) {
			final ArrayList<ImageAd> array = ((ImageAds) response.model)
					.getImageAdList();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setLoadingLayoutVisibility(View.GONE);
					// A null or empty result shows the empty layout and keeps whatever data was
					// already listed.
					if (array != null && array.size() > 0) {
						mOfferWallData.clear();
						mOfferWallData.addAll(array);
						mOfferWallAdapter.notifyDataSetChanged();
					} else {
						setEmptyLayoutVisibility(View.VISIBLE);
					}

					if (mAdListener != null) {
						mAdListener.onAdLoaded(null);
					}
				}
			});
		}
		LogPrinter.i("Appcoach", getClass().getSimpleName()
				+ " :SDK send onAdLoad callback");
	}

	public void onFailure(Request request, final int errorCode, String errorMsg) {
		mLoading = false;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setLoadingLayoutVisibility(View.GONE);
				setEmptyLayoutVisibility(View.VISIBLE);
				if (mAdListener != null) {
					mAdListener.onAdFailure(null, errorCode);
				}
			}
		});
		LogPrinter.i("Appcoach", getClass().getSimpleName()
				+ " :SDK send onAdLoadFail callback");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// openOffer tells the listener of the click.
		openOffer(mOfferWallData.get(position));
		LogPrinter.i("Appcoach", getClass().getSimpleName()
				+ " :SDK send onAdClick callback");
	}

	protected void openOffer(ImageAd ad) {
		if (ad != null && !TextUtils.isEmpty(ad.clickUrl)) {

			// Appends the recorded touch-down and touch-up coordinates as tracking parameters to
			// the click URL.
			String clkData = RequsetParamter.makeTarckingClk("down.x="
					+ clkTouchDownX, "down.y=" + clkTouchDownY, "up.x="
					+ clkTouchUpX, "up.y=" + clkTouchUpY);
			String url = ad.clickUrl + clkData;

			Utils.open(this, mLoadingLayout, url);
			dispatchOpenAdvistingInfo(ad);
		}

		// The listener is told of the click even when the ad has no click URL and nothing opens.
		if (mAdListener != null) {
			mAdListener.onAdClick(null);
		}
	}

	protected int getOfferwallStyleCount() {
		return 1;
	}

	protected int getOfferwallSytleType(int pos) {
		return 0;
	}

	protected int getOfferwallCount() {
		return mOfferWallData.size();
	}

	@Override
	protected void reloadAdData() {
		// Fetching only when idle and empty keeps connectivity broadcasts from refetching a wall
		// that is already filled.
		if (!mLoading && mOfferWallData.size() <= 0) {
			setEmptyLayoutVisibility(View.GONE);
			setLoadingLayoutVisibility(View.VISIBLE);
			requestData();
		}
	}

	protected int mathReloadDelayTime(int counter) {
		// Math.scalb(500f, counter) is 500 × 2^counter, so counters 0, 1 and 2 give 500, 1000 and
		// 2000 ms.
		return (int) Math.scalb(500f, counter);
	}

	protected void refreshOfferIcon() {

		boolean isNetworking = SystemUtil.isNetWorking(this);
		if (isNetworking) {
			// The check skips scheduling while a refresh is already queued, so repeated calls do
			// not stack messages. arg1 and the delay both read the count before it is incremented.
			if (mReloadImageCount < MAX_RELOAD_COUNT
					&& !mHandler.hasMessages(WHAT_RELOAD)) {
				Message message = mHandler.obtainMessage();
				message.what = WHAT_RELOAD;
				message.arg1 = mReloadImageCount;
				mHandler.sendMessageDelayed(message,
						mathReloadDelayTime(mReloadImageCount));
				mReloadImageCount++;
			}
		}
	}

}
