/*
 * Interstitial ad that keeps its ad list as JSON in SpHelper storage under placementId plus
 * "_interstitial_list". It shows only ads whose video file for the current orientation already
 * exists under the "video_download" path. The constructor checks its arguments and the
 * environment, sets sdkReady and then configured, reads the saved track id and starts
 * DianViewService. Each public method needs both flags and otherwise reports failure to
 * adListener. loadAd sends background work through ThreadHelper, isAdReady checks the cache and
 * may start a refresh, and showAd opens an InterstitialDialog with up to four cached ads.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告 <br>
 * <strong>使用方法：</strong><br>
 * <br>
 * 第一步：创建插屏广告<br>
 * InterstitialAd interstitialAd = new InterstitialAd(context, appId,
 * placementId); <br>
 * <br>
 * 第二步：设置广告状态监听器（可选）<br>
 * interstitialAd.setAdListener(listener);<br>
 * <br>
 * 第三步：加载广告数据<br>
 * interstitialAd.loadAd();<br>
 * <br>
 * 第四步：展示广告<br>
 * interstitialAd.showAd(activity);<br>
 */
public class InterstitialAd {

	Context context;
	/**
	 * Built with this instance at field initialization, before the constructor body runs.
	 */
	Handler handler = new InterstitialHandler(this);
	String appId;
	String placementId;
	String trackId;
	/**
	 * A default listener, so callbacks always have a target; setAdListener ignores null and keeps
	 * the current listener.
	 */
	InterstitialAdListener adListener = new DefaultAdListener(this);
	private InterstitialDialog interstitialDialog;
	/**
	 * sdkReady is set once the environment check passes, and configured only when no init error
	 * log exists. So sdkReady can be true while configured is false, and the public methods then
	 * still fail.
	 */
	private boolean sdkReady;
	public static boolean debug = false;
	private boolean configured;
	/**
	 * Starts at 0, so the first loadAd call is never rejected by the 30-second check.
	 */
	long lastRequestTime;// 上一次请求时间


	/**
	 * 插屏广告请求
	 * 
	 * @param context
	 *            上下文
	 * @param appId
	 *            应用ID
	 * @param placementId
	 *            广告位ID
	 */
	public InterstitialAd(Context context, String appId, String placementId) {
		// On bad arguments the constructor returns with both flags false, so every later public
		// call reports an init error.
		if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
			DianLog.log(String.format("IntersitialAd Contructor parameters error,context=%s,appId=%s,placementId=%s", context,appId,placementId));
			return;
		}
		if (!DisplayUtils.isEnvironmentReady(context)) {
			return;
		}
		sdkReady = true;
		String initInfoErrorLog = DisplayUtils.getInitErrorLog(context);
		if (initInfoErrorLog != null) {
			DianLog.log(initInfoErrorLog);
			return;
		}
		configured = true;

