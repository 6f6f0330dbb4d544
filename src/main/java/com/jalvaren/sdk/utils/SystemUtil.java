/*
 * Static helpers that read OS, device, network, telephony, location and screen details from
 * Android system services and Build fields, and return them as strings, ints or small arrays. The
 * methods share no mutable state: most query the system again on each call from the Context passed
 * in, and a few return constants. Lookups that need a runtime permission check it first and fall
 * back to null, -1 or a default array if it is denied. Methods such as isNetWorking, getMacAddress
 * and getWifiSSID use the Context directly, so they need a non-null Context.
 */
package com.jalvaren.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvaren.sdk.AppcoachConstants;

import java.util.Locale;

/**
 * 系统与设备信息工具类
 */
public class SystemUtil {

	// 无网络
	protected static final int NO_NET = 0;
	// WIFI
	protected static final int WIFI = 1;
	// 移动网，可以完成基本通信(信 令、 短信等)
	protected static final int MOBILE_GOOD = 3;
	// 移动网络比较弱，可能会影响通信
	protected static final int MOBILE_BAD = 4;

	static int VERSION_CODE = -1;

	/**
	 * 获取客户操作系统版本
	 * 
	 * @return
	 */
	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取操作系统版本名称
	 * 
	 * @return
	 */
	public static String getOsVersionName() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机持有者的手机型号
	 * 
	 * @return String
	 */
	public static String getDeviceMobel() {
        return Build.MODEL;
    }


	/**
	 * 获取手机持有者的品牌
	 *
	 * @return String
	 */
	public static String getDeviceBrand() {
        return Build.BRAND;
    }

