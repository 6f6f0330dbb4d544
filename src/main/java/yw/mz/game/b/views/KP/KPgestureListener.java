/*
 * Builds a full-screen carousel of ad web views for an activity. show takes the list of
 * KPYjzWebView entries and measures the screen, then ContentViewDeme nests a ViewFlipper and a row
 * of indicator dots inside three RelativeLayouts. With more than one page the flipper
 * auto-advances every 3000 ms, and horizontal flings passed in through onTouchEvent step it back
 * or forward. Each page change goes through reFreshdot, which reports a page's first display once
 * and highlights the matching dot. show must run before onTouchEvent can act, because the gesture
 * detector is created inside it.
 */
package yw.mz.game.b.views.KP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.List;

import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.constant;

public class KPgestureListener implements GestureDetector.OnGestureListener{//手势

	/**
	 * Holds the most recent instance; getInstance replaces it on every call instead of reusing it.
	 */
	private static KPgestureListener kp ;
	private static String TAG="KPgestureListener   ";
	private GestureDetector gestureDetector;
	private  Activity mContext;
	private ViewFlipper mViewFlipper;
	RelativeLayout mRelativeLayout=null;
	RelativeLayout box=null;
	RelativeLayout  box_box=null;	
	private List<KPYjzWebView> mListYjzWeb;
	private WebView [] webView;
	private ImageView [] dot;
	private  RelativeLayout.LayoutParams[] mWebViewLp;
	private LinearLayout.LayoutParams[] dotLP;
	private LinearLayout dotLinearLayout;
	/**
	 * Shorter screen side in pixels, used to scale dot sizes against a 480 baseline; it falls back
	 * to 480 when the display reports 0.
	 */
	private int display = 480;
	private int screenwith;
	private int screenhight;
	/**
	 * Page count captured when show runs; the list can shrink later while this value stays fixed.
	 */
	private int Length;
	/**
	 * Slide animation duration in milliseconds.
	 */
	private int longDong = 200;
	/**
	 * Auto-flip interval in milliseconds.
	 */
	private int QiehuanShiJianJianGe = 3000;
	
	/**
	 * Creates a fresh instance on each call and stores it in kp, so the views and state of earlier
	 * instances are not carried over.
	 */
	public static KPgestureListener getInstance(Activity  context){
		kp=new KPgestureListener(context);
		return kp;
	}
	
	public KPgestureListener(Activity context) {
		this.mContext=context;
		if(mViewFlipper==null){
			mViewFlipper=new ViewFlipper(mContext);
		}
	}

	/**
	 * Forwards touches to the gesture detector and returns false until show has created it, so
	 * touches before then are ignored.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Debug.mPrintLog(TAG+"onTouchEvent");
		if(gestureDetector!=null){
			return gestureDetector.onTouchEvent(event);
		}else{
			Debug.mPrintLog(TAG+"onTouchEvent");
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
	 * The close report, the PubBean flag, the list clear and finishing the activity happen only
	 * once a list has been shown, and the report is sent only while pages remain; the DBTool
	 * update runs in every case.
	 */
	public void finishRemoeData(){
		if(mListYjzWeb!=null){
			if(mViewFlipper.getChildCount()!=0){
			LogCommitUtiles.commitH5CloseAll(PubBean.getInstance().getListDataKP());
			}
			PubBean.getInstance().setClose(true);	
			mListYjzWeb.clear();
			mContext.finish();
		}	
		DBTool.getInstance(mContext).updateAllDataState(6, DBTool.stateIsPlay, DBTool.isUp);
	}
	
	/**
	 * Sets display to the smaller screen side (e.g. 1080x1920 gives 1080) and fixes Length from
	 * the list size before ContentViewDeme sizes its per-page arrays from it.
	 */
	public RelativeLayout show(List<KPYjzWebView> mListYjzWeb)
	{
		this.mListYjzWeb = mListYjzWeb; 
		WindowManager wm=mContext.getWindowManager();
		if(wm.getDefaultDisplay().getWidth()<=wm.getDefaultDisplay().getHeight())
			display=wm.getDefaultDisplay().getWidth();
		else
			display=wm.getDefaultDisplay().getHeight();
		if(display==0)
			display=480;
		screenwith = wm.getDefaultDisplay().getWidth();
		screenhight = wm.getDefaultDisplay().getHeight();
		Debug.mPrintLog(TAG+"onStart");
		this.Length = mListYjzWeb.size();
		return ContentViewDeme();		

	}

	/**
	 * Rebuilds the view tree on each call: the three layouts and the flipper are reused, and each
	 * is emptied before its child is added again, so a repeated call does not add a view that
	 * still sits in its old parent.
	 */
	@SuppressLint("NewApi")
	private RelativeLayout ContentViewDeme(){				
		if(mRelativeLayout==null){
			mRelativeLayout=new RelativeLayout(mContext);
		}	
		
		mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
		if(box==null){
			box=new RelativeLayout(mContext);
		}		
		RelativeLayout.LayoutParams boxLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);				
		mRelativeLayout.removeAllViews();	
		mRelativeLayout.addView(box, boxLP);		
				
