/*
 * Collects the video ads from one response together with an error flag, an error message and the
 * wall-clock time the collection was built. The string constants hold VAST element names such as
 * Ad, InLine and MediaFile, plus extra names such as AppScore and EndCard.
 */
package com.jalvaren.sdk.model.video;

import com.jalvaren.sdk.model.AbsAdModel;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoAds extends AbsAdModel implements Serializable
{
	private static final long serialVersionUID = -7684547717971814217L;
	
	public static final String VAST = "VAST";
	public static final String AD = "Ad";
	public static final String WRAPPER = "Wrapper";
	public static final String IN_LINE = "InLine";
	public static final String AD_SYSTEM = "AdSystem";
	public static final String AD_TITLE = "AdTitle";
	public static final String AD_DESCRIPTION = "Description";
	public static final String AD_TRANSACTIONID = "TransactionId";
	public static final String IMPRESSION = "Impression";
	public static final String CREATIVE = "Creative";
	public static final String LINEAR = "Linear";
	public static final String DURATION = "Duration";
	public static final String MEDIA_FILE = "MediaFile";
	public static final String VIDEO_CLICKS = "VideoClicks";
	public static final String VIDEO_CLICK_THROUGH = "ClickThrough";
	public static final String VIDEO_CLICK_TRACKING = "ClickTracking";
	public static final String VIDEO_CUSTOM_CLICK = "CustomClick";
	public static final String AD_EXTENSIONS = "Extensions";
	public static final String ICON = "Icon";
	public static final String ICON_CLICKS = "IconClicks";
	public static final String ICON_CLICK_THROUGH = "IconClickThrough";
	public static final String ICON_HTML_RESOURCE = "HTMLResource";
	public static final String ICON_IFRAME_RESOURCE = "IFrameResource";
	public static final String ICON_STATIC_RESOURCE = "StaticResource";
	public static final String ICON_CLICK_TRACKING = "IconClickTracking";
	public static final String ICON_VIEW_TRACKING = "IconViewTracking";
	public static final String TRACKING = "Tracking";

	public static final String AD_APPSCORE = "AppScore";
	public static final String AD_ENDCARD = "EndCard";
	public static final String AD_REDIRECTEDTO = "RedirectedTo";
	public static final String ERROR = "Error";
	
	/**
	 * Returned live by getVideoAd, so callers can modify it, and null entries are kept as added.
	 */
	private ArrayList<VideoAd> mVideoAd = new ArrayList<VideoAd>();
    /**
     * The flag and the message are set independently. Setting a message does not set mAdError, so
     * isAdError, not a non-null message, tells whether an error was flagged.
     */
    private boolean mAdError = false;
    private String mAdErrorMessage = null;
    /**
     * Not transient, so it is serialized. A deserialized copy keeps the original time because the
     * constructor does not run during deserialization.
     */
    private long coustructTime ;

    public VideoAds() {
        mAdError = false;
        mAdErrorMessage = null;
        // System.currentTimeMillis is wall-clock time, so an age computed from it can jump if the
        // device clock changes.
        coustructTime = System.currentTimeMillis();
    }

    public ArrayList<VideoAd> getVideoAd()
	{
		return mVideoAd;
	}
	
	/**
	 * Null is stored as is.
	 */
	public void addVideoAd(VideoAd ad)
	{
		mVideoAd.add(ad);
	}

    public boolean isAdError() {
        return mAdError;
    }

    public void setAdError(boolean adError) {
        this.mAdError = adError;
    }

    public String getAdErrorMessage() {
        return mAdErrorMessage;
    }

    public void setAdErrorMessage(String adErrorMessage) {
        this.mAdErrorMessage = adErrorMessage;
    }

	public long getCoustructTime() {
		return coustructTime;
	}
}
