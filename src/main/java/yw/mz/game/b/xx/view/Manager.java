/*
 * Starts ad preloading and opens the ad activity. yjz stores the ad list for a type and asks the
 * web-view manager to preload it. When that finishes, it marks the type playable and reports true
 * or false to the caller. show starts adFlyhiTActivity only when no ad is on screen and the type
 * is playable. Only type 1 also puts the ad bean into the intent.
 */
package yw.mz.game.b.xx.view;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.xx.adFlyhiTActivity;
import yw.mz.game.b.xx.control.xxInit;
import yw.mz.game.b.xx.model.PublicBean;

public class Manager {
	private static Manager mCPMnager = null;
	private static Context mAct = null;
	String TAG="Manager   ";

	/**
	 * The stored context is replaced on every call, while the instance is created only once.
	 */
	public static Manager getInstance(Context mActs) {
		mAct = mActs;
		if (mCPMnager == null)
		{
			mCPMnager = new Manager();
		}
		return mCPMnager;
	}


	// 预加载
	public void yjz(List<BeanData> listData, final xxInit.IPlayBack myIPlayBack,final int type) {
		PublicBean.getInstance().setListData(listData,type);
		final WebViewManager wmanager = WebViewManager.getInstance(mAct);
		wmanager.yjzVebView(listData, new YjzWebView.BCresult(){

			@Override
			public void backResult() {
				// This runs once, after every web view has responded; the manager reports success
				// when at least one of them loaded.
				if(wmanager.isPOk())
				{
					Debug.zPrintLog(TAG+"广告预加载成功");
					PublicBean.getInstance().setIsPlayAble(true,type);
					// The static type records the ad type that most recently preloaded
					// successfully.
					PublicBean.type=type;
					myIPlayBack.result(true);


				}else{
					myIPlayBack.result(false);
					Debug.zPrintLog(TAG+"插屏广告预加载失败 再次预加载");
				}
			}
			
		});
	}


	//播放广告
	public void show(int hs, int type, final BeanData beanData){
		if(PublicBean.getInstance().isShowAd())
		{
			Debug.zPrintLog(TAG+"目前广告处于展示的状态");
		}else
		{
			Debug.mPrintLog(TAG + "  show=" + type);
			if(type==1)
			{
				if(PublicBean.getInstance().getIsPlayAble(type))
				{
					// The finish flag is cleared before the activity starts, so the new display
					// begins as not finished.
					PublicBean.isFinish=false;
					Intent intent = new Intent(mAct, adFlyhiTActivity.class);
					intent.putExtra("HengShu", hs);
					intent.putExtra("beanData", beanData);
					intent.putExtra("ad_type", type);
					// NEW_TASK is set because mAct may be a non-activity context, and Android
					// requires this flag to start an activity from such a context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mAct.startActivity(intent);
				}else
				{
					Debug.zPrintLog(TAG+"广告还没有加载预成功");
				}

			}else{

				if(PublicBean.getInstance().getIsPlayAble(type))
				{
					PublicBean.isFinish=false;
					Intent intent = new Intent(mAct, adFlyhiTActivity.class);
					intent.putExtra("HengShu", hs);
					intent.putExtra("ad_type", type);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mAct.startActivity(intent);
				}else
				{
					Debug.zPrintLog(TAG+"广告还没有加载预成功");
				}

			}
		}
	}



	
	public interface INoDataBack {
		public void noDataBack();
	}

}
