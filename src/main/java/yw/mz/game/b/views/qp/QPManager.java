/*
 * Entry point for full-screen ads. yjz preloads WebViews for a list of ads. isShowAbleQP reports
 * readiness and, when not ready, starts a throttled preload from database rows. show opens
 * adFlyhiActivity only when ready, and otherwise reports a show failure. Readiness is the shared
 * PubBean flag, read here and cleared when the ad Activity is destroyed.
 */
package yw.mz.game.b.views.qp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import yw.mz.game.b.Init;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.views.adFlyhiActivity;

public class QPManager {
	private static QPManager mQPMnager;
	private static Context mAct;
	String  TAG="QPManager   ";
	public static QPManager getInstance(Activity mActs) {
		mAct = mActs;
		if(mQPMnager==null){
			mQPMnager = new QPManager();
		}
		return mQPMnager;
	}

	/**
	 * If the adFlyhi flag is already set, nothing is preloaded and back succeeds at once.
	 * Otherwise the list is stored in PubBean, and the preload result chooses Suc (after setting
	 * now_numIdQP to 1) or Fail; a null back only logs.
	 */
	public void yjz(List<BeanData> listData, final Init.IPlayBack back) {
		if(PubBean.getInstance().isShowAbleQPAdFlyhi()){
			//在内存中
			if(back!=null){
				Debug.mPrintLog(TAG+"adFlyhi的全屏已经加载成功直接返回成功");
				back.Suc();
			}
		}else{
			//不在内存中。
			PubBean.getInstance().setListDataQP(listData);
			final QPWebViewManager manager  = 	QPWebViewManager.getInstance(mAct);
			manager.yjzVebView(listData, new QPYjzWebView.BCresult() {
				@Override
				public void backResult() {
					if(manager.isPOk()){
						if(back!=null){
							DataTools.getInstance(mAct).setInt("now_numIdQP",1);
							back.Suc();
						}else{
							Debug.mPrintLog(TAG+"QP自动预加载成功");
						}
					}else{
						Debug.mPrintLog(TAG+"全屏广告预加载失败 再次预加载");
						if(back!=null)back.Fail("");
					}
				}
			});
		}

	}

	public boolean isShowAbleQP(INoDataBack noDataBace) {
		if(!PubBean.getInstance().isShowAbleQP()){
			// 距上次预加载超过6秒才重新预加载
			if (System.currentTimeMillis() - DataTools.getInstance(mAct).getLong("YJZQPSHIJIANCUO", 0L) > 6000L) {
				DataTools.getInstance(mAct).setLong("YJZQPSHIJIANCUO",System.currentTimeMillis());
				//去数据库取一下是否存在全屏的广告数据
				List<BeanData> listData = DBTool.getInstance(mAct).getDateToBeanList(4, DBTool.isUp);
				// Only a null list counts as no data, and noDataBace must then be non-null.
				if (listData != null) {
					yjz(listData, null);
				}else{
					Debug.mPrintLog(TAG+"判断是否可以展示广告时，发现数据库没有广告数据");
					noDataBace.noDataBack();
				}
			}else{
				Debug.mPrintLog(TAG+"判断过于频繁。广告还在加载中。。。");
			}
		}
		return PubBean.getInstance().isShowAbleQP();
	}
	public void show(int hs) {
		if(PubBean.getInstance().isShowAbleQP()){
			//直接调用界面
			Intent intent = new Intent(mAct,adFlyhiActivity.class);
			intent.putExtra("HengShu",hs);
			intent.putExtra("ad_type",4);
			// This flag lets the start work through the Context-typed field.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mAct.startActivity(intent);
		}else{
			//用于监听态的对象为非空
			if(PubBean.getInstance().getmOnListenerQP()!=null){
				PubBean.getInstance().getmOnListenerQP().onInterstitialShowFail("isShowAbleQP false");
			}else{
				Debug.mPrintLog(TAG+"用于监听全屏的状态的对象为空的。");
			}
			Debug.mPrintLog(TAG+"广告还没有加载预成功");
		}
	}

	public interface INoDataBack{
		void noDataBack();
	}

}
