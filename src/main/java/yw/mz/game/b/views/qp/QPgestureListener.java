/*
 * Shows a list of QPYjzWebView pages as a full-screen carousel with a row of dot indicators, and
 * reacts to horizontal flings by moving to the next or previous page. show() must run first: it
 * stores the list, measures the screen and builds the layout, and that step also creates the
 * GestureDetector that onTouchEvent forwards to. Each page gets a callback that removes the
 * displayed page at the same index from the flipper, the dot row, mListYjzWeb and PubBean's QP
 * list, so these stay aligned by index. When no page is left, finishRemoeData closes the activity.
 * reFreshdot reports the first display of each page and repaints the dots.
 */
package yw.mz.game.b.views.qp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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

public class QPgestureListener  implements GestureDetector.OnGestureListener{
	private static String TAG = "QPgestureListener   ";
	private static QPgestureListener qp ;

	private Activity mContext; 
	RelativeLayout mRelativeLayout = null;
    RelativeLayout box = null;
    RelativeLayout box_box = null;
    private ViewFlipper mViewFlipper;//　滑动的Views
    private GestureDetector gestureDetector;
    /**
     * Shorter screen side in pixels, used to scale dot sizes against a 480 px baseline.
     */
    private int display = 480;     // 屏幕较短边的长度
	private int screenwith;
	private int screenhight;
    
    private int longDong = 200;// 动画时长
    private int QiehuanShiJianJianGe = 3000;// 切换时间间隔
    private ImageView[] dot; //原点
    private LinearLayout.LayoutParams[] dotLP;
    private RelativeLayout.LayoutParams[] mWebViewLp;
    private RelativeLayout[] webViewRl; 
    private LinearLayout dotLinearLayout;//装原点的LinearLayout
    /**
     * Page count taken when show() runs and not changed by removals, so later num < Length checks
     * compare against the starting count.
     */
    private int Length;
    
    private List<QPYjzWebView>  mListYjzWeb;
    /**
     * Holds the isOneClose value of the page being closed; null, empty or "0" means that closing
     * it closes every page.
     */
    String isOneClose ;
    
    public QPgestureListener(Activity context)
    {
    	mContext = context;
    	if(mViewFlipper == null){
     		mViewFlipper  = new ViewFlipper(mContext); 
     	}
    }
    
    /**
     * Each call builds a new listener with a fresh ViewFlipper and stores it in qp; earlier
     * instances are not reused.
     */
    public static QPgestureListener getInstance(Activity context){
    	qp = new QPgestureListener(context);
    	return qp;
    }
    
    /**
     * Returns false until show() has built gestureDetector, so touches before that are ignored.
     */
    public boolean onTouchEvent(MotionEvent event) {
    	Debug.mPrintLog(TAG+"onTouchEvent");
    	boolean handled = false;
    	if(gestureDetector != null){
    		handled = gestureDetector.onTouchEvent(event);
    	}else{
    		Debug.mPrintLog(TAG+"onTouchEvent");
    		handled=false;
    	}
        return handled;
 	}
    public void remoeViewFillper(){
    	if(mViewFlipper != null){
    		mViewFlipper.removeAllViews(); 
    	   	Debug.mPrintLog(TAG+"清空掉了mViewFillper");
    	}
    }
     
    /**
     * Only when a list has been set does this report the close, mark PubBean closed, clear the
     * list and finish the activity; the DBTool state update runs either way.
     */
    public void finishRemoeData(){
    	
		if(mListYjzWeb!=null){
			// When this runs after the last page was removed, the flipper has no children, so the
			// close-all report is skipped.
			if (mViewFlipper.getChildCount() != 0) {
		    	LogCommitUtiles.commitH5CloseAll(PubBean.getInstance().getListDataQP());
		    }
		    PubBean.getInstance().setClose(true);
			mListYjzWeb.clear(); 
			mContext.finish();
		}
    	DBTool.getInstance(mContext).updateAllDataState(4, DBTool.stateIsPlay, DBTool.isUp);
    }
    
    
   
	public RelativeLayout show(List<QPYjzWebView> listYjzWeb) {
		mListYjzWeb = listYjzWeb;
		WindowManager wm = mContext.getWindowManager();
		// Takes the shorter side, e.g. a 720x1280 screen gives display = 720; the fallback of 480
		// keeps the scaled dot sizes above zero.
		if (wm.getDefaultDisplay().getWidth() <= wm.getDefaultDisplay()
				.getHeight()) {
			display = wm.getDefaultDisplay().getWidth();// 得到屏幕宽度
		} else {
			display = wm.getDefaultDisplay().getHeight();// 得到屏幕高度
		}
		if (display == 0) {
			display = 480;
		}// 为了自动适应屏幕

		screenwith = wm.getDefaultDisplay().getWidth();// 得到屏幕宽度
		screenhight = wm.getDefaultDisplay().getHeight();// 得到屏幕高度

		Debug.mPrintLog(TAG + "onStart");
		Length = listYjzWeb.size();
		
		return ContentViewDeme();
	}

