/*
 * Holds the ad layer's shared constants and static helpers. The constants are the request
 * addresses built on SERVER, the network ids that go in each log's numId, and the event type codes
 * with their messages. The helpers cover network state, timestamps, the video folder, drawables,
 * the download report and resetting a WebView. Everything is static.
 */
package yw.mz.game.b.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import yw.mz.game.b.net.NetMethead;

/**
 * 常量和公共方法: the game server's addresses, the ad network ids, the event types and messages
 * of the logs, and small helpers the views share.
 */
public class constant {

	// 游戏服务器的地址
	public static final String SERVER = "https://api.mzgame.example/";
	public static final String newActiveUrl = SERVER + "newlyAddedActive";
	public static final String adRequestUrl = SERVER + "AllAdRequest";
	public static final String timeCommitUrl = SERVER + "TimeCommit";
	public static final String logCommitUrl = SERVER + "logCommit";
	public static final String cpInfoUrl = SERVER + "getCPInfo";
	// H5广告页面(全屏和banner都post到这里)
	public static final String GgXf = "https://h5.mzgame.example/ggxf.html";

	// 广告平台id: numId_NO 还没有选择平台, numId_MZ 自己的广告(视频+H5), 大于100 服务器拒绝
	public static final int numId_NO = 0;
	public static final int numId_MZ = 1;
	public static final int numId_Vungle = 2;
	public static final int numId_appcoach = 3;
	public static final int numId_google = 4;
	public static final int numId_unity = 5;
	public static final int numId_DianView = 7;
	public static final int numId_YuMi = 8;
	/**
	 * InitOneWay tags all of its logs with this value, 10.
	 */
	public static final int numId_oneway_mobi = 10;
	public static final int numId_DuoMeng = 12;

	// 日志的事件类型 eventType
	public static final int beginPlayVido = 2;
	/**
	 * The house video test expects types 2, 3 and 6 for a played ad: start, end and page closed.
	 */
	public static final int endPlayVido = 3;
	public static final int showSuc = 4;
	public static final int h5showFial = 5;
	public static final int h5cancel = 6;
	public static final int beginDownLoad = 7;
	public static final int vidoPreloadingFail = 8;
	public static final int vidoPreloadingSuc = 9;
	public static final int pressTiao = 10;

	// 日志的事件描述 eventMsg
	public static final String beginPlayVidos = "video play start";
	public static final String playEnd = "video play end";
	public static final String videoQpShowSuc = "full screen shown";
	public static final String showQpFail = "full screen not loaded in time";
	public static final String cancelQp = "full screen closed";
	public static final String beginDownloading = "apk download start";
	public static final String preloadingFail = "preloading failed";
	public static final String preloadingSuc = "preloading success";
	public static final String pressTiaoToQPstr = "video skipped, full screen shown";

	/**
	 * 隐藏的字符串: this version keeps them as they are.
	 */
	public static String getDecode(String s) {
		// The argument comes back unchanged, so callers' strings are used as they are, for example
		// as preference keys.
		return s;
	}

	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network.
		return info != null && info.isConnected();
	}

	/**
	 * 当前时间 如 2017-05-02 13:20:01
	 */
	public static String getNowDate() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe;
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * 下载的视频广告保存的文件夹
	 */
	public static String getMovePath(Context context) {
		File dir = context.getExternalFilesDir("mzvideo");
		// getExternalFilesDir returns null when shared storage is unavailable, and the folder then
		// falls back to the app's internal files.
		if (dir == null) {
			dir = new File(context.getFilesDir(), "mzvideo");
		}
		return dir.getAbsolutePath();
	}

	public static Drawable InputStream2Drawable(InputStream is) {
		// Returns null if the stream cannot be decoded as an image.
		return Drawable.createFromStream(is, null);
	}

	/**
	 * 点击下载后 把广告的cpinfo id 上报给服务器
	 */
	public static void getCPInfo(String cpinfoId) {
		// Uses the activity stored in PubBean, so that activity must be set before a download is
		// reported.
		NetMethead.getInstance(PubBean.getInstance().getAct()).cpInfoCommit(cpinfoId);
	}

	/**
	 * 清除webView中的页面和缓存, the view can be used again
	 */
	public static void cleanWebView(WebView wv, Context context) {
		if (wv != null) {
			// Stops loading, clears history and cache, then loads a blank page so the view can
			// load again; a null view is ignored.
			wv.stopLoading();
			wv.clearHistory();
			wv.clearCache(true);
			wv.loadUrl("about:blank");
		}
	}
}