		if(box_box==null){
			box_box=new RelativeLayout(mContext);
		}			
		RelativeLayout.LayoutParams box_boxLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		box_boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);			
		box.removeAllViews();
		box.addView(box_box, box_boxLP);		
		
		RelativeLayout.LayoutParams mViewFlipperLP=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewFlipperLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mViewFlipperLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		box_box.removeAllViews();	
		box_box.addView(mViewFlipper, mViewFlipperLP);
		
		dotLinearLayout=new LinearLayout(mContext);
		dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Dot row height scales with display; at display 1080 it is 1080*60/480 = 135 px.
		RelativeLayout.LayoutParams dotLinearLayoutLP=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,display*60/480);
		dotLinearLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dotLinearLayoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		box_box.addView(dotLinearLayout, dotLinearLayoutLP);		
		// Created here, so onTouchEvent starts forwarding touches only after the first show.
		gestureDetector=new GestureDetector(this);
		this.dot=new ImageView[this.Length];
		this.dotLP=new LinearLayout.LayoutParams[this.Length];
		this.mWebViewLp=new RelativeLayout.LayoutParams[this.Length];
		this.webView=new WebView[this.Length];		
		mViewFlipper.removeAllViews();
		for(int i=0;i< Length;i++){	
			webView[i]=mListYjzWeb.get(i).getViews();
			// The callback works on the displayed child index, not on i, so it acts on whichever
			// page is showing when it fires.
			mListYjzWeb.get(i).setClick(new KPWebViewManager.IViewBack(){
				@Override
				public void dismiss(boolean isClose) {
					if(isClose){
						int isOneClose = 0;//0:关闭全部插屏，否则只关闭当前显示的插屏
						// With isOneClose set to 0 just above, a close ends the whole carousel
						// through finishRemoeData.
						if(isOneClose==0){
							finishRemoeData();					
						}else{
							int num=mViewFlipper.getDisplayedChild();
							LogCommitUtiles.commitH5Close(mListYjzWeb.get(num).getmADBD());
							PubBean.getInstance().getListDataKP().remove(mListYjzWeb.get(num).getmADBD());
							mViewFlipper.removeViewAt(num);
							dotLinearLayout.removeViewAt(num);
							if(num<Length){
								mListYjzWeb.remove(num);
							}
							if(mViewFlipper.getChildCount()==0){
								finishRemoeData();
							}else{
								reFreshdot(false);
							}
						}
						Debug.mPrintLog(TAG+"点击了叉叉");
					}else{
						// A non-close callback removes the current page, its dot and its list entry.
						// When the last one is gone, the activity is finished.
						int num=mViewFlipper.getDisplayedChild();
						// The same index is removed from the flipper, the dot row and the list,
						// keeping all three in the same order for reFreshdot.
						PubBean.getInstance().getListDataKP().remove(mListYjzWeb.get(num).getmADBD());
						mViewFlipper.removeViewAt(num);
						dotLinearLayout.removeViewAt(num);
						if(num<Length){
							mListYjzWeb.remove(num);
						}
						if(mViewFlipper.getChildCount()==0){
							finishRemoeData();
						}
						reFreshdot(false);
						if(num<Length&&num>-1){
							Debug.mPrintLog(TAG+"插屏点击的位置："+num);							
						}
						Debug.mPrintLog(TAG+"点击了下载");
					}
				}
			});			
			mWebViewLp[i]=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);					
			Debug.mPrintLog(TAG+"mViewFlipper++++++"+mViewFlipper.getChildCount());
			mViewFlipper.addView(webView[i],mWebViewLp[i]);			
			dot[i]=new ImageView(mContext);			
			// Dot side is display*15/480 with integer division, e.g. 1080 gives 33 px.
			dotLP[i]=new LinearLayout.LayoutParams(display*15/480, display*15/480);

			if(i==0){
				// The first dot starts selected; an asset image is tried first and a drawable
				// resource is used if loading it throws.
				try {
					dot[i].setBackgroundDrawable(constant.getImageFromAssetsFile(mContext,"FlyhiFile/fly_view_selected.png"));
				} catch (Exception e) {
					dot[i].setBackgroundResource(constant.getIntResous(mContext,"drawable", "fly_view_selected"));
				}				
			}else{
				try {
					dot[i].setBackgroundDrawable(constant.getImageFromAssetsFile(mContext,"FlyhiFile/fly_view_unselected.png"));
				} catch (Exception e) {
					dot[i].setBackgroundResource(constant.getIntResous(mContext,"drawable", "fly_view_unselected"));
				}				
			}
			dotLP[i].setMargins(10, 0, 10, 0);//image之间的间隔。			
			dotLinearLayout.addView(dot[i], dotLP[i]);
			
		}
		// Auto-flipping starts only with two or more pages.
		if (mListYjzWeb.size()>1) {			
			mViewFlipper.setAutoStart(true);
			mViewFlipper.startFlipping();//开始轮动；
		}
		// Animations and their listener are set after the flipper is filled; reFreshdot then
		// reports page 0 as shown and highlights its dot.
		setQHListener();
		reFreshdot(false);
		return mRelativeLayout;
	}

	/**
	 * Installs right-to-left slides and the flip interval, and stops flipping for a single page.
	 * The listener is attached to the in-animation object, so it has to be set again whenever a
	 * new in-animation replaces it, as onFling does.
	 */
	private void setQHListener(){//设置切换监听			
		TranslateAnimation lInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		lInAnim.setDuration(longDong);
		TranslateAnimation lOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		lOutAnim.setDuration(longDong);
		if (mListYjzWeb.size()>1) {			
		} else {
			mViewFlipper.stopFlipping();
		}
														
		mViewFlipper.setInAnimation(lInAnim);
		mViewFlipper.setOutAnimation(lOutAnim);								
		mViewFlipper.setFlipInterval(QiehuanShiJianJianGe);
		mViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Debug.mPrintLog(TAG+"onAnimationStart");
				// At slide start every dot is cleared; onAnimationEnd then marks the dot of the
				// new page.
				reFreshdot(true);		
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {
				Debug.mPrintLog(TAG+"onAnimationRepeat");
			}			
			@Override
			public void onAnimationEnd(Animation animation) {
				Debug.mPrintLog(TAG+"onAnimationEnd");
				reFreshdot(false);
				if (mListYjzWeb.size()>1) {					
				} else {
					mViewFlipper.stopFlipping();
				}
			}
		});
	}
	
	/**
	 * Uses isShow so each page is reported as shown only once. With isStart true it clears all
	 * dots; otherwise it selects the dot at the displayed index, e.g. with 3 pages and child 1
	 * showing, dot 1 is selected and dots 0 and 2 are not.
	 */
	private void reFreshdot(boolean isStart){

		int nmu=mViewFlipper.getDisplayedChild();//轮播图从0开始计算
		if(mListYjzWeb.size()>0){
			if(!mListYjzWeb.get(nmu).isShow()){
				mListYjzWeb.get(nmu).setShow(true);
				LogCommitUtiles.commitH5ShowSuc(mListYjzWeb.get(nmu).getmADBD());
			}
		}
		Debug.mPrintLog(TAG+"nmu="+nmu+"   总长度="+mViewFlipper.getChildCount());

		if(isStart){
			for(int i=0;i<mViewFlipper.getChildCount();i++){
				try {
					dotLinearLayout.getChildAt(i).setBackgroundDrawable(constant.getImageFromAssetsFile(mContext,"FlyhiFile/fly_view_unselected.png"));
				} catch (Exception e) {
					dotLinearLayout.getChildAt(i).setBackgroundResource(constant.getIntResous(mContext,"drawable", "fly_view_unselected"));
				}
			}
			return ;
		}
		for(int i=0;i< mViewFlipper.getChildCount();i++){
			if(i==nmu){				
				try {
					dotLinearLayout.getChildAt(nmu).setBackgroundDrawable(constant.getImageFromAssetsFile(mContext,"FlyhiFile/fly_view_selected.png"));
				} catch (Exception e) {
					dotLinearLayout.getChildAt(nmu).setBackgroundResource(constant.getIntResous(mContext,"drawable", "fly_view_selected"));
				}
			}else{
				try {
					dotLinearLayout.getChildAt(i).setBackgroundDrawable(constant.getImageFromAssetsFile(mContext,"FlyhiFile/fly_view_unselected.png"));
				} catch (Exception e) {
					dotLinearLayout.getChildAt(i).setBackgroundResource(constant.getIntResous(mContext,"drawable", "fly_view_unselected"));
				}
			}
		}
	}
	//=================================手势监听===================================================================
	@Override
	public boolean onDown(MotionEvent e) {
		Debug.mPrintLog(TAG+"onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// A right swipe of more than 100 px in x shows the previous page, sliding left to right; a
		// left swipe of more than 100 px shows the next page.
		if (e2.getX() - e1.getX() > 100) {//down-------->up+++++++右滑

			TranslateAnimation lInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			lInAnim.setDuration(longDong);
			TranslateAnimation lOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			lOutAnim.setDuration(longDong);
			mViewFlipper.setInAnimation(lInAnim);
			mViewFlipper.setOutAnimation(lOutAnim);
			mViewFlipper.showPrevious();	
			// Restores the default right-to-left animations and their listener after the swipe, so
			// later auto-flips slide right to left again.
			setQHListener();
			reFreshdot(false);
		} else if (e2.getX() - e1.getX() < -100) {//down<--------up-------左滑
			TranslateAnimation lInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			lInAnim.setDuration(longDong);
			TranslateAnimation lOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			lOutAnim.setDuration(longDong);
			mViewFlipper.setInAnimation(lInAnim);
			mViewFlipper.setOutAnimation(lOutAnim);
			mViewFlipper.showNext();	
			setQHListener();
			reFreshdot(false);
		}
		// Every fling is reported as handled, including ones too short to change the page.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Debug.mPrintLog(TAG+"onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Debug.mPrintLog(TAG+"onScroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Debug.mPrintLog(TAG+"onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Debug.mPrintLog(TAG+"onSingleTapUp");
		return false;
	}
}