	/** 构建轮播布局及原点指示 **/
	@SuppressLint("NewApi")
	private RelativeLayout ContentViewDeme() {
		if (mRelativeLayout == null) {
			mRelativeLayout = new RelativeLayout(mContext);
		}
		mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
		if (box == null) {
			box = new RelativeLayout(mContext);
		}
		RelativeLayout.LayoutParams boxLP = new RelativeLayout.LayoutParams(-1, -1);
		boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A view with a parent cannot be added again, so each container is emptied before its
		// child is re-added; this lets show() run again on the same containers.
		mRelativeLayout.removeAllViews();
		mRelativeLayout.addView(box, boxLP);
		
		if (box_box == null) {
			box_box = new RelativeLayout(mContext);
		}
		RelativeLayout.LayoutParams box_boxLP = new RelativeLayout.LayoutParams(-1, -1);
		box_boxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		box.removeAllViews();
		box.addView(box_box, box_boxLP);
		
		RelativeLayout.LayoutParams mViewFlipperLP = new RelativeLayout.LayoutParams(-1, -1);
		mViewFlipperLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mViewFlipperLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		box_box.removeAllViews();
		box_box.addView(mViewFlipper, mViewFlipperLP);

		// /////////////////////////////////dot原点//////////////////////////////////////////////////////
		dotLinearLayout = new LinearLayout(mContext);
		dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams dotLinearLayoutLP = new RelativeLayout.LayoutParams(
				-2, display * 60 / 480);
		dotLinearLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dotLinearLayoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		box_box.addView(dotLinearLayout, dotLinearLayoutLP);
		// /////////////////////////////////初始化控件//////////////////////////////////////////////////////

		gestureDetector = new GestureDetector(this);

		dot = new ImageView[Length];
		dotLP = new LinearLayout.LayoutParams[Length];
		mWebViewLp = new RelativeLayout.LayoutParams[Length];// 每个 mWebViewLp 子view 都是相同的效果
		webViewRl = new RelativeLayout[Length];
		// ////////////////////////////给mViewFlipper添加子view 且给原点赋值////////////////////////////////////

		mViewFlipper.removeAllViews(); // 添加新子view 前 先移除所有的子view
		
		for (int i = 0; i < Length; i++) {

			webViewRl[i] = mListYjzWeb.get(i).getWebViewItem();
			// The field is shared by all the callbacks, so each page's own value is kept in
			// oneClose and put back into the field when that page is closed.
			final String oneClose = mListYjzWeb.get(i).getmADBD().getIsOneClose();
			// The callback runs with true for a close and false otherwise; both paths remove the
			// displayed page.
			mListYjzWeb.get(i).setClick(new QPWebViewManager.IViewBack(){
				@Override
				public void dismiss(boolean isTrue) {
					if(isTrue){
						isOneClose = oneClose;
						// A page with no isOneClose value is treated as "0", which ends the whole
						// carousel through finishRemoeData.
						if(isOneClose == null
								|| "".equals(isOneClose)){
							isOneClose = "0";
						}
						if("0".equals(isOneClose)){
			    			finishRemoeData();
			    		}else{
			    			// The displayed index is the only key used to remove from the flipper,
			    			// the dot row, mListYjzWeb and PubBean's list, so all four lose the
			    			// same entry.
			    			int num = mViewFlipper.getDisplayedChild();// 得到当前View
			    			LogCommitUtiles.commitH5Close(mListYjzWeb.get(num).getmADBD());
			    			if(PubBean.getInstance().getListDataQP().size()>0){
			    				PubBean.getInstance().getListDataQP().remove(mListYjzWeb.get(num).getmADBD());
			    			}
			    			if (mViewFlipper.getChildCount() > 0)
			    					mViewFlipper.removeViewAt(num);
			    			if (dotLinearLayout.getChildCount() > 0)
			    				dotLinearLayout.removeViewAt(num);
			    			if(num < Length){
			    				mListYjzWeb.remove(num);
			    			}
			    				
			    			// The last page removed ends the carousel; otherwise the dots are
			    			// repainted for whichever page the flipper now shows.
			    			if(mViewFlipper.getChildCount() == 0)
			    			{
			    				finishRemoeData();
			    			}
			    			else
			    				reFreshdot(false);
			    		}
						Debug.mPrintLog(TAG+"点击了叉叉");
					}else{
						// This is the non-close path. It removes the current page from the views,
						// dots and mListYjzWeb at the same index.
						int num = mViewFlipper.getDisplayedChild();// 得到当前View
						if(PubBean.getInstance().getListDataQP().size()>0){
		    				PubBean.getInstance().getListDataQP().remove(mListYjzWeb.get(num).getmADBD());
		    			}
		    			if (mViewFlipper.getChildCount() > 0)
		    					mViewFlipper.removeViewAt(num);
		    			if (dotLinearLayout.getChildCount() > 0)
		    				dotLinearLayout.removeViewAt(num);
		    			if(num < Length){
		    				mListYjzWeb.remove(num);
		    			}
		    				
		    			// Unlike the close path, reFreshdot still runs after finishRemoeData; the
		    			// list is cleared by then, so its reporting block is skipped.
		    			if(mViewFlipper.getChildCount() == 0)
		    				finishRemoeData();
		    			
		    			reFreshdot(false);
		    			if(num < Length && num > -1){
		    				Debug.mPrintLog(TAG+"插屏点击的位置："+num);
		    				
		    			}
		    			
		    			Debug.mPrintLog(TAG+"点击了下载");
					}
					
				}
				
			});// 给全屏网页添加关闭监听
			mWebViewLp[i] = new RelativeLayout.LayoutParams(-1, -1);
			Debug.mPrintLog(TAG+"mViewFlipper++++++"+mViewFlipper.getChildCount());
			mViewFlipper.addView(webViewRl[i], mWebViewLp[i]);

			// /////////////////////////////////添加原点dot////////////////////////////////////////////////////
			dot[i] = new ImageView(mContext);
			// Dot side is display * 15 / 480 with integer division, e.g. 720 gives 10800 / 480 =
			// 22 px.
			dotLP[i] = new LinearLayout.LayoutParams(display * 15 / 480,
					display * 15 / 480);
			if (i == 0) {
				// The image is first loaded from assets; if that throws, the drawable resource of
				// the same name is used.
				try{
					dot[i]
							.setBackgroundDrawable(constant
									.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_selected.png"));
				}catch(Exception e){
					dot[i]
							.setBackgroundResource(constant.getIntResous(
									mContext, "drawable", "fly_view_selected"));// 读取assets失败时使用资源图片
				}
				// 第一个原点为选中状态

			} else {
				try{
					dot[i].setBackgroundDrawable(constant
							.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_unselected.png"));
				}catch(Exception e){
					dot[i]
							.setBackgroundResource(constant.getIntResous(
									mContext, "drawable", "fly_view_unselected"));// 读取assets失败时使用资源图片
				}
				// 后面的原点为未选中状态

			}
			dotLP[i].setMargins(10, 0, 10, 0);
			dotLinearLayout.addView(dot[i], dotLP[i]);
		}
		
		// Auto-flipping starts only with two or more pages, since one page has nothing to flip to.
		if(mListYjzWeb.size() > 1){
			mViewFlipper.setAutoStart(true);// 设置自动播放
			mViewFlipper.startFlipping();// 开始播放
		}
		setQHListener();//动画监听

		reFreshdot(false);//刷新原点位置
		return mRelativeLayout;
	}

	/** 设置切换监听 **/
	private void setQHListener() {
		// Default auto-flip animation: the new page enters from one full width to the right while
		// the old one leaves one width to the left, each over longDong = 200 ms.
		TranslateAnimation lInAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		// 动画持续时间
		lInAnim.setDuration(longDong);

		// 动画从左侧退出，移出屏幕
		TranslateAnimation lOutAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		lOutAnim.setDuration(longDong);
		// With one page or none left, any running auto-flip is stopped.
		if(mListYjzWeb.size() <= 1){
			mViewFlipper.stopFlipping();
		}
		mViewFlipper.setInAnimation(lInAnim);
		mViewFlipper.setOutAnimation(lOutAnim);
		// 设置切换时间间隔
		mViewFlipper.setFlipInterval(QiehuanShiJianJianGe);

		// At the start of each slide-in every dot is cleared, and at the end the displayed page's
		// dot is selected. The end handler also stops flipping once removals leave one page.
		mViewFlipper.getInAnimation().setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						Debug.mPrintLog(TAG + "onAnimationStart");
						
						reFreshdot(true);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Debug.mPrintLog(TAG + "onAnimationEnd");
						
						reFreshdot(false);// 刷新原点位置
						if(mListYjzWeb.size() <= 1){
							mViewFlipper.stopFlipping();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						Debug.mPrintLog(TAG + "onAnimationRepeat");
						
					}
				});
	}