	/**
	 * 获取网络类型
	 */
	public static String GetNetworkType(Context context) {
		// Returns "WIFI", "2G", "3G" or "4G". It returns null when there is no connected active
		// network, when the connection is neither Wi-Fi nor mobile, or when a mobile subtype
		// cannot be classified.
		String strNetworkType = null;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// The subtype name is kept so that the default branch can classify subtype codes
				// the switch does not list.
				strNetworkType = networkInfo.getSubtypeName();
				int nType = networkInfo.getSubtype();

				switch (nType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						strNetworkType = "2G";
						break;

					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						strNetworkType = "3G";
						break;

					case TelephonyManager.NETWORK_TYPE_LTE:
						strNetworkType = "4G";
						break;
					// Unlisted subtype codes fall back to the subtype name. A name of "TD-SCDMA",
					// "WCDMA" or "CDMA2000" becomes "3G", while a name such as "NR" is not an
					// accepted label and is reset to null.
					default:
						if (strNetworkType != null) {
							if (strNetworkType.equalsIgnoreCase("TD-SCDMA") || strNetworkType.equalsIgnoreCase("WCDMA") || strNetworkType.equalsIgnoreCase("CDMA2000")) {
								strNetworkType = "3G";
							} else if (!"2G".equalsIgnoreCase(strNetworkType) && !"3G".equalsIgnoreCase(strNetworkType) && !"4G".equalsIgnoreCase(strNetworkType)) {
								strNetworkType = null;
							}
						}
						break;
				}

				LogPrinter.i("cocos2d-x", "Network getSubtype : " + Integer.valueOf(nType).toString());
			}
		}

		LogPrinter.i("cocos2d-x", "Network Type : " + strNetworkType);

		return strNetworkType;
	}

	/**
	 * 检查当前网络类型
	 *
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		// Every path that matches none of the four special mobile types returns "WIFI". That
		// includes a null Context, no active network, an unavailable network, and an ordinary
		// TYPE_MOBILE connection, which is never tested here.
		if (context == null)
			return "WIFI";

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return "WIFI";
		}

		if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
			return "MOBILE_DUN";
		} else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
			return "TYPE_MOBILE_HIPRI";
		} else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS) {
			return "TYPE_MOBILE_MMS";
		} else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
			return "TYPE_MOBILE_SUPL";
		}

		return "WIFI";
	}

	/**
	 * 检查网络是否在工作
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorking(Context context) {

		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager == null)
			return false;
		NetworkInfo[] infos = connectManager.getAllNetworkInfo();
		if (infos == null)
			return false;

		// 查看当前是否有连接的网络
		for (int index = 0; index < infos.length; index++) {
			if (infos[index].getState() == NetworkInfo.State.CONNECTED)
				return true;
		}

		return false;
	}

	/**
	 * 检查当前wifi状态
	 * 
	 * @param context
	 * @return
	 */
	protected static boolean isWifiWorking(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Tests only the type of the active network, not whether it is connected.
		if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI)
			result = true;

		return result;
	}

	/**
	 * 获取IMEI信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getImeiCode(Context context) {
		String strImei = null;

		String perFormance_state = Manifest.permission.READ_PHONE_STATE;
		int state = ContextCompat.checkSelfPermission(context, perFormance_state);
		// Gives null when READ_PHONE_STATE is not granted or the device reports PHONE_TYPE_NONE;
		// otherwise it returns getDeviceId().
		if (state == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager phoneMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int type = phoneMgr.getPhoneType();
			if (type != TelephonyManager.PHONE_TYPE_NONE) {
				strImei = phoneMgr.getDeviceId();
			}
		}

		return strImei;
	}

	public static String getGAId(Context context) {
		if (context == null)
			return null;

		// The id is read from a static field on AppcoachConstants, not fetched here; the Context
		// only decides whether null is returned.
		return AppcoachConstants.googleAdvertisingId;
	}

	/**
	 * The version code and version name are fixed literals that must be kept in step. The name is
	 * the one appended to the WebView user agent.
	 */
	public static String getAdSdkVersionCode() {
		// 更改sdk版本时使用此方法
		return "1029";
	}

	public static String getAdSdkVersionName() {
		// 更改sdk版本时使用此方法
		return "2.9.4";
	}

	/**
	 * 获取useragent信息
	 * 
	 * @param ctx
	 * @return
	 */
	static public String getUserAgent(Context ctx) {
		String result = null;

		if (ctx == null) {
			return null;
		}

		// A WebView is built only to read its default user agent, so this should run on the main
		// thread, as WebView requires. For example, "Mozilla/5.0 …" becomes "Mozilla/5.0 …
		// AppcoachSDK/2.9.4", and an empty agent gives null.
		WebView webView = new WebView(ctx);
		WebSettings webSettings = webView.getSettings();
		String userAgent = webSettings.getUserAgentString();
		if (!TextUtils.isEmpty(userAgent)) {
			result = userAgent + " AppcoachSDK/" + getAdSdkVersionName();
		}

		return result;
	}

	/**
	 * 获取MAC 地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		// 获取wifi管理器
		WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The empty string is returned only when no WifiManager is available; otherwise the result
		// is whatever the current connection info reports.
		if (wifiMng != null) {
			WifiInfo wifiInfo = wifiMng.getConnectionInfo();
			// 获取物理地址
			return wifiInfo.getMacAddress();
		}
		return "";
	}

	public static String getDevicesId(Context context) {
		// Reads Settings.Secure.ANDROID_ID without any permission check.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getUserAgent() {
		// Builds Android_<SDK_INT>_<RELEASE>_<BRAND>_<MODEL>. For example, SDK 28 with release "9"
		// gives "Android_28_9_" followed by the brand, an underscore and the model. This overload
		// is unrelated to the WebView-based getUserAgent(Context).
		StringBuffer sbuffer = new StringBuffer();

		sbuffer.append("Android");
		sbuffer.append("_");
		sbuffer.append(getOSVersion()); // 定义操作系统版本
		sbuffer.append("_");
		sbuffer.append(getOsVersionName()); // 定义操作系统名
		sbuffer.append("_");
		sbuffer.append(getDeviceBrand()); // 手机厂商商标
		sbuffer.append("_");
		sbuffer.append(getDeviceMobel()); // 手机型号

		return sbuffer.toString();
	}

	public static String getSystemLanguage() {
		// Returns only the language code of the default locale, such as "en", without the country.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 获取GPS 值
	 * 
	 * @param context
	 * @return
	 */
	public static float[] getGPSValue(Context context) {
		// Index 0 holds latitude and index 1 holds longitude. These initial values are returned
		// unchanged whenever a check below fails or no last location is known.
		float[] values = {-1000.0f, 1000.0f };
		if (context == null) {
			return values;
		}
		// 需要同时拥有精确和粗略定位权限
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return values;
		}
		LocationManager loc = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (loc == null) {
			return values;
		}
		// Returns early when the GPS provider is off, even if another provider could be enabled.
		boolean gpsEnabled = loc.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gpsEnabled) {
			return values;
		}
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		// 设置是否产生费用
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Passing true limits the choice to enabled providers. getLastKnownLocation returns a
		// cached fix and does not request a new one, so the values may be old.
		String provider = loc.getBestProvider(criteria, true);
		if (TextUtils.isEmpty(provider)) {
			return values;
		}
		Location location = loc.getLastKnownLocation(provider);
		if (location != null) {
			// Each double is narrowed to float, which keeps about seven significant digits.
			values[0] = (float) location.getLatitude();
			values[1] = (float) location.getLongitude();
		}
		return values;
	}

	/**
	 * 获取连接WiFi的SSID值
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String ssid = wifiManager.getConnectionInfo().getSSID();
		// A known SSID is reported wrapped in double quotes; the quotes are stripped, so
		// "\"home\"" becomes home. A null or empty SSID passes through unchanged.
		if (!TextUtils.isEmpty(ssid)) { // delete "
			ssid = ssid.replace("\"", "");
		}
		return ssid;
	}

	/**
	 * MCC+MNC 移动用户所属国家代号和移动网络号码
	 * 
	 * @param context
	 * @return
	 */
	public static String[] get_MCC_MCN(Context context) {
		String[] sResult = new String[2];

		// network operator
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getNetworkOperator();
		// The operator string is the MCC followed by the MNC, so "12345" gives ["123", "45"]. A
		// string of exactly three characters leaves index 1 null, and a shorter or empty string
		// leaves both entries null.
		if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
			sResult[0] = operator.substring(0, 3);
			if (operator.length() > 3) {
				sResult[1] = operator.substring(3);
			}
		}
		return sResult;
	}

	/**
	 * 获取手机的通话类型。
	 * 
	 * @param context
	 * @return
	 */
	public static int getPtype(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// -1 means no TelephonyManager was available; any other value is one of the
		// TelephonyManager.PHONE_TYPE_* constants.
		return tm != null ? tm.getPhoneType() : -1;
	}

	/**
	 * 基站CI 信息获取
	 * 
	 * @param context
	 * @return
	 */
	public static int getCellIdInfo(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return -1;
		}

		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any other kind of cell location, including CDMA or null, falls through to -1, as does a
		// missing coarse location permission.
		if (tel != null && tel.getCellLocation() instanceof GsmCellLocation) { // GSM 或者UMTS 网络类型
			GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();

			return location != null ? location.getCid() : -1;
		}

		return -1;
	}

	/**
	 * 基站LAC 信息获取
	 * 
	 * @param context
	 * @return
	 */
	public static int getLacInfo(Context context) {
		// Unlike getCellIdInfo, this requires both coarse and fine location permission before it
		// reads the location area code.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return -1;
		}

		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null && tel.getCellLocation() instanceof GsmCellLocation) { // GSM 或者UMTS 网络类型
			GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();

			return location != null ? location.getLac() : -1;
		}

		return -1;
	}

	/**
	 * System ID 信息，当前固定返回 -1
	 * 
	 * @param context
	 * @return
	 */
	public static int getSidInfo(Context context) {
		return -1;
	}

	/**
	 * 当网络模式为CDMA 时获得基站ID
	 * 
	 * @param context
	 * @return
	 */
	public static int getBidInfo(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return -1;
		}

		int bid = -1;

		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null) {
			int nType = tel.getNetworkType();
			// The base station id is read only when the network type is one of these CDMA/EVDO
			// codes and the cell location is a CdmaCellLocation; any other combination keeps -1.
			if ((nType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| nType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| nType == TelephonyManager.NETWORK_TYPE_CDMA
					|| nType == TelephonyManager.NETWORK_TYPE_1xRTT)
					&& tel.getCellLocation() instanceof CdmaCellLocation) {
				CdmaCellLocation location = (CdmaCellLocation) tel.getCellLocation();
				bid = location != null ? location.getBaseStationId() : - 1;
			}
		}

		return bid;
	}

	/**
	 * 获取当前WiFi网络ID
	 * 
	 * @param context
	 * @return
	 */
	public static int getNidInfo(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// getNetworkId() yields -1 when the device is not associated with a configured Wi-Fi
		// network.
		return wm.getConnectionInfo().getNetworkId();
	}

	/**
	 * 获取运营商信息
	 *
	 * @param context
	 * @return
	 */
	public static String getOperatorInfo(Context context) {
		String operator = null;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Uses the SIM provider name, which can differ from the registered network operator
			// that get_MCC_MCN reads. The result is null only when no TelephonyManager is
			// available.
			operator = tm.getSimOperatorName();
		}

		return operator;
	}

	/**
	 * 获取手机屏幕分辩率.
	 *
	 * @param ctx
	 *            the ctx
	 * @return int[0]为宽, int[1]为高.
	 */
	public static int[] getScreenSize(Context ctx) {
		int[] result = new int[2];

		if (ctx != null) {
			// Only an Activity supplies window metrics here, so a null or non-Activity Context
			// returns {0, 0}.
			if (ctx instanceof Activity) {
				Activity activity = (Activity) ctx;
				WindowManager wm = activity.getWindowManager();
				DisplayMetrics metric = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metric);

				result[0] = metric.widthPixels;
				result[1] = metric.heightPixels;
			}
		}

		return result;
	}
	
	/**
	 * 获取手机屏幕密度.
	 *
	 * @param ctx
	 *            the ctx
	 * @return 手机屏幕密度
	 */
	public static float getScreenPpiInfo(Context ctx){		
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// densityDpi is a density bucket such as 160 or 480, widened to float. It is not the
		// physical xdpi/ydpi.
		return dm.densityDpi;
	}


	/**
	 * 获取屏幕旋转角度
	 * @param context
	 * @return
	 */
	public static int getScreentOritation(Context context) {
		int result = 0;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;

			// Maps the requested orientation, not the current one, to degrees: LANDSCAPE gives 90,
			// REVERSE_LANDSCAPE 270 and REVERSE_PORTRAIT 180. Portrait, sensor and unspecified
			// orientations, and any non-Activity Context, give 0.
			switch(activity.getRequestedOrientation()) {
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
				{
					result = 90;
				}
				break;
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				{
					result = 270;
				}
				break;
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				{
					result = 180;
				}
				break;

			}
		}

		return result;
	}

	/**
	 * 获取固定的设备IP
	 * @return
	 */
	public static String getDevicesIp() {
		// Always returns this fixed literal; no network interface is queried.
		return "203.0.113.86";
	}
}
