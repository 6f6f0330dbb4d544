package yw.mz.game.b.views.banners;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import yw.mz.game.b.Init;
import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.MZBeanData;

/**
 * Banner广告: ChildView's page in a strip as wide as the screen, over the activity's own views.
 */
public class BannerView {

	private static String TAG = "BannerView   ";
	private int display;
	private RelativeLayout mRelativeLayout;

	public BannerView(Activity act) {
		DisplayMetrics metric = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		display = metric.widthPixels;
		if (display == 0) {
			display = 480;
		}
	}

	/**
	 * 展示banner: the page of url posted with json, at the top (location 1) or the bottom (other
	 * values) of act. A banner still shown is removed first.
	 */
	public void show(Init.IPlayBack back, String url, String json, int location, Activity act) {
		onRemoveView();
		MZBeanData beanData = DBTool.getInstance(act).getDateToBean();
		ChildView childView = ChildView.getInstance(act, back, this, url, json, beanData);
		mRelativeLayout = new RelativeLayout(act);
		mRelativeLayout.addView(childView.getView(), childView.getParams(display));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, location == 1 ? Gravity.TOP : Gravity.BOTTOM);
		act.addContentView(mRelativeLayout, params);
		Debug.mPrintLog(TAG + "展示banner " + url);
	}

	/**
	 * 移除banner
	 */
	public void onRemoveView() {
		if (mRelativeLayout != null) {
			mRelativeLayout.removeAllViews();
			if (mRelativeLayout.getParent() != null) {
				((ViewGroup) mRelativeLayout.getParent()).removeView(mRelativeLayout);
			}
			mRelativeLayout = null;
			Debug.mPrintLog(TAG + "移除banner");
		}
	}
}
