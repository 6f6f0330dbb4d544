/*
 * Builds the separate "key=value" pieces of an ad request query string from device, network,
 * screen, location and account data, plus a SHA-256 signature and an expiry stamp. Each static
 * getter pairs one of the key constants with a value read from SystemUtil, Build, shared
 * preferences or the clock, and most of them URL-encode that value as UTF-8 first. The getters
 * differ in what they return when the value is empty or cannot be encoded: some return null so the
 * caller can drop the parameter, and others return the bare key with nothing after the equals
 * sign. makeTarckingClk then joins any number of such pieces into one "?a=1&b=2" query. The class
 * holds only static final constants, so the getters keep no shared state and can be called in any
 * order.
 */
package com.jalvaren.sdk.logic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jalvaren.sdk.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RequsetParamter {
    /**
     * Every key constant already ends in "=", so a getter forms a parameter by appending the value
     * right after it. For example, SITE_ID plus "42" gives "siteid=42".
     */
    public static final String SITE_ID = "siteid=";
    public static final String SLOT_ID = "slotid=";
    public static final String GEO_LAT = "device.geo.lat=";
    public static final String GEO_LNG = "device.geo.lng=";
    public static final String GEO_TIME = "device.geo.time=";
    public static final String SIGN = "sign=";
    public static final String OS_NAME = "device.os.name=";
    public static final String OS_VERSION = "device.os.version=";
    public static final String ANDROID_ID = "device.android.id=";
    public static final String ANDROID_IMEI = "device.android.imei=";
    public static final String ANDROID_GAID = "device.android.gaid=";
    public static final String UA = "device.ua=";
    public static final String INCENTIVIZED = "incentivized=";
    public static final String LOCALE = "device.locale=";
    public static final String CTYPE = "device.ctype=";
    public static final String MANUFACTURER = "device.manufacturer=";
    public static final String MODEL = "device.model=";
    public static final String ROOTED = "device.rooted=";
    public static final String WIFI_SSID = "device.wifi.ssid=";
    public static final String MOBILE_NETWORK_OPERATOR = "device.mobile_network.operator=";
    public static final String MOBILE_NETWORK_MCC = "device.mobile_network.mcc=";
    public static final String MOBILE_NETWORK_MNC = "device.mobile_network.mnc=";
    public static final String MOBILE_NETWORK_PTYPE = "device.mobile_network.ptype=";
    public static final String MOBILE_NETWORK_CID = "device.mobile_network.cid=";
    public static final String MOBILE_NETWORK_LAC = "device.mobile_network.lac=";
    public static final String MOBILE_NETWORK_SID = "device.mobile_network.sid=";
    public static final String MOBILE_NETWORK_BID = "device.mobile_network.bid=";
    public static final String MOBILE_NETWORK_NID = "device.mobile_network.nid=";
    public static final String SCREEN_WIDTH = "device.screen.width=";
    public static final String SCREEN_HEIGHT = "device.screen.height=";
    public static final String SCREEN_PPI = "device.screen.ppi=";
    public static final String SCREEN_ORIENTATION = "device.screen.orientation=";
    public static final String EXPIRES = "expires=";
    public static final String AD_COUNT = "count=";
    public static final String CLK_DOWN_X = "down.x=";
    public static final String CLK_DOWN_Y = "down.y=";
    public static final String CLK_UP_X = "up.x=";
    public static final String CLK_UP_Y = "up.y=";
    public static final String IOS_IDFA = "device.ios.idfa=";

    /**
     * The site id is appended as given, without URL encoding, and a null id becomes "siteid=null"
     * through string concatenation.
     */
    public static String getSiteId(String siteId) {
        return SITE_ID + siteId;
    }

    /**
     * Produces a UTC timestamp five days ahead of now, written as yyyyMMdd, a literal T, HHmmss
     * and a literal Z.
     */
    public static String getExpires() {
        SimpleDateFormat yf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat hf = new SimpleDateFormat("HHmmss");
        Calendar calendar = Calendar.getInstance();
        // The formatters still use the default time zone, so the calendar itself is moved back by
        // the zone offset plus the daylight offset, which makes the printed fields read as UTC. In
        // a zone at +8 hours with no daylight saving, 28,800,000 ms are subtracted, and a local
        // 14:30:00 prints as 063000.
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
        // The five days are added after the shift, so the expiry stays in UTC. Calendar rolls the
        // date part over month and year ends.
        calendar.add(Calendar.DATE, 5);
        Date date = calendar.getTime();
        String time = yf.format(date) + "T" + hf.format(date) + "Z";
        return EXPIRES + time;
    }

    /**
     * The int is written in plain decimal, so a negative slot such as -3 gives "slotid=-3".
     */
    public static String getSlotId(int slotId) {
        return SLOT_ID + String.valueOf(slotId);
    }

    /**
     * Reads the flag from the "jalvaren_video" preferences. When the key was never stored, the
     * value is 1.
     */
    public static String checkIncentivized(Context context) {
        // The result looks like "incentivized=1" when the key is absent, or carries the stored int
        // otherwise.
        return INCENTIVIZED + context.getSharedPreferences("jalvaren_video", Context.MODE_PRIVATE).getInt("jalvaren_incentivized", 1);
    }

    public static String getAdCount(int count) {
        // Counts below one, including zero and negatives, are raised to 1, so getAdCount(0) gives
        // "count=1" and getAdCount(3) gives "count=3". There is no upper bound.
        if (count < 1) {
            count = 1;
        }
        return AD_COUNT + (count + "");
    }


    public static String getOsName() {
        // The OS name is a fixed literal and is not read from the device.
        return OS_NAME + "android";
    }

    public static String getOsVersion() {
        // The release string from Build is appended without URL encoding, unlike most other
        // getters here.
        StringBuffer buffer = new StringBuffer(OS_VERSION);
        buffer.append(Build.VERSION.RELEASE);
        return buffer.toString();
    }

    /**
     * Returns null when SystemUtil gives no id or when encoding yields nothing; otherwise the id
     * follows the key, URL-encoded as UTF-8. The IMEI, user agent, locale, connection type and
     * operator getters share this null-on-empty shape.
     */
    public static String getAndroidId(Context context) {
        String responseResult = null;
        String deviceId = SystemUtil.getDevicesId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            try {
                responseResult = URLEncoder.encode(deviceId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If encoding threw, responseResult is still null at this point, so the method returns
            // null rather than a bare key.
            if (responseResult == null || "".equals(responseResult)) return null;
            responseResult = ANDROID_ID + responseResult;
        }
        return responseResult;
    }

    /**
     * Follows the same steps as getAndroidId, using the IMEI from SystemUtil under the imei key.
     */
    public static String getAndroidImei(Context context) {
        String responseResult = null;
        String imei = SystemUtil.getImeiCode(context);
        if (!TextUtils.isEmpty(imei)) {
            try {
                responseResult = URLEncoder.encode(imei, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return null;
            responseResult = ANDROID_IMEI + responseResult;
        }
        return responseResult;
    }

    /**
     * Unlike the getters around it, this one does not URL-encode the advertising id. A null or
     * empty id gives null.
     */
    public static String getAndroidGaid(Context context) {
        String responseResult = SystemUtil.getGAId(context);
        if (responseResult == null || "".equals(responseResult)) return null;
        return ANDROID_GAID + responseResult;
    }

    public static String getUa(Context context) {
        String ua = SystemUtil.getUserAgent(context);
        String responseResult = null;
        // A user agent can hold spaces, slashes and parentheses. URLEncoder turns these into "+"
        // and percent escapes so the value cannot split the query; a space becomes "+" and a "/"
        // becomes "%2F".
        if (!TextUtils.isEmpty(ua)) {
            try {
                responseResult = URLEncoder.encode(ua, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return null;
            responseResult = UA + responseResult;
        }
        return responseResult;
    }

    /**
     * The system language is encoded and placed under the device.locale key, and an empty language
     * yields null.
     */
    public static String getLocale() {
        String responseResult = null;
        String language = SystemUtil.getSystemLanguage();
        if (!TextUtils.isEmpty(language)) {
            try {
                responseResult = URLEncoder.encode(language, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return null;
            responseResult = LOCALE + responseResult;
        }
        return responseResult;
    }

    /**
     * Returns null when SystemUtil reports no network type, so the caller can leave the parameter
     * out.
     */
    public static String getCtype(Context context) {
        String responseResult = null;
        String networkType = SystemUtil.GetNetworkType(context);
        if (!TextUtils.isEmpty(networkType)) {
            try {
                responseResult = URLEncoder.encode(networkType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return null;
            responseResult = CTYPE + responseResult;
        }
        return responseResult;
    }

    /**
     * Always returns a two-element array with latitude first. Both entries are null when there is
     * no usable reading.
     */
    public static String[] getGeoValue(Context context) {
        String[] result = new String[2];
        result[0] = null;
        result[1] = null;
        float[] gpsValue = SystemUtil.getGPSValue(context);
        // -1000 marks a missing reading. It is below the -360 limit tested later, so a null or
        // too-short gpsValue array falls through to the null result.
        float lat = -1000;
        float lng = -1000;
        if (gpsValue != null && gpsValue.length >= 2) {
            lat = gpsValue[0];
            lng = gpsValue[1];
        }
        // Both coordinates must be above -360; if either fails, both entries stay null. For
        // example, {31.5, 121.25} gives "device.geo.lat=31.5" and "device.geo.lng=121.25", while a
        // null array leaves lat at -1000 and returns {null, null}.
        if (!(lat > -360 && lng > -360)) return result;
        result[0] = GEO_LAT + lat;
        result[1] = GEO_LNG + lng;
        return result;
    }

    /**
     * Returns "sign=" followed by the lowercase hex SHA-256 of siteKey, with a newline and
     * secertKey appended when secertKey is non-empty. A null or empty secertKey means siteKey
     * alone is hashed. If SHA-256 is unavailable, Encode returns null and the result is
     * "sign=null".
     */
    public static String getSign(String siteKey, String secertKey) {
        StringBuffer input = new StringBuffer(siteKey);
        if (!TextUtils.isEmpty(secertKey)) {
            // The newline sits between the two keys, so splitting "abc" as "a"+"bc" or as "ab"+"c"
            // hashes different inputs.
            input.append("\n").append(secertKey);
        }

        String encodeStr = Encode(input.toString());
        return SIGN + encodeStr;
    }

    /**
     * Hashes the string's bytes in the platform default charset with SHA-256 and passes the
     * 32-byte digest to bytes2Hex. Returns null when the algorithm cannot be found.
     */
    private static String Encode(String resource) {
        byte[] input = resource.getBytes();
        String result = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(input);
            byte[] resultByte = messageDigest.digest();
            result = bytes2Hex(resultByte);
        } catch (NoSuchAlgorithmException e) {
            // no SHA-256 available: result stays null
        }

        return result;
    }

    /**
     * Turns each byte into two lowercase hex digits, so the 32 digest bytes become 64 characters.
     */
    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF maps the signed byte into 0 to 255 before formatting. Byte -1
            // becomes 255 and prints as "ff" instead of the "ffffffff" that the negative int would
            // give.
            tmp = Integer.toHexString(bts[i] & 0xFF);
            // Values under 16 give a single digit and get a leading zero. Byte 10 gives "a" and is
            // written as "0a", which keeps every byte exactly two characters wide.
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * Stamps the request with the current time in milliseconds since the epoch. The digits pass
     * through URLEncoder unchanged.
     */
    public static String getGeoTime() {
        String responseResult = null;

        String geoTime = String.valueOf(System.currentTimeMillis());
        if (!TextUtils.isEmpty(geoTime)) {
            try {
                responseResult = URLEncoder.encode(geoTime, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // From here on, when no value is available or encoding fails, the getters fall back to
            // the bare key, such as "device.geo.time=", instead of null.
            if (responseResult == null || "".equals(responseResult)) return GEO_TIME;
            responseResult = GEO_TIME + responseResult;
        } else {
            responseResult = GEO_TIME;
        }
        return responseResult;
    }

    public static String getModel() {
        String responseResult = null;

        // Encoding escapes spaces and symbols in the model name: "AB 12" gives
        // "device.model=AB+12", and an empty model gives "device.model=".
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            try {
                responseResult = URLEncoder.encode(model, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return MODEL;
            responseResult = MODEL + responseResult;
        } else {
            responseResult = MODEL;
        }
        return responseResult;
    }

    /**
     * Works like getModel for Build.MANUFACTURER, including the fallback to the bare key.
     */
    public static String getManufacturer() {
        String responseResult = null;

        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            try {
                responseResult = URLEncoder.encode(manufacturer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return MANUFACTURER;
            responseResult = MANUFACTURER + responseResult;
        } else {
            responseResult = MANUFACTURER;
        }
        return responseResult;
    }

    /**
     * Returns null in every case, so the ROOTED key is never paired with a value here.
     */
    public static String getRooted() {
        return null;
    }

    /**
     * An empty or missing SSID gives the bare "device.wifi.ssid=" rather than null, and an SSID
     * containing quotes or spaces is percent-encoded.
     */
    public static String getWifiSsid(Context context) {
        String responseResult = null;

        String wifiSsid = SystemUtil.getWifiSSID(context);
        if (!TextUtils.isEmpty(wifiSsid)) {
            try {
                responseResult = URLEncoder.encode(wifiSsid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return WIFI_SSID;
            responseResult = WIFI_SSID + responseResult;
        } else {
            responseResult = WIFI_SSID;
        }
        return responseResult;
    }

    public static String getMobileNetworkOperator(Context context) {
        String responseResult = null;
        String mobileNetworkOperator = SystemUtil.getOperatorInfo(context);
        if (!TextUtils.isEmpty(mobileNetworkOperator)) {
            try {
                responseResult = URLEncoder.encode(mobileNetworkOperator, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Unlike the other getters, this one returns straight from the catch block.
                // responseResult is still null there, so an encoding failure yields null.
                return responseResult;
            }
            if (responseResult == null || "".equals(responseResult)) return null;
            responseResult = MOBILE_NETWORK_OPERATOR + responseResult;
        }
        return responseResult;
    }

    public static String getMobileNetworkMcc(Context context) {
        String responseResult = null;

        // Index 0 of the array from get_MCC_MCN supplies the mcc value. getMobileNetworkMnc reads
        // index 1 through its own separate call.
        String mobileNetworkMcc = "" + SystemUtil.get_MCC_MCN(context)[0];
        if (!TextUtils.isEmpty(mobileNetworkMcc)) {
            try {
                responseResult = URLEncoder.encode(mobileNetworkMcc, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return MOBILE_NETWORK_MCC;
            responseResult = MOBILE_NETWORK_MCC + responseResult;
        } else {
            responseResult = MOBILE_NETWORK_MCC;
        }
        return responseResult;
    }

    public static String getMobileNetworkMnc(Context context) {
        String responseResult = null;

        String mobileNetworkMnc = "" + SystemUtil.get_MCC_MCN(context)[1];
        if (!TextUtils.isEmpty(mobileNetworkMnc)) {
            try {
                responseResult = URLEncoder.encode(mobileNetworkMnc, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return MOBILE_NETWORK_MNC;
            responseResult = MOBILE_NETWORK_MNC + responseResult;
        } else {
            responseResult = MOBILE_NETWORK_MNC;
        }
        return responseResult;
    }

    public static String getMobileNetworkPtype(Context context) {
        String responseResult = null;

        // The ptype, cid, lac, sid, bid and nid getters all follow one pattern. The SystemUtil
        // value is turned into text by concatenating it with "", then encoded and placed under its
        // key, with the bare key as the fallback.
        String mobileNetworkPtype = "" + SystemUtil.getPtype(context);
        if (!TextUtils.isEmpty(mobileNetworkPtype)) {
            try {
                responseResult = URLEncoder.encode(mobileNetworkPtype, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult))
                return MOBILE_NETWORK_PTYPE;
            responseResult = MOBILE_NETWORK_PTYPE + responseResult;
        } else {
            responseResult = MOBILE_NETWORK_PTYPE;
        }
        return responseResult;
    }

    public static String getMobileNetworkCid(Context context) {
        String responseResult = null;

        String mobileNetworkCid = "" + SystemUtil.getCellIdInfo(context);
        if (!TextUtils.isEmpty(mobileNetworkCid)) {
            try {
                responseResult = URLEncoder.encode(mobileNetworkCid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return MOBILE_NETWORK_CID;
            responseResult = MOBILE_NETWORK_CID + responseResult;
        } else {
            responseResult = MOBILE_NETWORK_CID;
        }
        return responseResult;
    }

    public static String getMobileNetworkLac(Context context) {
        String responseResult = null;

        String mobileNetworkLac = "" + SystemUtil.getLacInfo(context);
        if (!TextUtils.isEmpty(mobileNetworkLac)) {
            try {
                responseResult = URLEncoder.encode(mobileNetworkLac, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return MOBILE_NETWORK_LAC;
            responseResult = MOBILE_NETWORK_LAC + responseResult;
        } else {
            responseResult = MOBILE_NETWORK_LAC;
        }
        return responseResult;
    }

    public static String getMobileNetworkSid(Context context) {
        String responseResult = null;

        String mobileNetworkSid = "" + SystemUtil.getSidInfo(context);
        if (!TextUtils.isEmpty(mobileNetworkSid)) {
            try {
                responseResult = URLEncoder.encode(mobileNetworkSid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return MOBILE_NETWORK_SID;
            responseResult = MOBILE_NETWORK_SID + responseResult;
        } else {
            responseResult = MOBILE_NETWORK_SID;
        }
        return responseResult;
    }

    public static String getMobileNetworkBid(Context context) {
        String responseResult = null;

        String mobileNetworkBid = "" + SystemUtil.getBidInfo(context);
        if (!TextUtils.isEmpty(mobileNetworkBid)) {
            try {
                responseResult = URLEncoder.encode(mobileNetworkBid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return MOBILE_NETWORK_BID;
            responseResult = MOBILE_NETWORK_BID + responseResult;
        } else {
            responseResult = MOBILE_NETWORK_BID;
        }
        return responseResult;
    }

    public static String getMobileNetworkNid(Context context) {
        String responseResult = null;

        String mobileNetworkNid = "" + SystemUtil.getNidInfo(context);
        if (!TextUtils.isEmpty(mobileNetworkNid)) {
            try {
                responseResult = URLEncoder.encode(mobileNetworkNid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return MOBILE_NETWORK_NID;
            responseResult = MOBILE_NETWORK_NID + responseResult;
        } else {
            responseResult = MOBILE_NETWORK_NID;
        }
        return responseResult;
    }

    public static String getScreenWidth(Context context) {
        String responseResult = null;

        // The width comes from index 0 of getScreenSize, and getScreenHeight reads index 1 through
        // its own call.
        String screenWidth = "" + SystemUtil.getScreenSize(context)[0];
        if (!TextUtils.isEmpty(screenWidth)) {
            try {
                responseResult = URLEncoder.encode(screenWidth, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return SCREEN_WIDTH;
            responseResult = SCREEN_WIDTH + responseResult;
        } else {
            responseResult = SCREEN_WIDTH;
        }
        return responseResult;
    }

    public static String getScreenHeight(Context context) {
        String responseResult = null;

        String screenHeight = "" + SystemUtil.getScreenSize(context)[1];
        if (!TextUtils.isEmpty(screenHeight)) {
            try {
                responseResult = URLEncoder.encode(screenHeight, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return SCREEN_HEIGHT;
            responseResult = SCREEN_HEIGHT + responseResult;
        } else {
            responseResult = SCREEN_HEIGHT;
        }
        return responseResult;
    }

    public static String getScreenPpi(Context context) {
        String responseResult = null;

        // The ppi value is turned into text, encoded and placed under its key, falling back to
        // "device.screen.ppi=".
        String screenPpi = "" + SystemUtil.getScreenPpiInfo(context);
        if (!TextUtils.isEmpty(screenPpi)) {
            try {
                responseResult = URLEncoder.encode(screenPpi, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return SCREEN_PPI;
            responseResult = SCREEN_PPI + responseResult;
        } else {
            responseResult = SCREEN_PPI;
        }
        return responseResult;
    }

    public static String getScreenOrientation(Context context) {
        String responseResult = null;

        // The orientation value from SystemUtil is encoded the same way, with
        // "device.screen.orientation=" as the fallback.
        String screenOrientation = "" + SystemUtil.getScreentOritation(context);
        if (!TextUtils.isEmpty(screenOrientation)) {
            try {
                responseResult = URLEncoder.encode(screenOrientation, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (responseResult == null || "".equals(responseResult)) return SCREEN_ORIENTATION;
            responseResult = SCREEN_ORIENTATION + responseResult;
        } else {
            responseResult = SCREEN_ORIENTATION;
        }
        return responseResult;
    }

    /**
     * Joins the given pieces into a query string that starts with "?" and separates them with "&".
     * No encoding happens here, so each piece must already be in key=value form. For ("down.x=12",
     * "up.x=15") the result is "?down.x=12&up.x=15", and no arguments or a null array give "".
     */
    public static String makeTarckingClk(String...params) {
        String trackResult = "";

        if (params == null || params.length < 1) return trackResult;

        StringBuffer sBuffer= new StringBuffer();
        sBuffer.append("?");
        for (int i = 0; i < params.length; i++) {
            // A null element is appended as the text "null", and an empty element leaves a doubled
            // "&&".
            sBuffer.append(params[i]).append("&");
        }

        trackResult = sBuffer.toString();
        // The loop leaves one trailing "&" after the last piece, and cutting at its last index
        // removes exactly that one.
        if (trackResult.endsWith("&")) {
            trackResult = trackResult.substring(0, trackResult.lastIndexOf("&"));
        }
       return trackResult;
    }
}
