/*
 * Downloads an ad's APK and then opens the system install screen for it. The file is named after
 * the last path segment of the URL, so a later click finds the finished file and opens the
 * installer again at once. A shared set of URLs that are still downloading stops a second click
 * from starting a second download. The download runs on a daemon thread through
 * NetMethead.download, which writes a .tmp file and renames it, so a partial APK is not taken as
 * finished.
 */
package yw.mz.game.b.net.downfile.downapks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.net.jsons.bean.MZBeanData;
import yw.mz.game.b.util.ToastShowUtil;

/**
 * 下载广告的apk并提示安装
 */
public class DownLoadApk {

	private static String TAG = "DownLoadApk   ";
	// 正在下载的地址
	private static final Set<String> downloading = new HashSet<String>();

	/**
	 * true when the APK of this url was downloaded before (its install is offered again). Else the
	 * download starts in the background, its install is offered when it ends, and false.
	 */
	public static boolean isDownLoad(final Context context, final String url, String title, MZBeanData beanData) {
		final File file = apkFile(context, url);
		if (file.isFile()) {
			Debug.mPrintLog(TAG + "apk已经下载过了 " + file);
			install(context, file);
			return true;
		}
		// Set.add returns false when the URL is already in the set, so a call made during a
		// download returns without starting another.
		synchronized (downloading) {
			if (!downloading.add(url)) {
				Debug.mPrintLog(TAG + "apk正在下载 " + url);
				return false;
			}
		}
		ToastShowUtil.toastShowS(context, title + " " + (beanData == null ? "" : beanData.getAppName()));
		final Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Debug.mPrintLog(TAG + "开始下载apk " + url);
					NetMethead.download(url, file);
					handler.post(new Runnable() {
						@Override
						public void run() {
							install(context, file);
						}
					});
				} catch (IOException e) {
					Debug.mPrintLog(TAG + "apk下载失败 " + url + " " + e.toString());
				} finally {
					// Removed whether the download succeeded or not, so after a failure the next
					// call can try again.
					synchronized (downloading) {
						downloading.remove(url);
					}
				}
			}
		}, "mz-apk");
		thread.setDaemon(true);
		thread.start();
		return false;
	}

	// 下载的apk保存的位置: the file name of the url in the app's download folder
	private static File apkFile(Context context, String url) {
		// getExternalFilesDir can return null when external storage is not available; the APK then
		// goes to an internal folder.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		return new File(dir, NetMethead.fileName(url));
	}

	// 提示安装
	private static void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			Debug.mPrintLog(TAG + "无法打开安装界面 " + e.toString());
		}
	}
}
