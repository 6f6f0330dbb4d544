/*
 * Shared constants and Android helpers for the ad module: the stat, sendSpaceTimes and TimesCha
 * strings are prefixes joined with a position id from ids to form storage keys, as in "stat" plus
 * "5" giving "stat5". starSer starts a background service only when it is not already listed as
 * running, choosing which service by API level, and isBackGra reports whether this app's package
 * is out of the foreground.
 */
package yw.mz.game.b.xx.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.xx.myService.BSer;
import yw.mz.game.b.xx.myService.FlyServer;

public class XstaticUtil {
	public static final String TAG = "JASON";
	private static String actionPrefix = "";
	public static final String Action = actionPrefix+"com_mpoh_mzalt"+".activity";
	public static final String stat = "stat";
	public static final String sendSpaceTimes = "sendSpaceTimes";
	public static final String TimesCha = "TimesCha";
	public static final String exitStat = "exitStat";	
	/**
	 * One minute in milliseconds: 60 * 1000 = 60000.
	 */
	public static final int statTime = 60*1000;
	//广告位置id
	public static final String[] ids = {
			"4",
			"5",//游戏中
			"6",
			"7",
	};	
	/**
	 * API level 21 and above starts BSer with the Action string set on the intent; older levels
	 * start FlyServer with no action. Each branch first asks isServiceRunning, so a service
	 * already running is not started again and only a log line is written.
	 */
	public static void starSer(Context mAct){
		if(Build.VERSION.SDK_INT > 20){
			if(!isServiceRunning(BSer.class.getName()+"",mAct)){
				Intent intent = new Intent(mAct, BSer.class);
				intent.setAction(Action);
				mAct.startService(intent);
			}else {
				Debug.mPrintLog(TAG+"Bser is Runing");
			}
		}else {
			if(!isServiceRunning(FlyServer.class.getName(),mAct)){
				Intent intent = new Intent(mAct,FlyServer.class);
				mAct.startService(intent);
			}else {
				Debug.mPrintLog(TAG+"FlyServer is Runing");
			}
		}
	}
	
	/**
	 * Compares the full class name against at most 100 running services reported by
	 * ActivityManager; returns false when none match.
	 */
	public static boolean isServiceRunning(String servicename,Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> infos = activityManager.getRunningServices(100);
	    for(ActivityManager.RunningServiceInfo info:infos){
	    	if(servicename.equals(info.service.getClassName())){
	    		return true;
	    	}
	    }
		return false;
	}
	/**
	 * 判断进程是否在后台 
	 * @param context
	 * @return
	 * true 在后台
	 */
	public static boolean isBackGra(Context context){
			boolean isApplicationBackground = true;
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// On API 21 and above the app counts as foreground only if a process with foreground
			// importance lists this package; otherwise the result stays true, meaning background.
			if(Build.VERSION.SDK_INT > 20){
				List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
						.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						for (String activeProcess : processInfo.pkgList) {
							if (activeProcess.equals(context.getPackageName())) {
								isApplicationBackground = false;
							}
						}
					}
				}
				return isApplicationBackground;	
			}else {
				// Older API levels look only at the top activity of the most recent task.
				List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
				ComponentName componentInfo = taskInfo.get(0).topActivity;
		        if (componentInfo.getPackageName().equals(context.getPackageName())) {
		        isApplicationBackground = false;
		        }
				return isApplicationBackground;
			}	
	}
}
