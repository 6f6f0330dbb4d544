/*
 * Turns the system broadcasts for screen on, screen off and unlock into calls on one
 * ScreenStateListener. startObserver sets the listener and then registers the receiver with the
 * context given to the constructor.
 */
package yw.mz.game.b.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import yw.mz.game.b.log.Debug;

/**
 * 监听屏幕的亮屏、灭屏和解锁
 */
public class ScreenObserverUtile {

	private static String TAG = "ScreenObserverUtile   ";
	private Context mContext;
	private ScreenStateListener mScreenStateListener;

	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Debug.mPrintLog(TAG + "屏幕状态 " + action);
			// Actions other than these three are ignored. The listener is set in startObserver
			// before the receiver is registered, so broadcasts find it in place.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onUserPresent();
			}
		}
	};

	public ScreenObserverUtile(Context context) {
		mContext = context;
	}

	/**
	 * 开始监听屏幕状态
	 */
	public void startObserver(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen on and off are delivered only to receivers registered at run time, as this one
		// is.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