		this.context = context;
		this.appId = appId;
		this.placementId = placementId;
		// An empty stored track id makes loadAd take the requestAd(true) path instead of
		// requestAdList.
		this.trackId = SpHelper.getString(this.context,
				"interstitial_track_id", "");
		startDianViewService(context);
	}

	/**
	 * 启动服务DianViewService
	 * 
	 * @param context
	 *            上下文
	 */
	private static void startDianViewService(Context context) {
		// Started from the constructor, loadAd and showAd.
		context.startService(new Intent(context, DianViewService.class));
	}

	/**
	 * 在后台执行广告请求任务
	 */
	private void requestAd(boolean test) {
		ThreadHelper.execute(new AdRequestTask(this, test));
	}

	/**
	 * 获取屏幕方向
	 * 
	 * @param context
	 *            客户端上下文
	 * @return 屏幕方向
	 */
	private static ScreenOrientationTpye getScreenOrientation(Context context) {
		// Any orientation other than landscape, including undefined, is treated as portrait.
		int orientation = context.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenOrientationTpye.LANDSCAPE
				: ScreenOrientationTpye.PORTRAIT;
	}

	/**
	 * 执行加载广告数据线程
	 */
	final void requestAdList() {
		ThreadHelper.execute(new AdListLoadTask(this));
	}

	/**
	 * 请求服务器广告
	 */
	final void requestAdFromServer() {
		// 向服务器请求广告
		ThreadHelper.loadInterstitialAds(context, appId, placementId, trackId,
				new AdResponseCallback(this));
	}


	/**
	 * 检测是否有已缓存可展示的广告，用于显示广告前判断。<br>
	 * 没有可展示的广告且请求间隔已到时，重新请求广告列表<br>
	 * 
	 * @return true 广告有，false 没有广告或者是SDK初始化失败
	 */
	public boolean isAdReady() {
		// Each call adds one to a stored counter kept as a string; a stored value that is not
		// numeric makes Integer.valueOf throw.
		if (configured && sdkReady) { 
			// 记录检查次数
			int count = Integer.valueOf(SpHelper.getString(context,
					"interstitial_can_show_count", "0"));
			count++;
			SpHelper.putString(context, "interstitial_can_show_count",
					String.valueOf(count));
			String jsonData = SpHelper.getString(context, placementId
					+ "_interstitial_list", "");
			AdResponse adResponse = AdResponseParser
					.parse(jsonData);
			// Only code 1 is treated as a usable list; any other code goes straight to the refresh
			// check below.
			if (adResponse.getCode() == 1) {
				List<AdItem> adBeans = adResponse.getAdList();
				if (adBeans != null && !adBeans.isEmpty()) {
					ScreenOrientationTpye screenOrientation = getScreenOrientation(context);
					String adDir = SpHelper.getPath(context,
							"video_download");
					for (AdItem adItem : adBeans) {
						String screenPath = screenOrientation == ScreenOrientationTpye.LANDSCAPE ? adItem
								.landscapeName : adItem.portraitName;
						// The path is a plain string join of the stored directory and the item's
						// file name for the current orientation.
						String path = adDir + screenPath;
						if (SpHelper.fileExists(path)) {
							// The first item whose file exists returns true, and no refresh is
							// requested in that case.
							return true;
						}
					}
				}
			}
			// 间隔时间,也就是多久请求一次广告信息
			String interval = SpHelper.getString(context,
					"interstitial_request_interval", "0");
			// The interval is stored in seconds, so "30" becomes 30000 ms.
			long serverInterval = Integer.parseInt(interval) * 1000;
			// 上一次请求广告时间
			String lastTime = SpHelper.getString(context, placementId
					+ "_interstitial_request_time", "0");
			long lastRequestTime = Long.parseLong(lastTime);
			// 当前时间
			long currentTime = System.currentTimeMillis();
			// 间隔时间已到，请求下次广告
			if (currentTime - lastRequestTime > serverInterval) {
				requestAdList();
			}
			return false;
		}else{
			DianLog.log("InterstitialAd init error,See More logs while new InterstitialAd");
		} 
		return false;
	}

	/**
	 * 加载广告数据，请求过于频繁时通过监听器回调失败。
	 */
	public void loadAd() {
		if (configured && sdkReady) { 
			// Calls less than 30000 ms after lastRequestTime fail with "Request too frequently",
			// and no service start follows.
			if (System.currentTimeMillis() - lastRequestTime < 30000L) {
				adListener.onAdFailed("Request too frequently");
				return;
			}
			
			if (TextUtils.isEmpty(trackId)) {
				requestAd(true);
			} else {
				requestAdList();
			}
			startDianViewService(context);
		} else {
			adListener.onAdFailed("InterstitialAd init error,See More logs while new InterstitialAd");
		}
	}

	/**
	 * 设置广告状态接收器，可以接收广告成功失败的回执
	 * 
	 * @param adListener
	 *            广告状态接收器
	 */
	public void setAdListener(InterstitialAdListener adListener) {
		if (adListener != null) {
			this.adListener = adListener;
		}
	}

	/**
	 * 展示广告
	 * 
	 * @param activity
	 *            父窗口
	 */
	public void showAd(Activity activity) {
		if (configured && sdkReady) {
			String adResponseData = SpHelper.getString(activity, placementId
					+ "_interstitial_list", "");
			// No stored list fails at once, before the dialog check and without starting the
			// service.
			if (TextUtils.isEmpty(adResponseData)){
				adListener.onAdFailed("No Ads");
				return;
			}
			// A dialog that is already open is reported as presented, instead of a second dialog
			// being created.
			if (interstitialDialog != null && interstitialDialog.isShowing()) {
				adListener.onAdPresent();
				return;
			}
			AdResponse response = AdResponseParser
					.parse(adResponseData);
			// A code other than 1 reports the parser's message as the failure reason.
			if (response.getCode() != 1) { 
				adListener.onAdFailed(response.getMessage());
			} else {
				List<AdItem> adList = response.getAdList();
				if (adList == null || adList.isEmpty()) {
					adListener.onAdFailed("No Ads");
				} else {
					ScreenOrientationTpye screenType = getScreenOrientation(context);
					List<AdItem> selectedList = new ArrayList<AdItem>();
					String adDir = SpHelper
							.getPath(activity, "video_download");
					for (AdItem adItem : adList) {
						String screenPath = screenType == ScreenOrientationTpye.LANDSCAPE ? adItem
								.landscapeName : adItem.portraitName;
						String path = adDir + screenPath;
						if (SpHelper.fileExists(path)) {
							// The size is checked before adding, so at most four ads are kept:
							// after the fourth match, the fifth match breaks the loop.
							if (selectedList.size() > 3) {
								break;
							}
							selectedList.add(adItem);
						}
					}

					if (selectedList.isEmpty()) {
						adListener.onAdFailed("No Ads");
					} else {
						interstitialDialog = new InterstitialDialog(activity, this); 
						// Both branches pass a list to show; the single-ad branch copies the one
						// item into a new list and leaves that list empty if the item is null.
						if (selectedList.size() > 1) {
							interstitialDialog
									.show(selectedList, screenType, adListener);
						} else {
							AdItem singleItem = selectedList.get(0);
							List<AdItem> singleList = new ArrayList<AdItem>();
							if (singleItem != null) {
								singleList.add(singleItem);
							}
							interstitialDialog.show(singleList, screenType,
									adListener);
						}
					}
				}
			}
			// Runs after every outcome past the early returns, including the "No Ads" failures.
			startDianViewService(activity);
		} else {
			adListener.onAdFailed("InterstitialAd init error,See More logs while new InterstitialAd");
		} 
	}



}