	/** 刷新原点位置 **/
	private void reFreshdot(boolean isStart) {
		// The isShow flag makes reporting happen once per page. On the first display it sets
		// placementId and reports the show. When the ad source is non-null and not "0" and the
		// impression string is not empty, it also passes that string to constant.getListUrl.
		int num = mViewFlipper.getDisplayedChild();// 得到当前View
		// Guards get(num) when every page has been removed.
		if(mListYjzWeb.size()>0){
			if (!mListYjzWeb.get(num).isShow()) {
				mListYjzWeb.get(num).setShow(true);
				mListYjzWeb.get(num).getmADBD()
					.setPlacementId(PubBean.placementId);// 设置placementId
				LogCommitUtiles.commitH5ShowSuc(mListYjzWeb.get(num).getmADBD());
				// 非默认广告源且有曝光地址时上报曝光
				if(mListYjzWeb.get(num).getmADBD().getAdSource()!=null
						&&!"0".equals(mListYjzWeb.get(num).getmADBD().getAdSource())){
					if (mListYjzWeb.get(num).getmADBD().getImpression() != null
							&& !"".equals(mListYjzWeb.get(num).getmADBD().getImpression())) {
						constant.getListUrl(mListYjzWeb.get(num).getmADBD().getImpression(),mContext);
					} 
				}
				
			}
		}
		
		Debug.mPrintLog(TAG + "nmu=" + num + "   总长度="
				+ mViewFlipper.getChildCount());
		if (isStart) {
			// Loops by the flipper's child count and indexes the dot row with it, which depends on
			// both holding the same number of children.
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				try{
					dotLinearLayout.getChildAt(i).setBackgroundDrawable(
							constant.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_unselected.png"));
				}catch(Exception e){
					dotLinearLayout.getChildAt(i).setBackgroundResource(
							constant.getIntResous(mContext, "drawable",
									"fly_view_unselected"));
				}
			}
		} else {
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				if (i == num) {
					try{
						dotLinearLayout.getChildAt(num).setBackgroundDrawable(
								constant.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_selected.png"));
					}catch(Exception e){
						dotLinearLayout.getChildAt(num).setBackgroundResource(
								constant.getIntResous(mContext, "drawable",
										"fly_view_selected"));
					}
					
				} else {
					try{
						dotLinearLayout.getChildAt(i).setBackgroundDrawable(
								constant.getImageFromAssetsFile(mContext, "FlyhiFile/fly_view_unselected.png"));
					}catch(Exception e){
						dotLinearLayout.getChildAt(i).setBackgroundResource(
								constant.getIntResous(mContext, "drawable",
										"fly_view_unselected"));
					}
						
				}
			}
		}

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Debug.mPrintLog(TAG + "onSingleTapUp");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling with a missing event is consumed without moving.
		if (e1 == null || e2 == null) {
			return true;
		}
		TranslateAnimation lInAnim;
		TranslateAnimation lOutAnim;
		// Needs more than 100 px of horizontal travel. A swipe from x = 500 to x = 380 gives -120,
		// so it goes to showNext; a swipe from 380 to 500 gives +120 and goes to showPrevious.
		if (e2.getX() - e1.getX() > 100) {
			// 设置动画效果
			lInAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			// 动画持续时间
			lInAnim.setDuration(longDong);

			// 动画从右侧退出，移出屏幕
			lOutAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			lOutAnim.setDuration(longDong);
			mViewFlipper.setInAnimation(lInAnim);
			mViewFlipper.setOutAnimation(lOutAnim);
			mViewFlipper.showPrevious();
			// showPrevious has already started with the swipe animations. setQHListener then puts
			// back the default animations for later auto-flips, and its listener is on the new
			// animation, not the running one. That is why the dots are refreshed directly on the
			// next line.
			setQHListener();
			reFreshdot(false);// 刷新原点位置
		} else if (e2.getX() - e1.getX() < -100) {
			// 设置动画效果
			lInAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			// 动画持续时间
			lInAnim.setDuration(longDong);

			// 动画从左侧退出，移出屏幕
			lOutAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			lOutAnim.setDuration(longDong);

			mViewFlipper.setInAnimation(lInAnim);
			mViewFlipper.setOutAnimation(lOutAnim);
			mViewFlipper.showNext();
			setQHListener();
			reFreshdot(false);// 刷新原点位置
		}
		
		// Returns true even when the travel is under the threshold and nothing moved.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Debug.mPrintLog(TAG + "onDown");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Debug.mPrintLog(TAG + "onShowPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Debug.mPrintLog(TAG + "onScroll");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Debug.mPrintLog(TAG + "onLongPress");
	}

}
