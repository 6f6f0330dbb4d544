/*
 * Shows the WebView prepared by VideoQPView as a full-screen ad dialog with a close button, and
 * records whether the landing page showed. Each onStart builds the layout, attaches the shared
 * WebView and polls readiness up to six times, one second apart. Success logs the show and fires
 * the impression URLs; failure logs it and dismisses. dismiss finishes the host Activity and
 * clears the shared ready flag, and onStop detaches the WebView from the layout.
 */
package yw.mz.game.b.views.vidoqp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.HomeWatcher;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.constant;

public class VideoQp extends Dialog {

	private static VideoQp instance;
	private Activity mContext;
	private String parms;
	private static String TAG = "VideoQp  ";
	private VideoQPView mQPView;
	private RelativeLayout box;
	private Init.IPlayBack mPlayBack;

	/**
	 * Unlike VideoQPView, each call builds a new dialog and replaces the stored one.
	 */
	public static VideoQp getInstance(Activity context, Init.IPlayBack playBack, String adPlace, BeanData zBD) {
		instance = new VideoQp(context, playBack, adPlace, zBD);
		return instance;
	}

	private HomeWatcher watcher;
	private BeanData mzBeanData;

	@SuppressWarnings("deprecation")
	private VideoQp(Activity context, Init.IPlayBack playBack, String adPlace, BeanData zBD) {

		super(context, android.R.style.Holo_ButtonBar_AlertDialog);

		parms = adPlace;
		mContext = context;

		mPlayBack = playBack;
		mzBeanData = zBD;
		// Shares the VideoQPView singleton and points it at this Activity.
		mQPView = VideoQPView.getInstance(mContext);
	}

	/**
	 * 判断落地页加载情况
	 *
	 * @return
	 */
	public boolean isSuc() {
		return mQPView.isSuc();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		Debug.mPrintLog(TAG + "dalog   onCreate");

		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// While the page is ready, Back is consumed and the dialog stays; otherwise Back
				// dismisses it.
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					Debug.mPrintLog(TAG + "dalog中监听到                   onKeyDown   点击back键");
					if (mQPView.isSuc()) {
						return true;
					} else {
						VideoQp.this.dismiss();
					}
				}
				return false;
			}
		});
	}

	@Override
	public void dismiss() {
		// Closing the ad also finishes the Activity that hosts it.
		mContext.finish();
		Debug.mPrintLog(TAG + "dalog   dismiss");
		// Clears the shared flag so the next show must load again before it counts as ready.
		mQPView.setPOk(false);
		super.dismiss();
	}

	protected void onStart() {
		super.onStart();
		Debug.mPrintLog(TAG + "dalog   onStart");
		ContentViewDeme();
		timeIsOk(new VideoQPView.BCresult() {
			public void backResultss(boolean zt, boolean isnt) {
				if (!zt) {
					LogCommitUtiles.commitQPShowFail(mzBeanData);
					VideoQp.this.dismiss();
				} else {
					LogCommitUtiles.commitH5ShowSuc(mzBeanData);
					// 广告展示成功的时候 让展示后的监测生效
					if (mzBeanData.getAdSource() != null && !"0".equals(mzBeanData.getAdSource()) && mzBeanData.getImpression() != null && !"".equals(mzBeanData.getImpression())) {
						constant.getListUrl(mzBeanData.getImpression(), mContext);
					}
					Debug.mPrintLog(TAG + " 视频落地页屏显示成功后 日志回传");
					Debug.mPrintLog(TAG + "webView已经加载是已经成功的把不用做判断了");
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private void ContentViewDeme() {
		RelativeLayout mRelativeLayout = new RelativeLayout(mContext.getApplicationContext());
		mRelativeLayout.setBackgroundColor(0);
		setContentView(mRelativeLayout);
		box = new RelativeLayout(mContext.getApplicationContext());
		RelativeLayout.LayoutParams boxLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout.addView(box, boxLP);
		ImageView ivClose = new ImageView(mContext.getApplicationContext());
		RelativeLayout.LayoutParams ivCloseRl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// In landscape (width greater than height) the close button sits top-right, otherwise
		// top-left, 36 pixels in from both edges.
		if (PubBean.getInstance().getActWight() > PubBean.getInstance().getActHight()) {
			ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivCloseRl.setMargins(0, 36, 36, 0);
		} else {
			ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ivCloseRl.setMargins(36, 36, 0, 0);
		}
		try {
			// Loads the close image from assets first and falls back to a drawable resource looked
			// up by name.
			ivClose.setImageBitmap(BitmapFactory.decodeStream(mContext.getAssets().open("FlyhiFile/fly_close.png")));
		} catch (Exception e) {
			Debug.mPrintLog(TAG + "关闭图片读取异常=" + e.toString());
			ivClose.setImageResource(constant.getIntResous(mContext, "drawable", "fly_close"));
		}
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Debug.mPrintLog(TAG + "  点击左上角叉叉关闭全屏");

				LogCommitUtiles.getInstance(mContext);
				LogCommitUtiles.commitH5Close(mzBeanData);

				VideoQp.this.dismiss();
			}
		});
		mRelativeLayout.addView(ivClose, ivCloseRl);
		// Gives the WebView's URL handler this dialog and ad data before the page can be tapped.
		mQPView.setClick(this, mzBeanData);
		box.setBackgroundColor(0);
		// getViews returns the WebView made by the most recent getView call, so that call must
		// come before showing the dialog.
		box.addView(mQPView.getViews(), mQPView.getParams());
	}

	int ci;

	private void timeIsOk(final VideoQPView.BCresult back) {
		final Handler h = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {

				if (isSuc()) {
					back.backResultss(true, false);
					ci = 0;
				} else {
					Debug.mPrintLog(TAG + "webView 循环失败的次数ci=" + ci);
					// Checks run at ci 0 through 5, six checks over about five seconds. Unlike
					// VideoQPView's poll, this one ignores playback state, so it always ends with
					// a callback.
					if (ci >= 5) {
						back.backResultss(false, false);
						ci = 0;
					} else {
						ci++;
						h.postDelayed(this, 1000);
					}
				}
			}
		};
		h.post(r);
	}

	protected void onStop() {
		super.onStop();
		// Detaches the shared WebView so it can be added to a new layout on the next onStart.
		box.removeAllViews();
		Debug.mPrintLog(TAG + "dialog 走  onStop()  清空webView");
	}
}
