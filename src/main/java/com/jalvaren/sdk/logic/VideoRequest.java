/*
 * Video request type: carries an optional expires value and turns an XML response body into a
 * VideoAds model through VideoParser.
 */
package com.jalvaren.sdk.logic;

import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.logic.parser.VideoParser;
import com.jalvaren.sdk.model.video.VideoAds;

public class VideoRequest extends Request {

    /**
     * Null until onHttpRequestFailure stores a value from a failure body. getRequestSign uses it
     * only when it is longer than 14 characters.
     */
    public String expires;

	@Override
	public Response parseResponse(String result) {
		Response response = new Response();
        VideoParser videoParser = new VideoParser();
		VideoAds videoAds = videoParser.parserXMLPULL(result);
		if (videoAds != null) {
			// Keeps the raw XML alongside the parsed ads.
			videoAds.originalData = result;
			response.model = videoAds;
		}
		return response;
	}

	/**
	 * Leaves expires null, so a new request may be resent once after a failure.
	 */
	public static VideoRequest buildInstance(String token, String siteid, int slotId, int number, IAdResponseCallback listener) {
		VideoRequest request = new VideoRequest();
		request.token = token;
		request.siteid = siteid;
		request.number = number;
		request.slotId = slotId;
		request.responseCallback = listener;
		return request;
	}

}
