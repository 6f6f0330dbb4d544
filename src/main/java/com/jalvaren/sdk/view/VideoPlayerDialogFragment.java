/*
 * Hosts a VideoPlayerProxy's view in a support Fragment and starts its ad load once that view
 * exists. init must run before the fragment creates its view. It builds the proxy, wires the ad
 * and back listeners, and stores every load parameter. onCreateView returns the proxy's prebuilt
 * layout. onViewCreated passes the stored parameters, plus two extras read from the host
 * Activity's Intent, to the proxy's loadAd. In combine mode this fragment starts no load.
 */
package com.jalvaren.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.LogPrinter;

public class VideoPlayerDialogFragment extends Fragment {
    private boolean jump;
    private int endcardDirection;
    private int adIndex;
    private AbsAdModel ads;
    private int slotId;
    private int showType;
    private boolean mCombineModel;
    private Activity mActivity;
    VideoPlayerProxy mPlayerProxy;

    /**
     * mPlayerProxy is assigned only here, so onCreateView and onViewCreated depend on this having
     * run first. The listeners are handed to the proxy at once, while the other arguments are only
     * stored until onViewCreated.
     */
    public void init(Context context, Activity activity, OnAppcoachAdListener listener,
                     VideoPlayerProxy.OnBackButtonClickedListener backListener, boolean jump,
                     int endcardDirection, int adIndex, AbsAdModel ads, int mSlotId, int mShowType, boolean combineModel) {
        mPlayerProxy = new VideoPlayerProxy(context);
        mPlayerProxy.setOnAppcoachAdListener(listener);
        mPlayerProxy.setOnBackButtonClickedListener(backListener);
        this.jump = jump;
        this.endcardDirection = endcardDirection;
        this.adIndex = adIndex;
        this.ads = ads;
        this.slotId = mSlotId;
        this.showType = mShowType;
        this.mCombineModel = combineModel;
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Ignores the inflater and container and returns the layout the proxy built in its
        // constructor.
        View view = this.mPlayerProxy.getContentLayout();
        // Shown behind the player.
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogPrinter.i("Appcoach", "onViewCreated mCombineModel : " + this.mCombineModel);
        String playAddress;
        // Becomes true only when the model is a VideoAds whose first VideoAd has a non-empty play
        // address starting with "/". For example, "/x.mp4" gives true, while "x.mp4", an empty
        // list or a null address leave it false.
        boolean delayPlayVideo = false;
        // In combine mode the proxy is never asked to load, so its player stays empty here.
        if (!this.mCombineModel) {
            if (this.ads != null && this.ads instanceof VideoAds) {
                VideoAds videoAds = (VideoAds) this.ads;
                if (videoAds != null && videoAds.getVideoAd() != null && videoAds.getVideoAd().size() > 0) {
                    VideoAd videoAd = videoAds.getVideoAd().get(0);
                    if (videoAd != null) {
                        playAddress = videoAd.getPlayAddress();
                        if (!TextUtils.isEmpty(playAddress) && playAddress.startsWith("/")) {
                            delayPlayVideo = true;
                        }
                    }
                }
            }
            // mActivity must be non-null. A missing install-text extra yields null, which the
            // proxy treats as keeping its default text. A missing download-line extra defaults to
            // true.
            this.mPlayerProxy.loadAd(this.jump, this.endcardDirection, this.adIndex, this.ads, this.slotId, this.showType,
                    this.mActivity.getIntent().getStringExtra("endcard_install_text"), delayPlayVideo, this.mActivity.getIntent().getBooleanExtra("is_show_downloadline", true));
        }
    }
}
