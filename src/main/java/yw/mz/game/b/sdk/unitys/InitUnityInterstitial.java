/*
 * Wraps the Unity Ads SDK as a singleton that preloads a video ad, shows it and reports each
 * stage. start stores the preload callback, initializes the SDK once and polls for readiness; show
 * stores a playback callback and plays if an ad is ready. The SDK listener, the poller and show
 * all send integer codes to one handler, which calls the matching callback and posts an event
 * record through NetMethead. The PubBean error flag is reset by start, set by the SDK error
 * callback and read by the poller.
 */
package yw.mz.game.b.sdk.unitys;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.misc.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.constant;
import yw.mz.game.b.xx.model.PublicBean;

public class InitUnityInterstitial {


	//视频广告
	private static InitUnityInterstitial myunityInterstitial = null;
	private static Activity myact;
	private static final String TAG= "UnityInterstitial  ";


	/**
	 * The activity is kept only from the first call; later calls ignore their argument and every
	 * SDK call uses that first activity.
	 */
	public static InitUnityInterstitial getInstance(Activity act){
		if(myunityInterstitial==null){
			myunityInterstitial = new InitUnityInterstitial();
			myact=act;
		}
		return  myunityInterstitial;

	}
	/**
	 * Clearing the shared error flag keeps an earlier error from ending the new poll at its first
	 * check.
	 */
	public void start(String appKey,Init.IPlayBack myresultInterface){
		PubBean.getInstance().setError(false);
		this.mBack=myresultInterface;
		Debug.mPrintLog(TAG + "unityInterstitial++appKey=" + appKey);
		if (!UnityAds.isInitialized()) {
			init(appKey);
		}else{
			Debug.mPrintLog(TAG+" 已近初始化过了");
		}
		isCanPlay( );
	}

