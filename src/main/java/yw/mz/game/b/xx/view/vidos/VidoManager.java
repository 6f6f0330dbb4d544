/*
 * Launches the ad video screen for a record loaded from DBTool and passes the end of playback on
 * to a caller's callback. getInstance keeps one shared manager but replaces the stored context on
 * every call. showVideo registers a PlayState whose playEnd calls Suc, then starts adFlyhiActivity
 * with the bean, ad_type 1 and the caller's hs. When no record is found, Fail is called instead,
 * and only if a callback was given.
 */
package yw.mz.game.b.xx.view.vidos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import yw.mz.game.b.Init;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.views.adFlyhiActivity;

public class VidoManager {
	private static Context mAct;
	private static VidoManager mVideonager;
	String TAG="VidoManager   ";
	public static VidoManager getInstance(Activity mActs){
		mAct=mActs;
		if(mVideonager==null){
			mVideonager=new VidoManager();
		}
		return mVideonager;
	}
	public void showVideo(final Init.IPlayBack mPlays,int hs){
		BeanData lInfoBean = DBTool.getInstance(mAct).getDateToBean(1, DBTool.isDonw);
		if(lInfoBean!=null){
			if(mPlays!=null){
				// Registered before the activity starts, so it is in place when playback ends;
				// playStart does nothing.
				PubBean.getInstance().setMePlayState(new PubBean.PlayState() {
					
					@Override
					public void playStart() {
						
					}
					
					@Override
					public void playEnd() {
						Debug.mPrintLog(TAG+"视频播放结束，调用回调成功的方法");
						mPlays.Suc();
					}
				});
			}
			Intent in=new Intent(mAct,adFlyhiActivity.class);
			in.putExtra("beanData", lInfoBean); 
			in.putExtra("ad_type", 1); 
			in.putExtra("HengShu", hs);
			mAct.startActivity(in);
			Debug.mPrintLog(TAG+"启动播放视频的界面");
		}else{
			if(mPlays!=null){
				mPlays.Fail("DB  no data");
				Debug.mPrintLog(TAG+"播放视频时候 数据库没有数据");
			}
		}
	}
}
