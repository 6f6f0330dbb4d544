/*
 * Builds event records for the web ad dialog and hands them to NetMethead.logCommit. Each method
 * fills a map with numId, the ad id parsed as an int, a sourceId, event type and message
 * constants, and the current time as text. Submission always uses PubBean's stored activity rather
 * than the activity given to getInstance.
 */
package yw.mz.game.b.util;

import android.app.Activity;

import java.util.HashMap;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;

/***
 * 
 * 日志回传的工具类
 *
 */
public class LogCommitUtiles {

	private static LogCommitUtiles mLogCommitUtiles;
	private static Activity mAct;

	/**
	 * The instance is created once, but the static activity is overwritten on every call.
	 */
	public static LogCommitUtiles getInstance(Activity act) {
		mAct = act;
		if (mLogCommitUtiles == null) {
			mLogCommitUtiles = new LogCommitUtiles();
		}
		return mLogCommitUtiles;
	}

	/***
	 * h5 启动 1.就在规定的时间内启动 成功 2.没有在规定的时间内启动 失败
	 */

	public void commitQPShowOk(String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("numId", constant.numId_MZ);
		// parseInt throws NumberFormatException for a non-numeric id such as "12a" and for null,
		// before anything is sent.
		map.put("id", Integer.parseInt(id));
		map.put("sourceId", 1);
		map.put("eventMsg", constant.videoQpShowSuc);
		map.put("eventType", constant.showSuc);
		map.put("eventTime", constant.getNowDate() + "");
		NetMethead.getInstance(PubBean.getInstance().getAct()).logCommit(map);// 提交日志
		Debug.mPrintLog("QP 在规定时间内启动了全屏ok");
	}

	public void commitQPShowFail(String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("numId", constant.numId_MZ);
		map.put("id", Integer.parseInt(id));
		map.put("sourceId", 1);
		map.put("eventType", constant.h5showFial);
		map.put("eventMsg", constant.showQpFail);
		map.put("eventTime", constant.getNowDate() + "");
		NetMethead.getInstance(PubBean.getInstance().getAct()).logCommit(map);// 提交日志

	}

	/***
	 * QPH5 点击关闭全屏QP行为
	 */
	public void commitQPClose(String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("numId", constant.numId_MZ);
		map.put("id", Integer.parseInt(id));
		map.put("sourceId", 1);
		map.put("eventType", constant.h5cancel);
		map.put("eventTime", constant.getNowDate() + "");
		map.put("eventMsg", constant.cancelQp);
		NetMethead.getInstance(PubBean.getInstance().getAct()).logCommit(map);// 提交日志

	}

	/***
	 * 在qp H5 点击广告下载
	 */

	public void commitQPApkBeginDownlod(String id, int sourceid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("numId", constant.numId_MZ);
		map.put("id", Integer.parseInt(id));
		// Supplied by the caller; Qp passes 1 for GET-loaded pages and 4 for POST-loaded pages.
		map.put("sourceId", sourceid);
		map.put("eventType", constant.beginDownLoad);
		map.put("eventTime", constant.getNowDate() + "");
		map.put("eventMsg", constant.beginDownloading);
		NetMethead.getInstance(PubBean.getInstance().getAct()).logCommit(map);// 提交日志

	}
}
