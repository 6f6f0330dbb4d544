/*
 * Drives the activity that shows an ad. It is a singleton that holds the latest Activity and ad
 * type. It builds the screen from the preloaded web views through the gesture helper, pins the
 * orientation on resume, forwards touches, and tells the shared listener when the user leaves.
 * getInstance must run before onCreate, and onCreate before the other callbacks, because they use
 * the fields it sets.
 */
package yw.mz.game.b.xx.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;

import java.util.List;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.PubBean;

public class ActivtityManager {

	private static ActivtityManager mCPActivity = null;
	private static Activity mAct=null;
	private gestureListener gestureHandler;
	private NetMethead mNetMethead;

	private WebViewManager manager;
	private static int mytype;
	private int hengOrShu=0;

	private List<BeanData> mAdbds;
	private String TAG = "ActivtityManager   ";

	/**
	 * Each call replaces the static activity and type even when the singleton already exists, so
	 * later methods act on the most recent caller's activity.
	 */
	public static ActivtityManager getInstance(Activity act,int type) {
		mAct = act;
		mytype=type;
		if(mCPActivity==null)
			mCPActivity = new ActivtityManager();
		return mCPActivity;
	}

	public void onCreate(int hs) {

		Debug.mPrintLog(TAG + "  onCreate="+mytype);
		// A value of 1 gives landscape in onResume; any other value gives portrait.
		hengOrShu = hs;

		manager = WebViewManager.getInstance(mAct);
		gestureHandler = gestureListener.getInstance(mAct, mytype);

		mNetMethead = NetMethead.getInstance(mAct);

		// getListVebView returns null unless the last preload succeeded, so what the gesture
		// helper receives depends on that shared flag.
		mAct.setContentView(gestureHandler.show(manager.getListVebView(),
				mytype));

	}

	public void onUserLeaveHint() {
		gestureHandler.finishRemoeData();
		// The ad is marked closed in shared state before the listener is told, so the listener
		// sees the updated state.
		PubBean.getInstance().setClose(true);
		Debug.mPrintLog(TAG + "点击了home键呢");
		if(PubBean.getInstance().getmOnListener()!=null)
		{
			PubBean.getInstance().getmOnListener().onInterstitialClosed();
		}
	}

	public void onResume() {
		Debug.mPrintLog(TAG + "onResume  hs=" + hengOrShu);
		if (hengOrShu == 1) {
			// The orientation is requested only when it differs, so resuming in the right
			// orientation changes nothing.
			if (mAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (mAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		
		// Until onCreate has set the gesture helper, touches fall back to the activity's own
		// handler.
		return gestureHandler != null ? gestureHandler.onTouchEvent(event)
				: mAct.onTouchEvent(event);
	}

	public void onDestroy() {
		gestureHandler.remoeViewFillper();
		// Clearing the success flag makes getListVebView return null until a new preload succeeds.
		manager.setOk(false);
		Debug.mPrintLog(TAG + " onDestroy()");
	}

}
