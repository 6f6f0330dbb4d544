package com.jalvaren.sdk.model.video;

import java.io.Serializable;

/**
 * One VAST Impression entry: its id attribute and the tracking url.
 */
public class ImpressionInfo implements Serializable
{
	private static final long serialVersionUID = -2305419470342298163L;

	private String mId;
	private String mUrl;
	/**
	 * Starts false. It is serialized, so an impression already sent is not sent again after the
	 * ad is passed on in an Intent.
	 */
	private boolean mReported;

	public void setId(String id)
	{
		mId = id;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}

	public boolean isReported()
	{
		return mReported;
	}

	public void setReported(boolean reported)
	{
		mReported = reported;
	}
}
