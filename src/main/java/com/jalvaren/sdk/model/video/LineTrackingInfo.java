/*
 * Holds one tracking event name with its URL, plus a flag that setReported changes and isReported
 * reads.
 */
package com.jalvaren.sdk.model.video;

import java.io.Serializable;

public class LineTrackingInfo implements Serializable 
{
	private static final long serialVersionUID = 6813528042956034786L;
	
	private String mEvent;
	private String mUrl;
	private boolean mReported;
	
	/**
	 * mReported is not assigned here, so a new instance starts unreported (false).
	 */
	public LineTrackingInfo()
	{
		mEvent = null;
		mUrl = null;
	}
	
	public String getEvent()
	{
		return mEvent;
	}
	
	public void setEvent(String event)
	{
		mEvent = event;
	}
	
	public String getUrl()
	{
		return mUrl;
	}
	
	public void setUrl(String url)
	{
		mUrl = url;
	}
	
    public boolean isReported() {
        return mReported;
    }

    public void setReported(boolean reported) {
        this.mReported = reported;
    }
}
