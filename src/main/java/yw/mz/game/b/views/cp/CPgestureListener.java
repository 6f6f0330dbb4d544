/*
 * Builds a centered square carousel of ad web-view items in a ViewFlipper, with a row of dot
 * indicators under it, and handles swiping between them. show() must run first: it stores the item
 * list, sizes everything from the shorter screen side and returns the root layout for the caller
 * to attach. After that, onTouchEvent passes touches to a GestureDetector that calls back into
 * this class. Each item's dismiss callback removes the displayed item from the flipper, the dot
 * row and the list together, so the three stay index-aligned. When no items are left,
 * finishRemoeData finishes the Activity, and reFreshdot repaints the dots and reports the first
 * showing of each item.
 */
package yw.mz.game.b.views.cp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ViewFlipper;

import java.util.List;

import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.constant;
import yw.mz.game.b.views.cp.CPWebViewManager.IViewBack;

public class CPgestureListener implements OnGestureListener{

	private static String TAG = "gestureListener   ";
	private static CPgestureListener instance = null;
	RelativeLayout mRelativeLayout = null;
	RelativeLayout box = null;
	RelativeLayout box_box = null;
	private ViewFlipper mViewFlipper;
	private Activity mContext;
	private List<CPYjzWebView> mListYjzWeb;
	private GestureDetector gestureDetector;
	private ImageView[] dot;
	private LinearLayout.LayoutParams[] dotLP;
	private RelativeLayout.LayoutParams[] mButtonLP;
	private int Length;//view长度
	private LinearLayout dotLinearLayout;
	private RelativeLayout[] webViewRl;
	/**
	 * Reference side length in pixels; every size is scaled from it, e.g. a dot is display*15/480,
	 * which is 15 px at 480 and 22 px at 720.
	 */
	private int display = 480;
	String isOneClose;
	private int screenwith;
	private int screenhight;
	/**
	 * Slide animation duration in milliseconds.
	 */
	private int longDong = 200;
	/**
	 * Auto-flip interval in milliseconds.
	 */
	private int JGLong = 3000;

	public CPgestureListener(Activity context) {
		this.mContext = context;
		if (mViewFlipper == null)
			mViewFlipper = new ViewFlipper(mContext);
	}

	/**
	 * Builds a new listener on every call and overwrites the static reference, so no earlier
	 * instance is reused.
	 */
	public static CPgestureListener getInstance(Activity context) {
		instance = new CPgestureListener(context);
		return instance;
	}

	/**
	 * Touches reach onFling only through this method; until show() has built the detector it
	 * returns false.
	 */
	public boolean onTouchEvent(MotionEvent event){
		Debug.mPrintLog(TAG+ "onTouchEvent");

		if(gestureDetector != null)
			return gestureDetector.onTouchEvent(event);
		else{
			Debug.mPrintLog(TAG+ "onTouchEvent");
			return false;
		}
	}
	public void remoeViewFillper(){
		if(mViewFlipper!=null){
			mViewFlipper.removeAllViews();
			Debug.mPrintLog(TAG+"清空掉了mViewFillper");
		}
	}

	/**
	 * Reports a close-all only while the flipper still holds items, then marks the shared state
	 * closed, clears the list and finishes the Activity; the database update below runs even when
	 * no list was ever set.
	 */
	public void finishRemoeData(){
		if(mListYjzWeb!=null){
				if(mViewFlipper.getChildCount()!=0)
			LogCommitUtiles.commitH5CloseAll(PubBean.getInstance().getListDataCP());
			PubBean.getInstance().setClose(true);
			mListYjzWeb.clear();
			mContext.finish();
		}
		/**
		 * 全部移除出去
		 */
		DBTool.getInstance(mContext).updateAllDataState(7,DBTool.stateIsPlay, DBTool.isUp);
	}

