/*
 * Preloads interstitial ads and launches the ad activity that shows them. yjz reports success at
 * once when PubBean already marks an ad ready. Otherwise it stores the ad list and has the shared
 * web view manager preload it, turning that outcome into Suc or Fail on the caller's callback.
 * show starts the activity only when PubBean says an ad can be shown.
 */
package yw.mz.game.b.views.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.views.adFlyhiActivity;
import yw.mz.game.b.xx.model.PublicBean;

public class CPManager {
	private static Context mAct;
	private static CPManager mCPMnager;
	String TAG = "CPManager   ";

	public static CPManager getInstance(final Activity mActs){
		mAct = mActs;
		if (mCPMnager == null) {
			mCPMnager = new CPManager();
		}
		return mCPMnager;
	}

	public void yjz(List<BeanData> listData, final Init.IPlayBack back) {
		if (PubBean.getInstance().isShowAbleCPAdFlyhi()) {
			Debug.mPrintLog(TAG + "adFlyhi的插屏已经加载成功直接返回成功");
			if (back != null) {
				back.Suc();
			}
		} else {
			PubBean.getInstance().setListDataCP(listData);
			final CPWebViewManager manager =CPWebViewManager.getInstance(mAct);
			manager.yjzVebView(listData, new CPYjzWebView.BCresult() {

				@Override
				public void backResult() {
					// Runs once every web view in the batch has answered; isPOk is true when at
					// least one of them loaded.
					if (manager.isPOk()) {
						if (back != null) {
							// 设置插屏广告已经加载成功
							DataTools.getInstance(mAct).setInt("now_numIdCP", 1);
							back.Suc();
						} else {
							Debug.mPrintLog(TAG + "预加载成功");
						}
					} else {
						if (back != null) {
							back.Fail("");
						}
						Debug.mPrintLog(TAG + "插屏广告预加载失败 再次预加载");
					}
				}
			});
		}
	}

	public void show(int hs) {
		if (PubBean.getInstance().isShowAbleCP()) {
			Intent intent = new Intent(mAct, adFlyhiActivity.class);
			intent.putExtra("HengShu", hs);
			intent.putExtra("ad_type", 7);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mAct.startActivity(intent);
		} else {
			// When nothing is ready, the listener gets a show failure and PublicBean's show flag
			// is cleared.
			if(PubBean.getInstance().getmOnListenerCP() != null){
				// 插屏广告展示失败
				PubBean.getInstance().getmOnListenerCP().onInterstitialShowFail("isShowAbleCP false");
			}
			
			PublicBean.getInstance().setShowAd(false);
			Debug.mPrintLog(TAG + "广告还没有加载预成功");
		}
	}

	public interface INoDataBack {
		void noDataBack();
	}
}
