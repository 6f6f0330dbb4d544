/*
 * A single shared entry point that launches three ad formats for the latest activity: a web dialog
 * (Qp), a banner view, and a video activity. The dialog and banner requests each serialise a
 * one-entry map, keyed by a decoded constant and tagged Init.QP or Init.BANNER, to JSON and send
 * it with the address constant.GgXf, so Qp always takes its POST path. showVideo reads an ad
 * record from DBTool. If a callback is supplied, it registers a PubBean play state whose playEnd
 * reports success, then starts VideoPlayTestActivity.
 */
package app.game.views;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.JsonImpl;
import yw.mz.game.b.net.jsons.bean.MZBeanData;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.constant;
import yw.mz.game.b.views.banners.BannerView;
import yw.mz.game.b.views.videos.players.VideoPlayTestActivity;

public class ViewMethead {
	BannerView bannerView = null;
	private Activity mAct;
	private DBTool dbTool;

	private ViewMethead(Activity c) {
		mAct = c;
		dbTool = DBTool.getInstance(c);
	}

	private static ViewMethead adBean;

	/****
	 * 
	 * @param c 上下文
	 * @return 显示视频广告的单例
	 */
	public static ViewMethead getInstance(Activity c) {
		if (adBean == null) {
			adBean = new ViewMethead(c);
		}
		// Replaced on every call so the latest activity is used, while dbTool keeps the context
		// from the first construction.
		adBean.mAct = c;
		return adBean;
	}

	public void showQP(Init.IPlayBack back, MZBeanData mzBeanData) {

		HashMap<String, Object> businiss = new HashMap<String, Object>();
		businiss.put(constant.getDecode(""), Init.QP);
		// Appending an empty string turns GgXf into a String; the non-null JSON body sends Qp down
		// its POST path.
		Qp qp = Qp.getInstance(mAct, back, constant.GgXf + "",
				JsonImpl.getInstance(mAct).ObjectToJson(businiss, constant.getDecode("")), mzBeanData);
		qp.show();

	}

	/****
	 * 
	 * @param playBack
	 *            启动广告播放
	 * 
	 */
	public void showBanner(Init.IPlayBack playBack) {

		// Created once with the activity current at that moment and reused even after mAct
		// changes.
		if (bannerView == null) {
			bannerView = new BannerView(mAct);
		}
		HashMap<String, Object> businiss = new HashMap<String, Object>();
		businiss.put(constant.getDecode(""), Init.BANNER);
		bannerView.show(playBack, constant.GgXf,
				JsonImpl.getInstance(mAct).ObjectToJson(businiss, constant.getDecode("")), 2, mAct);

	}

	/****
	 * 
	 * @param playBack
	 *            启动广告播放
	 * 
	 */
	public void showVideo(final Init.IPlayBack playBack) {
		MZBeanData beanData = DBTool.getInstance(mAct).getDateToBean();
		if (beanData != null) {
			if (playBack != null) {
				// Registered before the activity starts and replaces any earlier listener;
				// Qp.onStop is the caller shown invoking playEnd.
				PubBean.getInstance().setMePlayState(new PubBean.PlayState() {
					@Override
					public void playStart() {
					}

					@Override
					public void playEnd() {
						Debug.mPrintLog("ViewMethead 视频播放结束，调用回调成功的方法");
						playBack.Suc();
					}
				});
			}

			Intent intent = new Intent(mAct, VideoPlayTestActivity.class);
			intent.putExtra("beanData", beanData);
			mAct.startActivity(intent);
			Debug.mPrintLog("启动播放视频的界面");
		} else if (playBack != null) {
			playBack.Fail("DB  no data");
			Debug.mPrintLog("ViewMethed showVideo 播放视频时候 数据库没有数据");
		}

	}

}
