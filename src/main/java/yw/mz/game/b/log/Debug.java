package yw.mz.game.b.log;

import android.util.Log;

/**
 * 日志输出工具类: every line of the ad layer goes to logcat under one tag.
 */
public class Debug {

	private static final String TAG = "mzgame";

	public static void mPrintLog(String msg) {
		Log.d(TAG, msg);
	}
}
