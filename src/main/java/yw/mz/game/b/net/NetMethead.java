/*
 * Client for the game server's endpoints. Each public call builds a map holding the stored project
 * and channel ids, turns it into JSON with JsonImpl and queues a POST on one daemon thread. The
 * Reply parses the body on that thread, and suc and fail pass results on through mainHandler.
 * AllAdRequest is the main path: the server picks a network, and for house ads the rows are stored
 * in ggTable1 and their videos downloaded before success is reported. DownLoadApk shares the
 * static download and fileName helpers.
 */
package yw.mz.game.b.net;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import yw.mz.game.b.Init;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.JsonImpl;
import yw.mz.game.b.sdk.InitGame;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.util.ErreBackTool;
import yw.mz.game.b.util.constant;

/**
 * 游戏服务器的接口: every request is a JSON POST sent on one background thread; answers and
 * failures come back on the main thread. A failure answers back.Fail with its code and hands the
 * code to ErreBackTool (35 no network, 34 server not reached, 2 server error, 20 bad reply, 4 no
 * house ad, 33 the chosen network failed its preload, or the refusal code the server sent).
 */
public class NetMethead {

	private static String TAG = "NetMethead   ";
	/**
	 * One instance per process; the activity from the first getInstance call is kept, and later
	 * arguments are ignored.
	 */
	private static NetMethead netMethead;
	// 自己广告的字段 即ggTable1的列
	private static final String[] GG_COLUMNS = { "ggid", "style", "vdPauseStatus", "vdPich5Url", "vdUrl",
			"appName", "appPackageName" };

