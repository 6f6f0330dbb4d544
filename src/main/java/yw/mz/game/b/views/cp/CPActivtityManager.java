/*
 * Runs the interstitial screen inside a host activity's lifecycle. onCreate builds the content
 * view from the shared web view manager and gesture listener, and onResume locks the orientation
 * chosen at creation. onUserLeaveHint and onDestroy reset shared PubBean flags and notify any
 * registered callbacks. onCreate must run first, since the other methods use the fields it sets.
 */
package yw.mz.game.b.views.cp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;

import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.PubBean;

public class CPActivtityManager {
	
	private static Activity mAct;
	private static CPActivtityManager mCPActivity;
	private List<BeanData> mAdbds;
	private CPgestureListener gestureListener;
	private CPWebViewManager manager;
	private int hengOrShu;

	private NetMethead mNetMethead;

	private String TAG = "ActivtityManager   ";
	
	/**
	 * Each call stores the passed activity statically, while the manager itself is created once
	 * and reused.
	 */
	public static CPActivtityManager getInstance(final Activity act){
		mAct = act;
		if (mCPActivity == null) {
			mCPActivity = new CPActivtityManager();
		}
		return mCPActivity;
	}

	public void onCreate(int hs) {
		Debug.mPrintLog(TAG + "  onCreate");
		hengOrShu = hs;
		manager = CPWebViewManager.getInstance(mAct);
		gestureListener = CPgestureListener.getInstance(mAct);
		mNetMethead = NetMethead.getInstance(mAct);
		
		mAct.setContentView(gestureListener.show(manager.getListVebView()));
	}

	public void onUserLeaveHint() {
		gestureListener.finishRemoeData();
		PubBean.getInstance().setClose(true);
		Debug.mPrintLog(TAG + "点击了home键呢");
	}
	public void onResume() {
		Debug.mPrintLog(TAG + "onResume  hs=" + hengOrShu);
		// A value of 1 locks landscape; any other value, including 0, locks portrait.
		if (hengOrShu == 1) {
			if (mAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} 
		} else {
			if(mAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Falls back to the activity's own touch handling only before onCreate has set the gesture
		// listener.
		return gestureListener != null ?  gestureListener.onTouchEvent(event) : mAct.onTouchEvent(event);
	}

	/**
	 * Clearing the ready flags here makes later show calls take their failure branch until a new
	 * preload succeeds.
	 */
	public void onDestroy() {
		gestureListener.remoeViewFillper();
		PubBean.getInstance().setShowAbleCP(false);
		manager.setOk(false);
		PubBean.getInstance().setShowAbleCPAdFlyhi(false);
		if(PubBean.getInstance().getCpShowBack() != null){
			PubBean.getInstance().getCpShowBack().Suc();
		}
		if(PubBean.getInstance().getmOnListenerCP() != null){
			//关闭
			PubBean.getInstance().getmOnListenerCP().onInterstitialClosed();
		}
		Debug.mPrintLog(TAG + " onDestroy()");
	}
}