	private void init(String appKey) {
		UnityAds.initialize(myact, appKey, new IUnityAdsListener() {

			@Override
			public void onUnityAdsReady(final String s) {
				Utilities.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the three rewarded placement names record Unity as the current
						// video source; the other listed names just log and any unlisted name is
						// ignored.
						switch (s) {
							case "defaultVideoAndPictureZone":
								Debug.mPrintLog(TAG + "video++"+s);

								break;
							case "defaultZone":
								Debug.mPrintLog(TAG + "video++"+s);

								break;
							case "rewardedVideo":
								DataTools.getInstance(myact).setInt("now_numIdVido", constant.numId_unity);
								Debug.mPrintLog(TAG + "预加载完成++"+s);

								break;
							case "rewardedVideoZone":
								DataTools.getInstance(myact).setInt("now_numIdVido", constant.numId_unity);
								Debug.mPrintLog(TAG + "预加载完成++"+s);

								break;
							case "incentivizedZone":

								DataTools.getInstance(myact).setInt("now_numIdVido", constant.numId_unity);
								Debug.mPrintLog(TAG + "预加载完成++"+s);

								break;
							case "video":

								Debug.mPrintLog(TAG + "video++"+s);

								break;
						}
					}
				});
			}

			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
				Debug.mPrintLog(TAG + "onUnityAdsError++"+s+"    unityAdsError="+unityAdsError.toString());
				// The poller sees this flag at its next check and reports code 2 instead of
				// waiting another five seconds.
				PubBean.getInstance().setError(true);
			}

			@Override
			public void onUnityAdsStart(String s) {
				Debug.mPrintLog(TAG + "onUnityAdsStart"+s);

				handler.sendEmptyMessage(18);
			}

			@Override
			public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
				Debug.mPrintLog(TAG + "onUnityAdsFinish  String= "+s +" finishState="+finishState.toString());
				// 看完才算成功，跳过或出错为失败
				handler.sendEmptyMessage(finishState == UnityAds.FinishState.COMPLETED ? 3 : 4);
			}
		});
	}

	/**
	 * Shared by the poller's checks; reset when a poll starts, succeeds or gives up.
	 */
	private int retryCount=0;
	/**
	 * Message codes: 1 preload ready, 2 preload failed, 3 playback finished, 4 show refused
	 * because nothing was ready or playback skipped or failed, 18 playback started. Each message,
	 * unknown codes included, posts one event record.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case fields go in first and the common fields after the switch overwrite any shared
			// key such as sourceId; code 4 sets no eventType or eventMsg.
			HashMap<String, Object> map=new HashMap<>();
			switch (msg.what){
				case  1:
					DataTools.getInstance(myact).setInt("now_numIdVido", constant.numId_unity);
					if(mBack!=null){
						mBack.Suc();
					}
					map.put("eventType", 9);
					map.put("eventMsg", constant.preloadingSuc);

					break;
				case  2:
					// Preload failure passes "33", the same value as ErreBackTool.threeSdkFail.
					if(mBack!=null){
						// 预加载失败
						mBack.Fail("33");
					}
					map.put("eventType",8);
					map.put("eventMsg", constant.preloadingFail);
					break;
				case  3:
					//视频成功了
					Debug.mPrintLog(TAG + "  视频播放结束，调用回调成功的方法");
					map.put("eventType", 3);
					map.put("eventMsg", constant.playEnd);
					map.put("placementId", PubBean.placementId);
					// Clears the showing flag that code 18 set.
					PublicBean.getInstance().setShowAd(false);
					if(playBack!=null){
						playBack.Suc();
					}
					if (PubBean.getInstance().getmOnListenerVideo()!=null) {
						PubBean.getInstance().getmOnListenerVideo().onPlaySuccess();
					}



					break;
				case  4:
					//视频失败了
					Debug.mPrintLog(TAG + "  视频播放错误");
					map.put("placementId", PubBean.placementId);
					PublicBean.getInstance().setShowAd(false);
					if(playBack!=null){
						playBack.Fail("PlayFail");
					}
					break;
				case  18:
					//视频播放开始
					map.put("eventType", 2);
					map.put("eventMsg", constant.beginPlayVidos);
					map.put("sourceId", 1);
					map.put("placementId", PubBean.placementId);
					PublicBean.getInstance().setShowAd(true);
					if (PubBean.getInstance().getmOnListenerVideo()!=null) {
						PubBean.getInstance().getmOnListenerVideo().onPlayStart();
					}
					break;
				default:
					break;
			}
			map.put("id", 0);
			map.put("numId", constant.numId_unity);
			map.put("sourceId", 1);
			map.put("eventTime", constant.getNowDate()+"");
			map.put("gameState", 0);

			ArrayList<HashMap<String, Object>> mAl = new ArrayList<>();
			mAl.add(map);
			NetMethead.getInstance(myact).logCommit(mAl);
		}
	};






	/**
	 * 调用方法判断有没有缓冲好的广告
	 * 5秒一次 共执行8次 ,视频加载失败 直接回调加载失败
	 * */
	private void isCanPlay() {
		// A no-argument Handler binds to the calling thread's Looper, so start must run on a
		// thread that has one; every check runs there.
		final Handler mHandler=new Handler();
		retryCount =0;
		Runnable mRunnable=new Runnable() {
			@Override
			public void run() {
				// Trace: the first check runs at once and each not-ready check with retryCount 0
				// to 7 reschedules itself 5 s later, so the ninth check, at retryCount 8, reports
				// code 2 about 40 s after start.
				if (UnityAds.isReady( ) ) {
					Debug.mPrintLog(TAG + " 有已经缓冲好的视频可以播放");
					handler.sendEmptyMessage(1);
					retryCount =0;
				} else {
					Debug.mPrintLog(TAG + " 没有缓冲好视频" + retryCount+"  error="+PubBean.getInstance().isError());
					if (retryCount<8 ){
						if(PubBean.getInstance().isError()){
							handler.sendEmptyMessage(2);
						}else{
							mHandler.postDelayed(this,5000);
						}
						retryCount++;
					}else{
						retryCount =0;
						handler.sendEmptyMessage(2);
					}

				}

			}
		};
		mHandler.post(mRunnable);

	}



	Init.IPlayBack mBack;






	Init.IPlayBack playBack;
	public void show(Init.IPlayBack myresultInterface){
		// If nothing is ready, code 4 fails this callback with "PlayFail" at once; otherwise the
		// listener later sends 18, then 3 or 4.
		playBack=myresultInterface;
		if (UnityAds.isReady()) {
			UnityAds.show(myact);
		}else{
			handler.sendEmptyMessage(4);
		}

	}






}