	private Activity mAct;
	private DataTools dataTools;
	private DBTool dbTool;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * With a single worker, requests never overlap and run in the order they were queued; the
	 * thread is a daemon, so it does not keep the process alive.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "mz-net");
			thread.setDaemon(true);
			return thread;
		}
	});

	private NetMethead(Activity act) {
		mAct = act;
		dataTools = DataTools.getInstance(act);
		dbTool = DBTool.getInstance(act);
	}

	public static synchronized NetMethead getInstance(Activity act) {
		if (netMethead == null) {
			netMethead = new NetMethead(act);
		}
		return netMethead;
	}

	/**
	 * 上传新增或活跃: new when no report has succeeded yet. On success the time is kept under the
	 * key Init reads, and INITSUC lets preloads run. key wraps the JSON (see JsonImpl).
	 */
	public void newlyAddedActive(String key) {
		HashMap<String, Object> map = commonMap();
		map.put("newlyAdded", dataTools.getLong(constant.getDecode("U0FMRV9TVEFUVVM="), 0) == 0);
		// Passing null as back means a failure of this report goes only to ErreBackTool.
		post(constant.newActiveUrl, JsonImpl.getInstance(mAct).ObjectToJson(map, key), new Reply() {
			@Override
			public void answer(String body) {
				// Written only after a successful reply, so a failed report is sent again as new
				// on the next call.
				dataTools.setLong(constant.getDecode("U0FMRV9TVEFUVVM="), System.currentTimeMillis());
				dataTools.setBool("INITSUC", true);
				Debug.mPrintLog(TAG + "新增活跃上传成功");
			}
		}, null);
	}

	/**
	 * 请求广告: the server names the network (numId). House ads (numId_MZ): the rows go to
	 * ggTable1 and their videos into constant.getMovePath, then back.Suc. A network (up to 100):
	 * its two keys go to InitGame.preloadingVidos, which answers back. Over 100: a refusal, its
	 * code kept in "msg" and given to back.Fail.
	 */
	public void AllAdRequest(int numId, int style, final Init.IPlayBack back) {
		HashMap<String, Object> map = commonMap();
		map.put("numId", numId);
		map.put("style", style);
		post(constant.adRequestUrl, JsonImpl.getInstance(mAct).ObjectToJson(map, ""), new Reply() {
			@Override
			public void answer(String body) throws JSONException {
				JSONObject json = new JSONObject(body);
				final int id = json.getInt("numId");
				// The chosen id is stored before the branch, so it is recorded even for a refusal.
				dataTools.setInt("numid", id);
				Debug.mPrintLog(TAG + "服务器选择的平台numId=" + id);
				if (id == constant.numId_MZ) {
					saveVideos(json.getJSONArray("ggTable1"), back);
				} else if (id <= 100) {
					final String appKey = json.optString("appKey");
					final String channel = json.optString("channel");
					// The preload is started on the main thread, because this reply runs on the
					// worker thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							InitGame.getInstance(mAct).preloadingVidos(new Init.IPlayBack() {
								@Override
								public void Suc() {
									back.Suc();
								}

								@Override
								public void Fail(String msg) {
									// A preload failure gives the caller the network's own
									// message, but gives code 33 to ErreBackTool.
									back.Fail(msg);
									ErreBackTool.erreCodeD("" + ErreBackTool.threeSdkFail);
								}
							}, appKey, channel, id);
						}
					});
				} else {
					// optInt returns 0 when msg is missing or not a number, and the refusal is
					// then reported as code 0.
					int code = json.optInt("msg");
					dataTools.setInt("msg", code);
					fail(code, back);
				}
			}
		}, back);
	}

	/**
	 * 上传使用时长(毫秒)
	 */
	public void TimeCommit(String time) {
		HashMap<String, Object> map = commonMap();
		map.put("time", time);
		// There is no reply handler and no callback, so only failure codes reach ErreBackTool.
		post(constant.timeCommitUrl, JsonImpl.getInstance(mAct).ObjectToJson(map, ""), null, null);
	}

	/**
	 * 上传日志: the event map as it is, with the project and channel ids
	 */
	public void logCommit(Map<String, Object> log) {
		HashMap<String, Object> map = commonMap();
		// The event keys are put after the common ones, so an event can override projectId or
		// channelId.
		map.putAll(log);
		post(constant.logCommitUrl, JsonImpl.getInstance(mAct).ObjectToJson(map, ""), null, null);
	}

	/**
	 * 上报下载的广告的cpinfo id
	 */
	public void cpInfoCommit(String cpinfoId) {
		HashMap<String, Object> map = commonMap();
		map.put("cpinfoid", cpinfoId);
		post(constant.cpInfoUrl, JsonImpl.getInstance(mAct).ObjectToJson(map, ""), null, null);
	}

	private HashMap<String, Object> commonMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Missing ids are sent as empty strings rather than left out.
		map.put("projectId", dataTools.getString(constant.getDecode("UFJPSl9JRA=="), ""));
		map.put("channelId", dataTools.getString(constant.getDecode("Q0hBTk5FTF9JRA=="), ""));
		return map;
	}

	/**
	 * 保存自己的广告并下载视频; a row whose video can't be had is removed again
	 */
	private void saveVideos(JSONArray rows, Init.IPlayBack back) throws JSONException {
		File dir = new File(constant.getMovePath(mAct));
		int saved = 0;
		// This code is reported when nothing is saved: 4 for an empty list, otherwise the cause of
		// the last download that failed.
		int code = ErreBackTool.noThisAd;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			String ggid = row.getString("ggid");
			ContentValues values = new ContentValues();
			for (String column : GG_COLUMNS) {
				values.put(column, row.optString(column));
			}
			values.put("movie_files", "");
			values.put("states", DBTool.stateNoPlay);
			// The row is inserted before the download, so updateFilePath and remoeById have a row
			// for this ggid to act on.
			dbTool.insert(values, ggid);
			String vdUrl = row.optString("vdUrl");
			// Videos are keyed by file name alone, so URLs ending in a/ad1.mp4 and b/ad1.mp4 share
			// one file.
			File file = new File(dir, fileName(vdUrl));
			try {
				// A file that is already there is reused and counts as saved without a new
				// download.
				if (!file.isFile()) {
					download(vdUrl, file);
				}
				dbTool.updateFilePath(file.getAbsolutePath(), ggid);
				saved++;
			} catch (IOException e) {
				Debug.mPrintLog(TAG + "视频下载失败 " + vdUrl + " " + e.toString());
				dbTool.remoeById(ggid);
				// HttpFail is a bad status (2); any other IOException is connection trouble (34).
				code = e instanceof HttpFail ? ErreBackTool.IsNetFail : ErreBackTool.netConneFail;
			}
		}
		// One saved video is enough for success: three rows with one failed download still answer
		// Suc.
		if (saved > 0) {
			suc(back);
		} else {
			fail(code, back);
		}
	}

	// 服务器的回复, on the background thread
	private interface Reply {
		/**
		 * May throw JSONException, which post turns into code 20.
		 */
		void answer(String body) throws JSONException;
	}

	// 服务器返回的错误状态
	private static class HttpFail extends IOException {
		/**
		 * Extends IOException so callers can tell a bad status from a connection error by catching
		 * this type first.
		 */
		HttpFail(int status) {
			super("HTTP " + status);
		}
	}

	private void post(final String url, final String json, final Reply reply, final Init.IPlayBack back) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Checked on the worker thread when the request is sent, not when it is queued.
				if (!constant.isNetworkAvailable(mAct)) {
					Debug.mPrintLog(TAG + "没有网络 " + url);
					fail(ErreBackTool.noNet, back);
					return;
				}
				try {
					Debug.mPrintLog(TAG + "请求 " + url + " " + json);
					String body = send(url, json);
					Debug.mPrintLog(TAG + "返回 " + url + " " + body);
					if (reply != null) {
						reply.answer(body);
					}
				} catch (HttpFail e) {
					Debug.mPrintLog(TAG + "服务器错误 " + url + " " + e.getMessage());
					fail(ErreBackTool.IsNetFail, back);
				} catch (IOException e) {
					Debug.mPrintLog(TAG + "找不到服务器或者连接超时 " + url + " " + e.toString());
					fail(ErreBackTool.netConneFail, back);
				} catch (JSONException e) {
					Debug.mPrintLog(TAG + "返回数据错误 " + url + " " + e.toString());
					fail(ErreBackTool.Other, back);
				}
			}
		});
	}

	private void suc(final Init.IPlayBack back) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				back.Suc();
			}
		});
	}

	private void fail(final int code, final Init.IPlayBack back) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The code always goes to ErreBackTool; back may be null because the report calls
				// pass none.
				ErreBackTool.erreCodeD("" + code);
				if (back != null) {
					back.Fail("" + code);
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 20 s between reads; a stalled server ends in an IOException, which
		// is code 34.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		return conn;
	}

	private static String send(String url, String json) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			// Closing the stream ends the request body before the status is read.
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpFail(status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			in.close();
			// The whole body is held in memory and decoded as UTF-8.
			return body.toString("UTF-8");
		} finally {
			// Runs on every path, including the HttpFail throw.
			conn.disconnect();
		}
	}

	// 下载到临时文件, 完成后改名 (house videos here, APKs in DownLoadApk)
	public static void download(String url, File file) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpFail(status);
			}
			file.getParentFile().mkdirs();
			// Writing to a .tmp sibling and renaming it afterwards keeps a partly written file
			// from passing the isFile checks that callers use to skip a download.
			File tmp = new File(file.getPath() + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("rename " + tmp);
			}
			Debug.mPrintLog(TAG + "下载完成 " + file);
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	// 地址的文件名 如 https://media.mzgame.example/ad1.mp4 -> ad1.mp4
	public static String fileName(String url) {
		// The query and fragment are cut off first: a/v/ad1.mp4?x=1#t gives ad1.mp4, and a URL
		// ending in / gives an empty name.
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
