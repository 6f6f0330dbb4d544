/*
 * Shows the preloaded H5 ad page full screen in a transparent dialog with a close button. Each
 * getInstance call builds a new dialog that shares the single XXVideoQPView, whose WebView must
 * already have been created by getView. onStart adds that WebView, then polls its readiness once a
 * second; success logs a show event and may fire impression URLs, while failure logs it and
 * closes. Closing, whether by the button, the back key, an in-page close link or a failed load,
 * finishes the host activity and resets the view's ready flag, and onStop detaches the WebView so
 * it can be attached again.
 */
package yw.mz.game.view.vidos.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.HomeWatcher;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.constant;

public class XXVideoQp extends Dialog {

	private static XXVideoQp method;

	private RelativeLayout box;

	private String parms;
	private String mUrl;
	private Activity mContext;
	private Init.IPlayBack mPlayBack;
	private static String TAG = "VideoQp  ";
	int retryCount;

	private XXVideoQPView mQPView;
	private BeanData mzBeanData;
	private HomeWatcher watcher ;
	public static XXVideoQp getInstance(Activity context,
			final Init.IPlayBack playBack, String url, String parms, BeanData bd) {

		// Spaces are removed from the URL; the static field points to the last dialog created.
		method = new XXVideoQp(context, playBack, url.replaceAll(" ", ""),
				parms, bd);
		return method;

	}

	private XXVideoQp(Activity context, final Init.IPlayBack playBack, String url,
			String parms, BeanData bd) {
		super(context, android.R.style.Holo_ButtonBar_AlertDialog);
		this.parms = parms;
		this.mUrl = url;
		this.mContext = context;
		this.mPlayBack = playBack;
		this.mzBeanData = bd;
		mQPView = XXVideoQPView.getInstance(mContext);

	}

	public boolean isSuc() {

		return mQPView.isSuc();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏

		this.setCanceledOnTouchOutside(false);// 点dia外部不dismiss
		Debug.mPrintLog(TAG + "dalog   onCreate");

		// 重写key  控制back键源
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					Debug.mPrintLog(TAG + "dalog中监听到                   onKeyDown" + "   点击back键");
					// After the page loads successfully, back is swallowed, so only the close
					// button or an in-page close link ends the ad; before that, back closes it.
					if(mQPView.isSuc()) {
						return true;
					}

					dismiss();
				}
				return false;
			}
		});
	}

	@Override
	public void dismiss() {
		// The host activity is finished before the dialog itself is dismissed.
		mContext.finish();
		
		Debug.mPrintLog(TAG + "dalog   dismiss");
		// Clearing the ready flag keeps a later dialog from treating an old load as a success.
		mQPView.setPOk(false);
		super.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Debug.mPrintLog(TAG + "dalog   onStart");

		ContentViewDeme();

		timeIsOk(new XXVideoQPView.BCresult() {
			@Override
			public void backResultss(boolean result, boolean isNet) {

				if (!result) {

					LogCommitUtiles.commitQPShowFail(mzBeanData);

					dismiss();
		
				} else {

					LogCommitUtiles.commitH5ShowSuc(mzBeanData);

					// Impression URLs are sent only for an ad source that is set and not "0", and
					// only when an impression value is set and non-empty.
					if (mzBeanData.getAdSource() != null && !"0".equals(mzBeanData.getAdSource())){
					if (mzBeanData.getImpression() != null && !"".equals(mzBeanData.getImpression())) {

						constant.getListUrl(
								mzBeanData.getImpression(), mContext);
					
					}}

					Debug.mPrintLog(TAG+" 视频落地页屏显示成功后 日志回传");

					Debug.mPrintLog(TAG +"webView已经加载是已经成功的把不用做判断了");

				}

			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private void ContentViewDeme() {
		RelativeLayout mRelativeLayout = new RelativeLayout(
				mContext.getApplicationContext());
		mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
		setContentView(mRelativeLayout);
		box = new RelativeLayout(mContext.getApplicationContext());
		// The box spans the width and wraps its height, centered on screen.
		RelativeLayout.LayoutParams boxLP = new RelativeLayout.LayoutParams(-1,
				-2);
		boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout.addView(box, boxLP);

		ImageView ivClose = new ImageView(mContext.getApplicationContext());
		RelativeLayout.LayoutParams ivCloseRl = new RelativeLayout.LayoutParams(
				-2, -2);
		ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Landscape (width greater than height) puts the close icon top-right and portrait puts it
		// top-left, each with 36-pixel margins.
		if (PubBean.getInstance().getActWight() > PubBean.getInstance()
				.getActHight()) {
			// 横屏

			ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivCloseRl.setMargins(0, 36, 36, 0);
		} else {

			// 竖屏

			ivCloseRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ivCloseRl.setMargins(36, 36, 0, 0);
		}

		try {
			AssetManager assetManager = mContext.getAssets();
			InputStream inputStream = assetManager.open("FlyhiFile/fly_close.png");
			Bitmap mBm = BitmapFactory.decodeStream(inputStream);
			ivClose.setImageBitmap(mBm);
		} catch (Exception e) {
			Debug.mPrintLog(TAG + "关闭图片读取异常="
					+ e.toString());

			// If the asset can't be read, a drawable looked up by the name fly_close is used
			// instead.
			ivClose.setImageResource(constant.getIntResous(mContext, "drawable",
                    "fly_close"));
		}

		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Debug.mPrintLog(TAG + "  点击左上角叉叉关闭全屏");

				LogCommitUtiles.commitH5Close(mzBeanData);

				dismiss();
			}
		});
		mRelativeLayout.addView(ivClose, ivCloseRl);
		// Gives the view the dialog and ad data it needs for close and download handling inside
		// the page.
		mQPView.setClick(XXVideoQp.this, mzBeanData);
		box.setBackgroundColor(Color.TRANSPARENT);
		// A view can have only one parent, so this works again only because onStop empties the
		// box.
		box.addView(mQPView.getViews(), mQPView.getParams());
	}

	/**
	 * Checks readiness at once, then each second; false is reported after 5 retries, about 5 s,
	 * using this dialog's own retry counter.
	 */
	private void timeIsOk(final XXVideoQPView.BCresult back) {
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (isSuc()) {
					back.backResultss(true, false);
					retryCount = 0;

				} else {
					Debug.mPrintLog(TAG
							+ "webView 循环失败的次数ci=" + retryCount);

					if (retryCount >= 5) {
						back.backResultss(false, false);
						retryCount = 0;
					} else {
						retryCount++;
						handler.postDelayed(this, 1000);
					}
				}
			}
		};

		handler.post(runnable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Detaching the shared WebView lets the next dialog add it to its own layout.
		box.removeAllViews();
		Debug.mPrintLog(TAG + "dialog 走  onStop()  清空webView");
	}

}
