/*
 * Builds, signs and sends image-ad requests, then hands results back to the caller's callback.
 * loadAd turns an ImageRequest into a JSON body holding site, impression, device, Android and geo
 * sections, and builds headers whose MD5 sign covers the token, that exact body and the timestamp.
 * It fills the request's url, header, data and method, then passes it to the inherited requestAd.
 * The outcome returns through onHttpRequestSuccess or onHttpRequestFailure, which forward it to
 * the request's responseCallback. A missing response or parsed model is reported as failure code
 * -2.
 */
package com.jalvaren.sdk.logic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jalvaren.sdk.AppcoachConfig;
import com.jalvaren.sdk.AppcoachSDK;
import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Md5Crypt;
import com.jalvaren.sdk.utils.SystemUtil;
import com.jalvaren.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImageAdEngine extends AbsAdEngine {

    protected ImageAdEngine(Context mContext) {
        super(mContext);
    }

    /**
     * The debug URL is used when either testing flag is true; the release URL is used only when
     * both are false.
     */
    @Override
	protected String getUrl() {
		//判断是否是线上还是测试环境产生不同url
		return AppcoachSDK.hasTestingEnvrinoment() || AppcoachConfig.hasTestingEnvironment() ? HTTP_DEBUG_URL:HTTP_RELEASE_URL;
	}

    @Override
	protected String getCacheDataFilePath() {
		return Constants.FileCacheContants.getImageDataCacheFilePath();
    }

    /**
     *
     * @param imageRequest /adcount/slotid/token/siteid在其中
     */
    public Request loadAd(ImageRequest imageRequest){
        /**
         * 广告请求参数为空返回
         */
        if(imageRequest != null && !TextUtils.isEmpty(imageRequest.siteid)) {
            // Whole seconds. This single value feeds both the signature and the
            // X-JalvaRen-Timestamp header, so the two always agree.
            long timestamp = System.currentTimeMillis()/1000;
            // The body is built first because the signature hashes this exact string, so it must
            // not be rebuilt or reformatted after signing.
            String requestJson = buildRequestParameter(imageRequest.siteid,imageRequest.slotId,imageRequest.number, imageRequest.orientation);
            LogPrinter.i("imagetest", " image request json : " + requestJson);
            // The same user agent string also goes into the body's device.ua field.
            HashMap<String, String> requestHeader = buildRequestHttpHeader(imageRequest.token, imageRequest.siteid, timestamp, requestJson, SystemUtil.getUserAgent(mContext));
            // The body is sent as the single element of the data list.
            ArrayList<String> data = new ArrayList<String>();
            data.add(requestJson);
            imageRequest.url = getUrl();
            imageRequest.header = requestHeader;
            imageRequest.data = data;
            // This is the same numeric method field that OfferQualityManager sets to 2 for its
            // upload.
            imageRequest.method = 1;
            // requestAd is inherited; its result comes back through the two onHttpRequest
            // callbacks below, which read request.responseCallback.
            requestAd(imageRequest);
            LogPrinter.i(TAG, "Request Image ad params, slotId:" + imageRequest.slotId + ",adCount:" + imageRequest.number + ", oritation:"
            		+ imageRequest.orientation);
        } else {
            LogPrinter.e(TAG, "request the siteid is empty");
            // With no site id nothing is sent and no callback fires; the caller sees null as the
            // only sign of failure.
            imageRequest = null;
        }
        return imageRequest;
    }

    /**
     * Reads the token and site id through Utils for this context, so an empty stored site id makes
     * the call return null.
     */
    public Request loadAd(Context context,int slotId,int number,int orientation,IAdResponseCallback responseCallback) {
        String token = Utils.getAppcoachToken(context);
        String siteid = Utils.getAppcoachVideoSiteId(context);

        ImageRequest imageRequest = ImageRequest.buildInstance(token,siteid,slotId,number,orientation,responseCallback);
        return loadAd(imageRequest);
    }

    @Override
    protected void onHttpRequestSuccess(Request request,Response response) {
        // A null model covers ImageRequest.parseResponse failing to parse, and it is reported as
        // error -2 with a null message.
        if(response == null || response.model == null){
            onHttpRequestFailure(request,-2,null);
            return;
        }
        if(request != null && request.responseCallback != null){
            request.responseCallback.onSuccess(request, response);
        }

    }

    @Override
    protected void onHttpRequestFailure(Request request, int errorCode, String errorMsg) {
        // Without a callback, both success and failure are dropped silently.
        if(request != null && request.responseCallback != null){
            request.responseCallback.onFailure(request,errorCode,errorMsg);
        }
    }

    /**
     * 构建HTTP请求头
     *
     * @param jalvarenToken AppcoachToken
     * @param jalvarenSiteId  AppcoachSiteId
     * @return HTTP请求头
     */
    private HashMap<String, String> buildRequestHttpHeader(String jalvarenToken,String  jalvarenSiteId,long timestamp,String requestBody,String ua){
        // The header values come from the arguments, except for the sign, which is computed here
        // from the token, body and timestamp.
        HashMap<String, String> result = new HashMap<String, String>();
        String sign  = buildSign(jalvarenToken,requestBody,timestamp);
        result.put("Content-type", "application/json;charset=UTF-8");
        result.put("X-JalvaRen-Site", jalvarenSiteId);
        result.put("X-Response-Format", "json");
        result.put("X-JalvaRen-Timestamp", String.valueOf(timestamp));
        result.put("X-JalvaRen-sign", sign);
        result.put("User-Agent", ua);
        return result;
    }

    @Deprecated
    private String buildSign(String jalvarenToken, String jsonStr, long timestamp) {
        // The empty check leaves out the token text, so a missing token gives MD5(body +
        // timestamp).
        StringBuffer sb = new StringBuffer();
        if(!TextUtils.isEmpty(jalvarenToken)){
            sb.append(jalvarenToken);
        }
        // For token "t", body "{}" and timestamp 1000, the MD5 input is "t{}1000". A null body
        // appends the text "null".
        sb.append(jsonStr).append(timestamp);
        return Md5Crypt.getMd5Str32(sb.toString());
    }

    /**
     * 构建HTTP 请求Body
     *
     * @return 请求json字符串
     */
    private String buildRequestParameter(String siteId,int slotId,int imageCount,int orientation){
        // The method returns null if any section throws JSONException.
        String jsonStr = null;
        try{
            JSONObject root = new JSONObject();
            //site json
            JSONObject siteJson = buildSiteJson(siteId);
            //impression json
            JSONArray impressionJson = buildImpression(imageCount,slotId);
            //device json
            JSONObject deviceJson = buildDeviceInfo(mContext, orientation);

            //android json
            JSONObject androidJson = buildAndroidDeviceInfo(mContext);
            //Geo json
            JSONObject geoJson = buildDeviceGeo(mContext);

            // geo is added only inside the device check, although it sits at the root next to
            // device rather than inside it.
            if(deviceJson != null){
                if(androidJson != null){
                    deviceJson.put("android", androidJson);
                }
                if(geoJson != null){
                    root.put("geo", geoJson);
                }
                root.put("device", deviceJson);
            }

            if(impressionJson != null){
                root.put("impression", impressionJson);
            }

            if(siteJson != null){
                root.put("site", siteJson);
            }
            // The sections built here produce impression, device, geo and site at the root, plus
            // android under device.
            jsonStr =  root.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * 构建Geo信息json
     *
     * @param context 上下文
     * @return Geo json
     */
    private JSONObject buildDeviceGeo(Context context) throws JSONException {
        HashMap<String, Object> kvMap = new LinkedHashMap<String, Object>();
        // Only the first two array entries are used, as latitude then longitude; a shorter or null
        // array leaves both null.
        String[] geo = RequsetParamter.getGeoValue(context);
        String latitude = null;
        String longitude = null;
        if(geo != null && geo.length >= 2){
            latitude = geo[0];
            longitude = geo[1];
        }
        // org.json's put with a null value removes the key, so lat and lng are omitted when no
        // location is known.
        kvMap.put("lat", latitude);
        kvMap.put("lng", longitude);
        // Milliseconds, unlike the seconds used for the signature timestamp.
        kvMap.put("time", System.currentTimeMillis());
        return buildJson(kvMap);
    }

    /**
     * 构建网站信息
     *
     * @param siteId JalvarenSiteID
     * @return json
     * @throws JSONException
     */
    private JSONObject buildSiteJson(String siteId) throws JSONException{
        HashMap<String, Object> kvMap = new LinkedHashMap<String, Object>();
        kvMap.put("id", siteId);
        return buildJson(kvMap);
    }

    /**
     * 构建广告展示信息
     *
     * @param adCount 请求广告数量
     * @param slotId 请求广告ID
     * @return json
     * @throws JSONException
     */
    private JSONArray buildImpression(int adCount,int slotId) throws JSONException{
        // The impression section is an array holding one object with the ad count and slot id.
        HashMap<String, Object> kvMap = new LinkedHashMap<String, Object>();
        kvMap.put("ads", adCount);
        kvMap.put("slotid", slotId);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(buildJson(kvMap));
        return jsonArray;
    }

    /**
     * 构造设备信息
     *
     * @throws JSONException
     */
    private JSONObject buildDeviceInfo(Context context,int orientation) throws JSONException{
        HashMap<String, Object> kvMap = new LinkedHashMap<String, Object>();
        kvMap.put("ctype",SystemUtil.getNetworkType(context));
        kvMap.put("locale", SystemUtil.getSystemLanguage());
        kvMap.put("ot", orientation);
        // Uses the field mContext rather than the context parameter; both are passed the same
        // value by buildRequestParameter.
        kvMap.put("ua",SystemUtil.getUserAgent(mContext));
        kvMap.put("os", buildOSInfo());
        kvMap.put("model", Build.MODEL);
        kvMap.put("manufacturer", Build.MANUFACTURER);
        // The nested builders catch their own JSONException, so a failing sub-field leaves a
        // partial object rather than aborting the request.
        kvMap.put("wifi", buildWifiInfo());
        kvMap.put("mobile_network", buildMobileNetworkInfo());
        kvMap.put("screen", buildScreenInfo());
        return buildJson(kvMap);
    }

    /**
     * 构建移动网络信息
     *
     * @return json
     */
    private JSONObject buildMobileNetworkInfo(){
        JSONObject json = new JSONObject();
        try{
            // The MCC/MNC pair is fetched twice, once for each index.
            json.put("mcc", SystemUtil.get_MCC_MCN(mContext)[0]);
            json.put("mnc", SystemUtil.get_MCC_MCN(mContext)[1]);
            json.put("ptype", SystemUtil.getPtype(mContext));
            json.put("cid", SystemUtil.getCellIdInfo(mContext));
            json.put("lac", SystemUtil.getLacInfo(mContext));
            json.put("sid", SystemUtil.getSidInfo(mContext));
            json.put("bid", SystemUtil.getBidInfo(mContext));
            json.put("nid", SystemUtil.getNidInfo(mContext));
            // If a put throws, the fields already added stay and the rest are skipped.
            json.put("operator", SystemUtil.getOperatorInfo(mContext));
        }catch(JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 构建屏幕信息
     *
     * @return json
     */
    private JSONObject buildScreenInfo(){
        JSONObject json = new JSONObject();
        try{
            // Index 0 is written as width and index 1 as height.
            json.put("width", SystemUtil.getScreenSize(mContext)[0]);
            json.put("height", SystemUtil.getScreenSize(mContext)[1]);
            json.put("ppi",  SystemUtil.getScreenPpiInfo(mContext));
            json.put("orientation",  SystemUtil.getScreentOritation(mContext));
        }catch(JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 构建WIFI信息
     *
     * @return json
     */
    private JSONObject buildWifiInfo(){
        JSONObject json = new JSONObject();
        try{
            json.put("ssid", SystemUtil.getWifiSSID(mContext));
        }catch(JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 构造Android OS信息 json
     *
     * @return json
     */
    private JSONObject buildOSInfo(){
        JSONObject json = new JSONObject();
        try{
            json.put("name", "Android");
            json.put("version", Build.VERSION.RELEASE);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 构建Android设备信息
     *
     * @param context 上下文
     * @return Android json
     */
    private JSONObject buildAndroidDeviceInfo(Context context) throws JSONException{
        HashMap<String, Object> kvMap = new LinkedHashMap<String, Object>();
        // Three identifier fields; any that comes back null is left out by JSONObject.put.
        kvMap.put("id", SystemUtil.getDevicesId(context));
        kvMap.put("imei", SystemUtil.getImeiCode(context));
        kvMap.put("gaid", SystemUtil.getGAId(context));
        return buildJson(kvMap);
    }

    /**
     * 构造kv结构json
     *
     * @param kvMap kv map结构
     * @return json
     */
    private JSONObject buildJson(HashMap<String, Object> kvMap) throws JSONException{
        // Returns null for a null or empty map, which is why callers check the built sections for
        // null.
        JSONObject jsonObject = null;
        if(kvMap == null || kvMap.size() == 0){
            return jsonObject;
        }
        jsonObject = new JSONObject();
        // kvMap is a LinkedHashMap at every call site, so keys are put in insertion order.
        for(String key: kvMap.keySet()){
            jsonObject.put(key, kvMap.get(key));
        }
        return jsonObject;
    }

    /**
     * getUrl chooses between these two endpoints.
     */
    private static final String HTTP_RELEASE_URL =  "https://api.adsdk.example/v1/m/image";
    private static final String HTTP_DEBUG_URL = "https://api.sandbox.adsdk.example/v1/showads";
    private static final String TAG = "Appcoach";
}
