/*
 * On each system minute tick, while this app is in the foreground and the switch stored for
 * position id "5" is on, asks logic to handle that position once the time since its stored
 * TimesCha timestamp exceeds the stored interval.
 */
package yw.mz.game.b.xx.myService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.xx.control.logic;
import yw.mz.game.b.xx.model.XstaticUtil;

public class TimetickerReceiver extends BroadcastReceiver {

	private DataTools myDataTools;
	private String TAG = "TimetickerReceiver   ";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			myDataTools = DataTools.getInstance(context);
			if (!XstaticUtil.isBackGra(context)) {//在前台
				Debug.zPrintLog(XstaticUtil.TAG+"+++在游戏中");
				if (myDataTools.getBool(XstaticUtil.stat+XstaticUtil.ids[1], false)) {
					Debug.zPrintLog(XstaticUtil.TAG+"+++游戏中开启");
					// With no timestamp stored, the default 0 makes the difference the current
					// epoch time, so the first check passes.
					long TimesCha = System.currentTimeMillis()-myDataTools.getLong(XstaticUtil.TimesCha+XstaticUtil.ids[1], 0);
					long SendTimes = myDataTools.getLong(XstaticUtil.sendSpaceTimes+XstaticUtil.ids[1],60000L);
					if (TimesCha>SendTimes) {//判断两个时间差是否大于 发送间隔
						logic.getInstance(context).inAndOutApp(XstaticUtil.ids[1]);
					}
				}
			}
		}	
	}


}
