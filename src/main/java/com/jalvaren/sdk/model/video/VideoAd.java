/*
 * Holds one parsed video ad: scalar metadata through getter and setter pairs, plus impression,
 * icon and tracking lists that grow through the add methods. Two instances with the same non-empty
 * video URL count as equal and hash alike, so hashed collections keep one entry per video.
 * getPlayAddress combines the save path and the video URL, and it picks the local copy only when
 * the file exists at call time.
 */
package com.jalvaren.sdk.model.video;

import android.text.TextUtils;

import com.jalvaren.sdk.model.AbsAdModel;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class VideoAd extends AbsAdModel implements Serializable
{
	private static final long serialVersionUID = -8998711700676235966L;
	
	/**
	 * All three lists start empty, and their getters return them live, so edits made by callers
	 * change this ad directly.
	 */
	private ArrayList<ImpressionInfo> mImpression = new ArrayList<ImpressionInfo>();
	private ArrayList<LineIconInfo> mLineIcon = new ArrayList<LineIconInfo>();
	private ArrayList<LineTrackingInfo> mLineTracking = new ArrayList<LineTrackingInfo>();
	private String mAdId = null;
	private int mAdSequence = 0;
	private String mAdSystemVersion = null;
	private String mAdSystemName = null;
	private String mAdTitle = null;
	private String mDescription = null;
	private String mCreativeId = null;
	private String mCreativeApiFramework = null;
	private String mCreativeAdID = null;
	private int mCreativeSequence = 0;
	/**
	 * Stored separately from mSkipOffset; nothing in this class converts the offset by this flag.
	 */
	private boolean mOffsetPercentType = false;
	private int mSkipOffset = 0;
	private int mDuration = 0;
	private String mVideoId = null;
	private String mVideoApiFramework = null;
	private String mVideoType = null;
	private String mVideoDelivery = null;
	private int mVideoHeight = 0;
	private int mVideoWidth = 0;
	private String mVideoUrl = null;
	private String mVideoClickThroughId = null;
	private String mVideoClickThroughUrl = null;
	private String mVideoClickTrackingId = null;
	private String mVideoClickTrackingUrl = null;
	private String mVideoCustomClickId = null;
	private String mVideoCustomClickUrl = null;
	private boolean mEndCard = false;
	private float mAppScore = 0;
	private String mAdTransactionId = null;
	private String mRedirectedTo = null;
	/**
	 * Starts at -1 rather than 0, so an ad whose slot was never set differs from one in slot 0.
	 */
	private int mSlotIndex = -1;
	
	/**
	 * Has no initializer, so it stays null until setSavePath runs, and getPlayAddress then falls
	 * back to the video URL.
	 */
	private String mSavePath;

    private String midpoint; //百分之五十
	    private String thirdQuartile; //75%
	    private String firstQuartile; //25%

	
	public ArrayList<ImpressionInfo> getImpression() 
	{
		return mImpression;
	}
	
	/**
	 * Calling it twice keeps both entries, and null is added as is. The same applies to
	 * addLineIcon and addLineTracking.
	 */
	public void addImpression(ImpressionInfo info)
	{
		mImpression.add(info);
	}
	
	public ArrayList<LineIconInfo> getLineIcon() 
	{
		return mLineIcon;
	}
	
	public void addLineIcon(LineIconInfo info)
	{
		mLineIcon.add(info);
	}

	public ArrayList<LineTrackingInfo> getLineTracking() 
	{
		return mLineTracking;
	}
	
	public void addLineTracking(LineTrackingInfo info)
	{
		mLineTracking.add(info);
	}

	public String getAdId() 
	{
		return mAdId;
	}

	public void setAdId(String adId) 
	{
		this.mAdId = adId;
	}

	public int getAdSequence() 
	{
		return mAdSequence;
	}

	public void setAdSequence(int adSequence) 
	{
		this.mAdSequence = adSequence;
	}

	public String getAdSystemVersion() 
	{
		return mAdSystemVersion;
	}

	public void setAdSystemVersion(String adSystemVersion) 
	{
		this.mAdSystemVersion = adSystemVersion;
	}

	public String getAdSystemName() 
	{
		return mAdSystemName;
	}

	public void setAdSystemName(String adSystemName) 
	{
		this.mAdSystemName = adSystemName;
	}

	public String getAdTitle() 
	{
		return mAdTitle;
	}

	public void setAdTitle(String adTitle) 
	{
		this.mAdTitle = adTitle;
	}

	public String getDescription() 
	{
		return mDescription;
	}

	public void setDescription(String description) 
	{
		this.mDescription = description;
	}

	public String getCreativeId() 
	{
		return mCreativeId;
	}

	public void setCreativeId(String creativeId) 
	{
		this.mCreativeId = creativeId;
	}

	public String getCreativeApiFramework() 
	{
		return mCreativeApiFramework;
	}

	public void setCreativeApiFramework(String creativeApiFramework) 
	{
		this.mCreativeApiFramework = creativeApiFramework;
	}

	public String getCreativeAdID()
	{
		return mCreativeAdID;
	}

	public void setCreativeAdID(String creativeAdID)
	{
		this.mCreativeAdID = creativeAdID;
	}

	public int getCreativeSequence()
	{
		return mCreativeSequence;
	}

	public void setCreativeSequence(int creativeSequence)
	{
		this.mCreativeSequence = creativeSequence;
	}

	public boolean isOffsetPercentType()
	{
		return mOffsetPercentType;
	}
	
	public void setOffsetPercentType(boolean offset)
	{
		this.mOffsetPercentType = offset;
	}
	
	/**
	 * Returned as stored. This class does not relate it to mDuration or check it against that
	 * value.
	 */
	public int getSkipOffset() 
	{
		return mSkipOffset;
	}

	public void setSkipOffset(int skipOffset) 
	{
		this.mSkipOffset = skipOffset;
	}

	public int getDuration() 
	{
		return mDuration;
	}

	public void setDuration(int duration) 
	{
		this.mDuration = duration;
	}

	public String getVideoId() 
	{
		return mVideoId;
	}

	public void setVideoId(String videoId) 
	{
		this.mVideoId = videoId;
	}

	public String getVideoApiFramework() 
	{
		return mVideoApiFramework;
	}

	public void setVideoApiFramework(String videoApiFramework) 
	{
		this.mVideoApiFramework = videoApiFramework;
	}

	public String getVideoType() 
	{
		return mVideoType;
	}

	public void setVideoType(String videoType) 
	{
		this.mVideoType = videoType;
	}

	public String getVideoDelivery() 
	{
		return mVideoDelivery;
	}

	public void setVideoDelivery(String videoDelivery) 
	{
		this.mVideoDelivery = videoDelivery;
	}

	/**
	 * Width and height start at 0 and accept any int, with no ratio or range checks.
	 */
	public int getVideoHeight() 
	{
		return mVideoHeight;
	}

	public void setVideoHeight(int videoHeight) 
	{
		this.mVideoHeight = videoHeight;
	}

	public int getVideoWidth() 
	{
		return mVideoWidth;
	}

	public void setVideoWidth(int videoWidth) 
	{
		this.mVideoWidth = videoWidth;
	}

	public String getVideoUrl() 
	{
		return mVideoUrl;
	}

	public void setVideoUrl(String videoUrl) 
	{
		this.mVideoUrl = videoUrl;
	}

	public String getVideoClickThroughId() 
	{
		return mVideoClickThroughId;
	}

	public void setVideoClickThroughId(String videoClickThroughId) 
	{
		this.mVideoClickThroughId = videoClickThroughId;
	}

	public String getVideoClickThroughUrl() 
	{
		return mVideoClickThroughUrl;
	}

	public void setVideoClickThroughUrl(String videoClickThroughUrl) 
	{
		this.mVideoClickThroughUrl = videoClickThroughUrl;
	}

	public String getVideoClickTrackingId() 
	{
		return mVideoClickTrackingId;
	}

	public void setVideoClickTrackingId(String videoClickTrackingId) 
	{
		this.mVideoClickTrackingId = videoClickTrackingId;
	}

	public String getVideoClickTrackingUrl() 
	{
		return mVideoClickTrackingUrl;
	}

	public void setVideoClickTrackingUrl(String videoClickTrackingUrl) 
	{
		this.mVideoClickTrackingUrl = videoClickTrackingUrl;
	}

	public String getVideoCustomClickId() 
	{
		return mVideoCustomClickId;
	}

	public void setVideoCustomClickId(String videoCustomClickId) 
	{
		this.mVideoCustomClickId = videoCustomClickId;
	}

	public String getVideoCustomClickUrl() 
	{
		return mVideoCustomClickUrl;
	}

	public void setVideoCustomClickUrl(String videoCustomClickUrl) 
	{
		this.mVideoCustomClickUrl = videoCustomClickUrl;
	}
	
	public boolean isEndCard()
	{
		return mEndCard;
	}
	
	/**
	 * Only stores the flag; this class keeps no end-card data.
	 */
	public void setEndCard(boolean endcard)
	{
		this.mEndCard = endcard;
	}
	
	public float getAppScore()
	{
		return mAppScore;
	}
	
	/**
	 * Accepts any float, including negatives; the value is 0 by default.
	 */
	public void setAppScore(float score)
	{
		this.mAppScore = score;
	}
	
	/**
	 * Backed by mAdTransactionId, although the accessor names drop the Ad prefix.
	 */
	public String getTransactionId()
	{
		return mAdTransactionId;
	}
	
	public void setTransactionId(String id)
	{
		this.mAdTransactionId = id;
	}
	
	@Override
	public int hashCode() 
	{
		// An empty or null URL falls back to the superclass hash, so only ads with a URL hash by
		// content. Two ads with the URL "v1.mp4" give the same hash even when their ad ids differ.
		return !TextUtils.isEmpty(mVideoUrl) ?  mVideoUrl.hashCode() : super.hashCode();
	}

	@Override
	public boolean equals(Object o) 
	{
		// The && binds before ?:, so the URL comparison runs only when o is a VideoAd and this
		// ad's URL is non-empty. For ad A with URL "v1.mp4" and ad B with a null URL, A.equals(B)
		// is false because "v1.mp4".equals(null) is false, while B.equals(A) goes to the
		// superclass.
		return o instanceof VideoAd && !TextUtils.isEmpty(mVideoUrl) ? mVideoUrl.equals(((VideoAd)o).mVideoUrl) : super.equals(o);
	}


	public void setSavePath(String savePath)
	{
		// The path is not checked here; its existence is tested on each getPlayAddress call.
		mSavePath = savePath;
	}
	
	public String getSavePath()
	{
		return mSavePath;
	}
	
	public void setRedirectedTo(String redirectedTo)
	{
		mRedirectedTo = redirectedTo;
	}
	
	public String getRedirectedTo()
	{
		return mRedirectedTo;
	}
	
	public void setSlotIndex(int slotIndex)
	{
		// Any int is accepted, and passing -1 restores the initial value.
		mSlotIndex = slotIndex;
	}
	
	public int getSlotIndex()
	{
		return mSlotIndex;
	}

	// Prefers the downloaded file when it exists, otherwise the remote URL
	public String getPlayAddress() {
		// The file is checked on every call, so deleting it later makes the method switch to
		// mVideoUrl, for example from "/data/v1.mp4" to the remote URL. With both values null it
		// returns null.
		if(!TextUtils.isEmpty(mSavePath) && new File(mSavePath).exists()){
			return mSavePath;
		}else {
			return mVideoUrl;
		}
	}
}