	public RelativeLayout show(
			List<CPYjzWebView> listYjzWeb) {
		this.mListYjzWeb = listYjzWeb;

		// display takes the shorter side so the square box fits in either orientation; e.g.
		// 720x1280 gives display 720 and a box of 720*15/16 = 675 px.
		int screenwidth = mContext.getWindowManager().getDefaultDisplay().getWidth();
		int screenhight = mContext.getWindowManager().getDefaultDisplay().getHeight();
		if(screenwidth<=screenhight){
			display =mContext.getWindowManager().getDefaultDisplay().getWidth();
		}else{
			display =mContext.getWindowManager().getDefaultDisplay().getHeight();
		}
		// Falls back to 480 when the display reports a zero size, so the layout sizes never become
		// 0.
		if(display==0){
			display=480;
		}
		screenwith = mContext.getWindowManager().getDefaultDisplay().getWidth();
		this.screenhight = mContext.getWindowManager().getDefaultDisplay().getHeight();
		Debug.mPrintLog(TAG+ "onStart");
		Length = listYjzWeb.size();

		return ContentViewDeme();
	}

	@SuppressLint("NewApi")
	private RelativeLayout ContentViewDeme(){

		// Containers are reused across calls; each is emptied before its child is added again,
		// because a view can have only one parent.
		if (mRelativeLayout == null)
			mRelativeLayout = new RelativeLayout(mContext);
		mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);

		if (box == null)
			box = new RelativeLayout(mContext);
		LayoutParams boxLP = new LayoutParams(display*15/16,display*15/16);
		boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout.removeAllViews();
		mRelativeLayout.addView(box, boxLP);

		if (box_box == null)
			box_box = new RelativeLayout(mContext);
		LayoutParams box_boxLP = new LayoutParams(display*15/16,display*15/16);
		box_boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		box.removeAllViews();
		box.addView(box_box, box_boxLP);

		// The flipper is 14/16 of display (630 px at 720), centered at the top of box_box, with
		// the dot row pinned to the bottom of the same box.
		LayoutParams mViewFlipperLP = new LayoutParams(display*14/16, display*14/16);
		mViewFlipperLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mViewFlipperLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		box_box.removeAllViews();
		box_box.addView(mViewFlipper, mViewFlipperLP);

		/**
		 * 准备下标
		 */

