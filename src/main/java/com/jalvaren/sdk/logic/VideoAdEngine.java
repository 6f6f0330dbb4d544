/*
 * Builds a video ad request, signs it, and sends it through the inherited requestAd. The request
 * reports back through onHttpRequestSuccess or onHttpRequestFailure. getRequestSign gathers
 * device, network, screen, locale and location values into one ampersand-joined string. loadAd
 * puts that string and its signature in the request data. A success with no parsed model goes down
 * the failure path. The failure path can set expires on the request and call loadAd again with the
 * same object, so the request's own state decides whether the failure is retried or reported.
 */
package com.jalvaren.sdk.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalvaren.sdk.AppcoachConfig;
import com.jalvaren.sdk.AppcoachSDK;
import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.logic.parser.VideoParser;
import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;

import java.util.ArrayList;

/**
 * Base engine for video ads. It builds and signs the request parameters. When a failure body
 * parses to a new expiry value, it sends the request again once instead of reporting the failure.
 */
public abstract class VideoAdEngine extends AbsAdEngine {

	/**
	 * Production endpoint. getUrl picks between this and the sandbox URL on every call, so a
	 * change to a testing flag applies to the next request.
	 */
	private static final String HTTP_VIDEO_URL = "https://api.adnetwork.example" + "/v1/m/video";
	private static final String HTTP_VIDEO_DEBUG_URL = "https://api.sandbox.adnetwork.example" + "/v1/m/video";

    protected VideoAdEngine(Context context) {
    	super(context);
    }

	@Override
	protected String getUrl() {
		// The sandbox URL is used if either the SDK or the config reports a testing environment.
		return AppcoachSDK.hasTestingEnvrinoment() || AppcoachConfig.hasTestingEnvironment() ? HTTP_VIDEO_DEBUG_URL : HTTP_VIDEO_URL;
	}

	@Override
	protected String getCacheDataFilePath() {
		return Constants.FileCacheContants.getVideoDataCacheFilePath();
	}

	/**
	 * Each optional value is added only when present: the first few checks skip null, and most
	 * later ones also skip an empty string. List order is the order in the signed string, so
	 * moving a block changes the signature. The ad count, expires, site id and slot id are always
	 * added. Each entry loses its spaces before joining, so ["a=1", "b=x y"] becomes "a=1&b=xy".
	 */
	protected String getRequestSign(VideoRequest request) {

		ArrayList<String> parameterArray = new ArrayList<String>();

        parameterArray.add(RequsetParamter.getAdCount(request.number));

		String androidId = RequsetParamter.getAndroidId(mContext);
		if (androidId != null) {
			parameterArray.add(androidId);
		}

		String imei = RequsetParamter.getAndroidImei(mContext);
		if (imei != null) {
			parameterArray.add(imei);
		}

        String connectionType = RequsetParamter.getCtype(mContext);
        if (connectionType != null) {
            parameterArray.add(connectionType);
        }

        String gaid = RequsetParamter.getAndroidGaid(mContext);
        if (gaid != null) {
            parameterArray.add(gaid);
        }

        String geoTime = RequsetParamter.getGeoTime();
        if (!TextUtils.isEmpty(geoTime)) {
            parameterArray.add(geoTime);
        }

        String model = RequsetParamter.getModel();
        if (!TextUtils.isEmpty(model)) {
            parameterArray.add(model);
        }

        String manufacturer = RequsetParamter.getManufacturer();
        if (!TextUtils.isEmpty(manufacturer)) {
            parameterArray.add(manufacturer);
        }

        String rooted = RequsetParamter.getRooted();
        if (!TextUtils.isEmpty(rooted)) {
            parameterArray.add(rooted);
        }

        String WifiSsid = RequsetParamter.getWifiSsid(mContext);
        if (!TextUtils.isEmpty(WifiSsid)) {
            parameterArray.add(WifiSsid);
        }

        String operator = RequsetParamter.getMobileNetworkOperator(mContext);
        Log.i("AdSdk", "mobileNetworkOperator : " + operator);
        if (!TextUtils.isEmpty(operator)) {
            parameterArray.add(operator);
        }
        String mcc = RequsetParamter.getMobileNetworkMcc(mContext);
        if(!TextUtils.isEmpty(mcc))
        {
            parameterArray.add(mcc);
        }
        String mnc = RequsetParamter.getMobileNetworkMnc(mContext);
        if(!TextUtils.isEmpty(mnc))
        {
            parameterArray.add(mnc);
        }
        String ptype = RequsetParamter.getMobileNetworkPtype(mContext);
        if(!TextUtils.isEmpty(ptype))
        {
            parameterArray.add(ptype);
        }
        String cid = RequsetParamter.getMobileNetworkCid(mContext);
        if(!TextUtils.isEmpty(cid))
        {
            parameterArray.add(cid);
        }
        String lac = RequsetParamter.getMobileNetworkLac(mContext);
        if(!TextUtils.isEmpty(lac))
        {
            parameterArray.add(lac);
        }
        String sid = RequsetParamter.getMobileNetworkSid(mContext);
        if(!TextUtils.isEmpty(sid))
        {
            parameterArray.add(sid);
        }
        String bid = RequsetParamter.getMobileNetworkBid(mContext);
        if(!TextUtils.isEmpty(bid))
        {
            parameterArray.add(bid);
        }
        String nid = RequsetParamter.getMobileNetworkNid(mContext);
        if(!TextUtils.isEmpty(nid))
        {
            parameterArray.add(nid);
        }

        String width = RequsetParamter.getScreenWidth(mContext);
        if(!TextUtils.isEmpty(width))
        {
            parameterArray.add(width);
        }
        String height = RequsetParamter.getScreenHeight(mContext);
        if(!TextUtils.isEmpty(height))
        {
            parameterArray.add(height);
        }
        String ppi = RequsetParamter.getScreenPpi(mContext);
        if(!TextUtils.isEmpty(ppi))
        {
            parameterArray.add(ppi);
        }
        String orientation = RequsetParamter.getScreenOrientation(mContext);
        if(!TextUtils.isEmpty(orientation))
        {
            parameterArray.add(orientation);
        }
        String lmt = RequsetParamter.checkIncentivized(mContext);
        if(!TextUtils.isEmpty(lmt))
        {
            parameterArray.add(lmt);
        }


        String latitude = null;
        String longitude = null;

        String[] geoArray = RequsetParamter.getGeoValue(mContext);
        // Latitude and longitude are added only as a pair. An array shorter than two elements, or
        // either value null, leaves both out.
        if (geoArray != null && geoArray.length >= 2) {
            latitude = geoArray[0];
            longitude = geoArray[1];
        }
        if (latitude != null && longitude != null) {
            parameterArray.add(latitude);
            parameterArray.add(longitude);
        }

        String locale = RequsetParamter.getLocale();
        if(locale != null)
        {
            parameterArray.add(locale);
        }
        String os = RequsetParamter.getOsName();
        if(os != null)
        {
            parameterArray.add(os);
        }
        String osv = RequsetParamter.getOsVersion();
        if(osv != null)
        {
            parameterArray.add(osv);
        }

        String ua = RequsetParamter.getUa(mContext);
        if (ua != null) {
            parameterArray.add(ua);
        }

        // A stored expires is used only if it is longer than 14 characters. A 10-character value
        // is ignored and a fresh value from RequsetParamter.getExpires is used instead. This is
        // the same length rule onHttpRequestFailure uses before it stores the value.
        if (request.expires != null && !request.expires.equals("") && request.expires.length() > 14) {
            String requestExpires = "expires=" + request.expires;
            parameterArray.add(requestExpires);
        } else {
            parameterArray.add(RequsetParamter.getExpires());
        }
        parameterArray.add(RequsetParamter.getSiteId(request.siteid));
        parameterArray.add(RequsetParamter.getSlotId(request.slotId));

        StringBuffer bf = new StringBuffer();
        for (String parameter : parameterArray) {
            // Every entry is followed by "&". The list always holds at least the ad count, so the
            // joined string always ends in "&" before the trim below.
            bf.append(parameter.replace(" ", "")).append("&");
        }
        String signAll = bf.toString();
        // Removes only the final separator, so "a=1&b=2&" becomes "a=1&b=2".
        if (signAll.endsWith("&")) {
            signAll = signAll.substring(0, signAll.lastIndexOf("&"));
        }

		return signAll;
	}

