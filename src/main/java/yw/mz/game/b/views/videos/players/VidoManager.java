/*
 * Launches the video ad screen. showVideo refuses while the shared show flag is set, then sets the
 * flag and checks that a video is ready. It reads an ad record from DBTool and checks that its
 * movie file exists. It then registers a PlayState whose playEnd calls playBack.Suc and starts
 * adFlyhiActivity with the record, ad type 1 and an orientation.
 */
package yw.mz.game.b.views.videos.players;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import yw.mz.game.b.Init;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.constant;
import yw.mz.game.b.views.adFlyhiActivity;
import yw.mz.game.b.xx.model.PublicBean;

public class VidoManager {
	 private static VidoManager mVideonager;
	 /**
	  * Replaced by each getInstance call and used for both the database lookup and the Activity
	  * launch.
	  */
	 private static Context mAct;
	 String TAG = "VidoManager   ";
	 public static VidoManager getInstance(Activity mActs){
		 mAct=mActs;
		 if (mVideonager==null) {
			 mVideonager = new VidoManager();
		}
		 return mVideonager;
		 
	 }
	 
	 public void showVideo(final Init.IPlayBack playBack,int hs){
		 // The show flag blocks a second launch while one is showing; every failure path below
		 // clears it.
		 if(PublicBean.getInstance().isShowAd()){
			 Debug.mPrintLog(TAG+"视频正处于展示中，不能重复播放");
			 return;
		 }
			PublicBean.getInstance().setShowAd(true);
			if(PubBean.getInstance().isPlayAble()){
			
			}else{
				Debug.mPrintLog(TAG+"视频还没加载好");
				PublicBean.getInstance().setShowAd(false);
				return;
			}
		  DBTool mDbDao = DBTool.getInstance(mAct);
	      // A null record and a record whose movie file is missing take the same failure path:
	      // onPlayFail, playBack.Fail("") and the show flag cleared.
	      final  BeanData beanData = mDbDao.getDateToBean(1,DBTool.isUp);
	      if(beanData==null){
				Debug.mPrintLog(TAG+"adFlyhi视频广告暂时没有");	
				   if(PubBean.getInstance().getmOnListenerVideo()!=null){
					   PubBean.getInstance().getmOnListenerVideo().onPlayFail("video play fail adflyhi no video file");
				   }
	    	    	if(playBack!=null){
	    	    		playBack.Fail("");
	    	    	}
	    	    	PublicBean.getInstance().setShowAd(false);
				return;
			}else{
				// Stamps the current global placement id onto the record before it is handed to
				// the player screen.
				beanData.setPlacementId(PubBean.placementId);
				if(!constant.hasFiles(beanData.getMovie_files())){
					Debug.mPrintLog(TAG+"adFlyhi视频还没加载好");
					 if(PubBean.getInstance().getmOnListenerVideo()!=null){
						   PubBean.getInstance().getmOnListenerVideo().onPlayFail("video play fail adflyhi no video file");
					   }
		    	    	if(playBack!=null){
		    	    		playBack.Fail("");
		    	    	}
		    	    	PublicBean.getInstance().setShowAd(false);
					return;
				}
			}

				if (beanData!=null) {
	    	    	if(playBack!=null){
	    	    		// Registered only when a callback was given;
	    	    		// MVideoPlayActivityManager.onDestroy fires playEnd.
	    	    		PubBean.getInstance().setMePlayState(new PubBean.PlayState() {
							
							@Override
							public void playStart() {
							}
							
							@Override
							public void playEnd() {
			    	    	   Debug.mPrintLog(TAG + "视频播放结束，调用回调成功的方法");
								playBack.Suc();
							}
						});
	    	    	}
	    	    	int mehs = 0;
	    	    	// directionControl 2 lets the caller's hs decide; otherwise directionControl
	    	    	// itself is passed as HengShu, where 1 means landscape.
	    	    	if(PubBean.directionControl==2){
	    	    		mehs = hs;
	    	    	}else{
	    	    		Debug.mPrintLog(TAG+"下发的控制横竖屏的参数是 竖屏="+beanData.getAdDirection());
	    	    		mehs = PubBean.directionControl ;
	    	    	}
	    	    	Intent intent = new Intent(mAct, adFlyhiActivity.class);
					intent.putExtra("beanData", beanData);
					intent.putExtra("ad_type", 1);
					intent.putExtra("HengShu", mehs);
					// The show flag is left set after a successful launch; this class does not
					// clear it.
					mAct.startActivity(intent);
					Debug.mPrintLog(TAG+"启动播放视频的界面");
				} else {
					
		    	    	if(playBack!=null){
		    	    		playBack.Fail("DB  no data");
		    	    		Debug.mPrintLog(TAG+"播放视频时候 数据库没有数据");
		    	    	}
		    	    	PublicBean.getInstance().setShowAd(false);
				}
	 }
}
