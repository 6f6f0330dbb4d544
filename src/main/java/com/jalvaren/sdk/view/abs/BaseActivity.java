/*
 * Base activity that starts crash collection in onCreate and stops it in onDestroy. It keeps a
 * destroyed flag for subclasses. It records where the last touch went down and came up, for
 * subclasses to read.
 */
package com.jalvaren.sdk.view.abs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.jalvaren.sdk.logic.CrashCollection;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Set only in onDestroy, after super.onDestroy; hasDestroyed reports it.
	 */
	private boolean destroyed;
	/**
	 * All four coordinates stay -1 until the first matching touch arrives, and each later DOWN or
	 * UP overwrites them.
	 */
	protected int clkTouchDownX = -1;
	protected int clkTouchDownY = -1;
	protected int clkTouchUpX = -1;
	protected int clkTouchUpY = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashCollection.getInstance().startCollectionCrash();
	}

	/**
	 * Returns null by default; subclasses may override it to supply extra parameters.
	 */
	protected Bundle getCustomeParams() {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		CrashCollection.getInstance().stopCollectionCrash();
	}

	protected boolean hasDestroyed() {
		return destroyed;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only DOWN and UP are recorded, with the float positions cut to int; MOVE, CANCEL and
		// other actions leave the fields unchanged.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clkTouchDownX = (int) event.getX();
			clkTouchDownY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			clkTouchUpX = (int) event.getX();
			clkTouchUpY = (int) event.getY();

			break;

		}
		// The points are only recorded, before any view takes the touch; the event still goes to
		// the superclass.
		return super.dispatchTouchEvent(event);
	};

}