		dotLinearLayout = new LinearLayout(mContext);
		dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams dotLinearLayoutLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, display * 60 / 480);
		dotLinearLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dotLinearLayoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		box_box.addView(dotLinearLayout, dotLinearLayoutLP);

		gestureDetector = new GestureDetector(this);
		dot = new ImageView[Length];
		dotLP = new LinearLayout.LayoutParams[Length];
		mButtonLP = new RelativeLayout.LayoutParams[Length];
		webViewRl = new RelativeLayout[Length];
		mViewFlipper.removeAllViews();
		// Index i means the same item in webViewRl, dot, the flipper children, the dot row and
		// mListYjzWeb.
		for (int i = 0; i < Length; i++) {
			webViewRl[i] = mListYjzWeb.get(i).getWebViewItem();
			// The field is overwritten on each loop pass, so each item's own value is kept in
			// oneClose for its dismiss callback.
			isOneClose = mListYjzWeb.get(i).getmADBD().getIsOneClose();
				if (isOneClose == null || "".equals(isOneClose))
					isOneClose = "0";
			final String oneClose = isOneClose;
			mListYjzWeb.get(i).setClick(new IViewBack() {
				
				@Override
				public void dismiss(boolean isDownList) {
					
					// true is the close path (logged as the X tap); false is the download path.
					if(isDownList){
						// oneClose "0", which is also the value when missing, closes the whole
						// carousel; any other value removes only the item being shown.
						if ("0".equals(oneClose)) {
							finishRemoeData();
						} else {
							// The displayed child index is used for all removals, and the item's
							// data is read for reporting before mListYjzWeb.remove drops it.
							int num = mViewFlipper.getDisplayedChild();

							LogCommitUtiles.commitH5Close(
									mListYjzWeb.get(num).getmADBD());
							if (PubBean.getInstance().getListDataCP().size() > 0)
								PubBean.getInstance().getListDataCP()
										.remove(mListYjzWeb.get(num).getmADBD());
							if (mViewFlipper.getChildCount() > 0)
								mViewFlipper.removeViewAt(num);

							if (dotLinearLayout.getChildCount() > 0)
								dotLinearLayout.removeViewAt(num);
							if (num < Length)
								mListYjzWeb.remove(num);

							// After the last item goes, the Activity is finished; otherwise the
							// dots are repainted so the new displayed child is highlighted.
							if (mViewFlipper.getChildCount() == 0) {
								finishRemoeData();
							} else
								reFreshdot(false);
						}
						Debug.mPrintLog(TAG + "点击了叉叉");
					}else{
						// 下载
						int num = mViewFlipper.getDisplayedChild();
						if(PubBean.getInstance().getListDataCP().size()>0)
							PubBean.getInstance().getListDataCP().remove(mListYjzWeb.get(num).getmADBD());
						if (mViewFlipper.getChildCount() > 0)
							mViewFlipper.removeViewAt(num);

						if (dotLinearLayout.getChildCount() > 0)
							dotLinearLayout.removeViewAt(num);
						if (num < Length)
							mListYjzWeb.remove(num);
						
						if (mViewFlipper.getChildCount() == 0) {
							finishRemoeData();
						}
						
						reFreshdot(false);
						if (num < Length&&num>-1) {
							Debug.mPrintLog(TAG+"插屏点击的位置："+num);
						}
						Debug.mPrintLog(TAG+"点击了下载");
					}
				}
			});
			mButtonLP[i] = new RelativeLayout.LayoutParams(display*14/16, display*14/16);
			Debug.mPrintLog(TAG + "mViewFlipper++++++" + mViewFlipper.getChildCount());

			mViewFlipper.addView(webViewRl[i],mButtonLP[i]);

			dot[i] = new ImageView(mContext);

			dotLP[i] = new LinearLayout.LayoutParams(display*15/480, display*15/480);
			// The first dot starts selected. Each dot image is loaded from assets first, and a
			// drawable resource of the same name is used if that throws.
			if (i == 0){
				try {
					dot[i].setBackgroundDrawable(constant
							.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_selected.png"));
				} catch (Exception e) {
					dot[i].setBackgroundResource(constant.getIntResous(mContext, "drawable", "fly_view_selected"));
				}
			}
			else{
				try {
					dot[i].setBackgroundDrawable(constant
							.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_unselected.png"));
				} catch (Exception e) {
					dot[i].setBackgroundResource(constant.getIntResous(mContext, "drawable", "fly_view_unselected"));
				}
			}
			dotLP[i].setMargins(10, 0, 10, 0);
			dotLinearLayout.addView(dot[i], dotLP[i]);
		}
		// Auto-flipping starts only when there is more than one item.
		if (mListYjzWeb.size() > 1) {
			mViewFlipper.setAutoStart(true);
			mViewFlipper.startFlipping();
		}
		setQHListener();
		reFreshdot(false);
		return mRelativeLayout;
	}

	/**
	 * Installs right-to-left slides for auto flips: the new view enters from one full width to the
	 * right and the old one leaves to the left. It hooks the in-animation so the dots clear when a
	 * flip starts and highlight the new child when it ends, and flipping stops while one item or
	 * fewer remains.
	 */
	private void setQHListener(){
		TranslateAnimation lInAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		lInAnim.setDuration(longDong);
		TranslateAnimation lOutAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		lOutAnim.setDuration(longDong);
		if (mListYjzWeb.size() <= 1) {
			mViewFlipper.stopFlipping();
		}
		mViewFlipper.setInAnimation(lInAnim);
		mViewFlipper.setOutAnimation(lOutAnim);
		mViewFlipper.setFlipInterval(JGLong);
		mViewFlipper.getInAnimation().setAnimationListener(
				new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						Debug.mPrintLog(TAG + "onAnimationStart");
						reFreshdot(true);

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						Debug.mPrintLog(TAG + "onAnimationRepeat");

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Debug.mPrintLog(TAG + "onAnimationEnd");
						reFreshdot(false);
						if (mListYjzWeb.size() <= 1) {
							mViewFlipper.stopFlipping();
						}

					}
				});
	}

	/**
	 * On an item's first display it is marked shown, given the current placement id and reported
	 * as shown. Its impression value goes to constant.getListUrl only when the ad source is set
	 * and not "0". isStart true clears every dot; false highlights only the displayed index.
	 */
	private void reFreshdot(boolean isStart){
		int num;
		num = mViewFlipper.getDisplayedChild();
		// The size check keeps get(num) from running on an empty list.
		if (mListYjzWeb.size()>0&&!mListYjzWeb.get(num).isShow()) {
			mListYjzWeb.get(num).setShow(true);
			mListYjzWeb.get(num).getmADBD().setPlacementId(PubBean.placementId);

			LogCommitUtiles.commitH5ShowSuc(mListYjzWeb.get(num)
					.getmADBD());
			
			if (mListYjzWeb.get(num).getmADBD().getAdSource() != null&&!"0".equals(mListYjzWeb.get(num).getmADBD().getAdSource())) {
				if (mListYjzWeb.get(num).getmADBD().getImpression() != null
						&& !"".equals(mListYjzWeb.get(num).getmADBD().getImpression())){
					constant.getListUrl(mListYjzWeb.get(num).getmADBD().getImpression(), mContext);
				}
			}else{
				Debug.mPrintLog(TAG+"cp ad group is Close");
			}
		}
		Debug.mPrintLog(TAG + "nmu=" + num + "   总长度="
				+ mViewFlipper.getChildCount());
		if (isStart) {
			// The loop is bounded by the flipper's child count, which equals the dot count because
			// both lose the same index on each removal.
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {

				try {
					dotLinearLayout
							.getChildAt(i)
							.setBackgroundDrawable(
									constant.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_unselected.png"));
				} catch (Exception e) {
					dotLinearLayout.getChildAt(i).setBackgroundResource(
							constant.getIntResous(mContext, "drawable",
									"fly_view_unselected"));
				}
			}
		} else {
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				if (i == num) {
					try {
						dotLinearLayout
								.getChildAt(num)
								.setBackgroundDrawable(
										constant.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_selected.png"));
					} catch (Exception e) {
						dotLinearLayout.getChildAt(num).setBackgroundResource(
								constant.getIntResous(mContext, "drawable",
										"fly_view_selected"));
					}
				} else{
					try {
						dotLinearLayout
								.getChildAt(i)
								.setBackgroundDrawable(
										constant.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_unselected.png"));
					} catch (Exception e) {
						dotLinearLayout.getChildAt(i).setBackgroundResource(
								constant.getIntResous(mContext, "drawable",
										"fly_view_unselected"));
					}

				}
			}
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		Debug.mPrintLog(TAG + "onSingleTapUp");

		return false;
	}

	/**
	 * A horizontal drag of more than 100 px changes the item. E.g. from x 300 to 450 gives +150
	 * and shows the previous item sliding in from the left; 300 to 150 gives -150 and shows the
	 * next. Shorter drags change nothing but still report the fling as consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
			float arg3) {
		if (e1 != null && e2 != null) {
			if (e2.getX() - e1.getX() > 100) {

				TranslateAnimation lInAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				lInAnim.setDuration(longDong);
				TranslateAnimation lOutAnim = new TranslateAnimation(

						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				lOutAnim.setDuration(longDong);
				mViewFlipper.setInAnimation(lInAnim);
				mViewFlipper.setOutAnimation(lOutAnim);
				mViewFlipper.showPrevious();
				// Restores the right-to-left animations used by auto-flipping. The dots are
				// repainted at once because the in-animation just started here carries no
				// listener.
				setQHListener();
				reFreshdot(false);
			} else if (e2.getX() - e1.getX() < -100) {
				TranslateAnimation lInAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				lInAnim.setDuration(longDong);
				TranslateAnimation lOutAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				lOutAnim.setDuration(longDong);
				mViewFlipper.setInAnimation(lInAnim);
				mViewFlipper.setOutAnimation(lOutAnim);
				mViewFlipper.showNext();
				setQHListener();
				reFreshdot(false);
			}
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		Debug.mPrintLog(TAG + "onDown");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		Debug.mPrintLog(TAG + "onLongPress");

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		Debug.mPrintLog(TAG + "onScroll");

		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		Debug.mPrintLog(TAG + "onShowPress");

	}

}