	/**
	 * Returns the same request object after sending it, or null when the request is null or has no
	 * site id. In that case nothing is sent and no callback fires.
	 */
	public Request loadAd(VideoRequest request) {
		if (request != null && !TextUtils.isEmpty(request.siteid)) {
			ArrayList<String> valuedParameterArray = new ArrayList<String>();

			String requestSign = getRequestSign(request);

            valuedParameterArray.add(requestSign);

			// The signature covers exactly the string stored as the first data entry. Any change
			// to getRequestSign after this point would make the two disagree.
			String sign = RequsetParamter.getSign(requestSign, request.token);

			valuedParameterArray.add(sign);

			request.url = getUrl();
			request.data = valuedParameterArray;
			// The data list holds exactly two entries: the parameter string, then the signature.
			request.method = 0;

			requestAd(request);
			LogPrinter.i("AdSdk", "Request Video ad params, " + "slotId:" + request.slotId + ",adCount:"
					+ request.number);
		} else {
			LogPrinter.e("AdSdk", "request the siteid is empty");
			request = null;
		}

		return request;
	}

	/**
	 * Reads the video token and site id from Utils. A missing site id makes the other overload
	 * return null.
	 */
	public Request loadAd(Context context, int slotId, int adCount, IAdResponseCallback listener) {
		String token = Utils.getAppcoachVideoToken(context);
		String siteid = Utils.getAppcoachVideoSiteId(context);
		VideoRequest request = VideoRequest.buildInstance(token, siteid, slotId, adCount, listener);
		return loadAd(request);
	}

	@Override
	protected void onHttpRequestSuccess(Request request, Response response) {
		LogPrinter.i("video","VideoAdEngine onHttpRequestSuccess ");
        if (request != null && request.responseCallback != null) {
            if (response != null && response.model != null) {
                request.responseCallback.onSuccess(request, response);
            } else {
                onHttpRequestFailure(request, -2, null);
            }
        }
	}

	@Override
	protected void onHttpRequestFailure(Request request, int errorCode, String responseData) {
		LogPrinter.i("video","VideoAdEngine onHttpRequestFailure responseData="+responseData);
		if(responseData != null && !responseData.equals(""))
        {
            VideoParser videoParser = new VideoParser();
            responseData = videoParser.parserFailureXML(responseData);

            // The null check on expires limits this to one resend per request object, because the
            // resend below sets it. A second failure with a long value then reaches the callback.
            if(responseData != null && !responseData.equals("") && responseData.length() > 14 && request instanceof VideoRequest
                    && ((VideoRequest) request).expires == null)
            {
                VideoRequest videoRequest = (VideoRequest) request;
                videoRequest.expires = responseData;
                loadAd(videoRequest);
                // Returning here means the first failure is not reported to the callback.
                return;
            }
        }

        if (request != null && request.responseCallback != null) {
            request.responseCallback.onFailure(request, errorCode, responseData);
        }

	}

}
