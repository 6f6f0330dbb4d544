/*
 * Holds one icon's size, position, resource and click-tracking values as plain getter and setter
 * pairs, with no validation and no derived values.
 */
package com.jalvaren.sdk.model.video;

import java.io.Serializable;

public class LineIconInfo implements Serializable 
{
	private static final long serialVersionUID = -1370340446661006458L;
	
	private int mWidth;
	private int mHeight;
	private int mXPosition;
	private int mYPosition;
	private String mProgram;
	private String mOffset;
	private String mResourceType;
	private String mResourceCreativeType;
	private String mResourceUrl;
	private String mClickThroughUrl;
	private String mClickTrackingId;
	private String mClickTrackingUrl;
	private String mIconVieweTracking;
	
	/**
	 * These assignments repeat Java's defaults, so a new instance has zero size and position and
	 * null strings. mIconVieweTracking is not listed here, but it is null by default too.
	 */
	public LineIconInfo()
	{
		mWidth = 0;
		mHeight = 0;
		mXPosition = 0;
		mYPosition = 0;
		mProgram = null;
		mOffset = null;
		mResourceType = null;
		mResourceCreativeType = null;
		mResourceUrl = null;
		mClickThroughUrl = null;
		mClickTrackingId = null;
		mClickTrackingUrl = null;
	}
	
	public int getWidth() 
	{
		return mWidth;
	}
	/**
	 * Any int is stored as given, including zero or negatives; the same holds for height and both
	 * positions.
	 */
	public void setWidth(int width) 
	{
		this.mWidth = width;
	}
	public int getHeight() 
	{
		return mHeight;
	}
	public void setHeight(int height) 
	{
		this.mHeight = height;
	}
	public int getXPosition() 
	{
		return mXPosition;
	}
	public void setXPosition(int xPosition) 
	{
		this.mXPosition = xPosition;
	}
	public int getYPosition() 
	{
		return mYPosition;
	}
	public void setYPosition(int yPosition) 
	{
		this.mYPosition = yPosition;
	}
	public String getProgram() 
	{
		return mProgram;
	}
	public void setProgram(String program) 
	{
		this.mProgram = program;
	}
	public String getOffset() 
	{
		return mOffset;
	}
	/**
	 * The offset is kept as a raw string, and this class neither parses nor checks it.
	 */
	public void setOffset(String offset) 
	{
		this.mOffset = offset;
	}
	public String getResourceType() 
	{
		return mResourceType;
	}
	public void setResourceType(String resourceType) 
	{
		this.mResourceType = resourceType;
	}
	public String getResourceCreativeType() 
	{
		return mResourceCreativeType;
	}
	public void setResourceCreativeType(String resourceCreativeType) 
	{
		this.mResourceCreativeType = resourceCreativeType;
	}
	public String getResourceUrl() 
	{
		return mResourceUrl;
	}
	/**
	 * The URL is stored unchanged. The kind of resource is kept separately in mResourceType and
	 * mResourceCreativeType and is not inferred from the URL.
	 */
	public void setResourceUrl(String resourceUrl) 
	{
		this.mResourceUrl = resourceUrl;
	}
	public String getClickThroughUrl() 
	{
		return mClickThroughUrl;
	}
	/**
	 * Null clears the stored click-through URL, and no format check is made.
	 */
	public void setClickThroughUrl(String clickThroughUrl) 
	{
		this.mClickThroughUrl = clickThroughUrl;
	}
	public String getClickTrackingId() 
	{
		return mClickTrackingId;
	}
	/**
	 * The tracking id and the tracking URL are independent fields, so setting one leaves the other
	 * unchanged.
	 */
	public void setClickTrackingId(String clickTrackingId) 
	{
		this.mClickTrackingId = clickTrackingId;
	}
	public String getClickTrackingUrl() 
	{
		return mClickTrackingUrl;
	}
	public void setClickTrackingUrl(String clickTrackingUrl) 
	{
		this.mClickTrackingUrl = clickTrackingUrl;
	}
	public String getIconVieweTracking() 
	{
		return mIconVieweTracking;
	}
	public void setIconVieweTracking(String iconVieweTracking) 
	{
		this.mIconVieweTracking = iconVieweTracking;
	}
}
