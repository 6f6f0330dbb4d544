/*
 * Loads a list of video ads for one slot and shows them in the activity's AbsListView content view
 * through an internal adapter. init binds the adapter, sends the first request and turns the empty
 * layout into a retry button. loadAdData builds a VideoRequest from the stored token and site id
 * and the intent's "slotId" extra, and hands it to VideoSdk. The callback stores a non-empty
 * result in mVideoAds, which the adapter reads, and then on the UI thread hides the loading
 * layout, refreshes the list and calls loadDataSuccess. Any other result goes to onFailure, which
 * shows the empty layout and calls loadDataFail.
 */
package com.jalvaren.sdk.view.abs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jalvaren.sdk.HttpConstants;
import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.Response;
import com.jalvaren.sdk.logic.VideoRequest;
import com.jalvaren.sdk.logic.VideoSdk;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;

public abstract class AbsVideoOfferWallActivity extends AbsOfferWallActivity {

	private static final String CACHE_NAME = "offerwall.ac";

	/**
	 * Set to true when a request is sent and cleared at the start of both callback methods; while
	 * it is true, loadAdData and reloadAdData do nothing.
	 */
	private boolean mLoading;

	/**
	 * Replaced only by a response that holds at least one ad; getItem and getOfferwallCount read
	 * it.
	 */
	protected VideoAds mVideoAds;

	/**
	 * Each adapter method forwards to an overridable hook, so subclasses change item views, counts
	 * and view types without replacing the adapter.
	 */
	private BaseAdapter mOfferWallAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return AbsVideoOfferWallActivity.this.getItemView(parent,
					convertView, position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns null while no ads are loaded; getOfferwallCount returns 0 in that state, so
			// the list asks for no items.
			if (mVideoAds != null && mVideoAds.getVideoAd() != null) {
				return mVideoAds.getVideoAd().get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			return getOfferwallCount();
		}

		@Override
		public int getViewTypeCount() {
			return getOfferwallStyleCount();
		}

		@Override
		public int getItemViewType(int position) {
			return getOfferwallSytleType(position);
		}

	};

	private IAdResponseCallback mVideoRequestCallback = new IAdResponseCallback() {

		@Override
		public void onSuccess(Request request, Response response) {
			// Cleared before the checks, so a bad response still lets reloadAdData try again.
			mLoading = false;
			if (response != null && response.model != null
					&& response.model instanceof VideoAds) {
				VideoAds datas = (VideoAds) response.model;
				// An empty list counts as no data: the code falls through to onFailure with
				// ERROR_NO_DATA.
				if (datas.getVideoAd() != null && datas.getVideoAd().size() > 0) {
					mVideoAds = datas;
					// Views and notifyDataSetChanged must be touched on the UI thread, so that
					// work is posted with runOnUiThread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LogPrinter.i("Appcoach", "Load offerwall data success");
							setLoadingLayoutVisibility(View.GONE);
							mOfferWallAdapter.notifyDataSetChanged();
							loadDataSuccess();
						}
					});

					cacheOriginalServiceData();
					return;
				}

			}
			// Reached when the response is null, its model is not VideoAds, or the ad list is null
			// or empty.
			onFailure(request, HttpConstants.ERROR_NO_DATA, null);

		}

		@Override
		public void onFailure(Request request, final int errorCode,
				final String respData) {
			mLoading = false;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setLoadingLayoutVisibility(View.GONE);
					setEmptyLayoutVisibility(View.VISIBLE);
					loadDataFail(errorCode, respData);
				}
			});

		}
	};

	protected abstract View getItemView(ViewGroup parent, View convertView,
			int position);

	/**
	 * One view type by default; getOfferwallSytleType must return values from 0 up to this count
	 * minus one.
	 */
	protected int getOfferwallStyleCount() {
		return 1;
	}

	protected int getOfferwallSytleType(int position) {
		return 0;
	}

	protected int getOfferwallCount() {
		if (mVideoAds != null && mVideoAds.getVideoAd() != null) {
			return mVideoAds.getVideoAd().size();
		} else {
			return 0;
		}

	}

	@Override
	protected void init() {
		// Only an AbsListView content view gets the adapter and the first request. mEmptyLayout is
		// used without a null check, so it must be set before init runs.
		if (mContentView != null && mContentView instanceof AbsListView) {
			((AbsListView) mContentView).setAdapter(mOfferWallAdapter);
			requestData();
		}
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadAdData();

			}
		});
	}

	private void loadAdData() {
		if (!mLoading) {
			LogPrinter.i("Appcoach", "requestData mCombineModel loadAdData ");
			mLoading = true;
			String token = Utils.getAppcoachVideoToken(this);
			String siteId = Utils.getAppcoachVideoSiteId(this);
			// Without a "slotId" extra, no request is sent and only a log line is written.
			if (getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("slotId")) {
				int slotId = getIntent().getExtras().getInt(
						"slotId");
				VideoSdk.getInstance(this).loadAd(
						VideoRequest.buildInstance(token, siteId, slotId,
								getRequestNumber(), mVideoRequestCallback));
			} else {
				LogPrinter.i("Appcoach", "Intent extra do`t container AppcoachConstants.EXTRA_SLOT_ID key");
			}
		}
	}

	/**
	 * Overridable entry point for the first load; by default it does the same as loadAdData.
	 */
	protected void requestData() {
		loadAdData();
	}

	private void cacheOriginalServiceData() {
	}

	protected void loadDataSuccess() {

	}

	protected void loadDataFail(int errorCode, String respData) {

	}

	@Override
	protected void reloadAdData() {
		// Retries only when no request is running and no ads are held. It then swaps the empty
		// layout for the loading layout, and the callback later hides the loading layout.
		if (!mLoading
				&& (mVideoAds == null || mVideoAds.getVideoAd() == null || mVideoAds
						.getVideoAd().size() <= 0)) {
			loadAdData();
			setEmptyLayoutVisibility(View.GONE);
			setLoadingLayoutVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passed to VideoRequest.buildInstance as the number of ads to ask for.
	 */
	protected abstract int getRequestNumber();

}
