/*
 * Stacks a video player and a horizontal description strip (icon, title, description, rating and a
 * download button), with the strip placed above or below the player. registerData forwards the
 * model to the player and fills the strip from the first VideoAd; the strip stays hidden until
 * that binding succeeds. The player's ad callbacks are relayed to mAdListener with this view as
 * the source. The download button opens the click-through URL of the line icon whose offset is
 * complete, then reports the click. onLayout shrinks the icon and text when the view is shorter
 * than 280dp.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.RequsetParamter;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.model.video.LineIconInfo;
import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.ImageCache;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.abs.AbsPubliserVideoView;

import java.util.ArrayList;

/**
 * video combination view with script app dscription.
 * you can use the xml file or class definition to create this view.
 */
public class VideoCombinationView extends AbsPubliserVideoView{
	/**
	 * Configured in initView so that it does not autoplay, shows no end card and handles open
	 * clicks itself.
	 */
	private VideoPlayerLayout mPlayerLayout;
	
	/**
	 * BOTTOM (0) and TOP (1) are the only values mOrientation is compared against; BOTTOM is the
	 * default.
	 */
	public static final int BOTTOM = 0;
	public static final int TOP = 1;
	
	private LinearLayout mDescriptionLayout;
	private TextView mTitle,mDescr;
	private JalvarenRatingBar mRating;
	private Button mInstall;
	private ImageView mIcon;
	
	private VideoAd mVideoAdInfo;
	
	private int mOrientation = BOTTOM;

	/**
	 * The one- and two-argument constructors end here with defStyleAttr -1. Field initializers run
	 * after super() and before initView, so the listener fields are already set when initView uses
	 * them.
	 */
	public VideoCombinationView(Context context, AttributeSet attrs,  
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	public VideoCombinationView(Context context) {
		this(context,null);
	}
	
	public VideoCombinationView(Context context, AttributeSet attrs){
		this(context,attrs,-1);
	}

	private void initView() {
		LinearLayout  rootView = new LinearLayout(getContext());
		// The root LinearLayout fills this view and holds both the player and the strip.
		addView(rootView,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		mPlayerLayout = new VideoPlayerLayout(getContext());
		mPlayerLayout.setAutoPlayVideo(false);
		mPlayerLayout.loadFullValue(false,false);
		mPlayerLayout.setForbidEndCard(true);
		mPlayerLayout.setExecuteOpenClick(true);
		// mOnAppcoachAdListener is a field initializer, so it is non-null here; the player reports
		// through it, and it re-sends each event with this view as the source.
		mPlayerLayout.setOnAppcoachAdListener(mOnAppcoachAdListener);
		// Zero height with weight 1 lets the player take all the height that the wrap-content
		// strip leaves.
		LinearLayout.LayoutParams player_lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
		player_lllp.weight = 1;
		rootView.addView(mPlayerLayout,player_lllp);
		
		mDescriptionLayout = buildDescriptinoLauyout();
		LinearLayout.LayoutParams description_lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// initView runs during construction, when mOrientation still holds its BOTTOM default, so
		// the strip is appended below the player here. Only changeDescriptionOrientation can move
		// it to the top later.
		if(mOrientation == TOP)
			rootView.addView(mDescriptionLayout,0,description_lllp);
		else
			rootView.addView(mDescriptionLayout,description_lllp);
	}
	
	/**
	 * set description orientation
	 * @param orientation must be set as {@link #TOP} or {@link #BOTTOM}
	 * @see #getDescriptionOrientation()
	 * @see #TOP
	 * @see #BOTTOM
	 */
	public void setDescriptionOrientation(int orientation){
		// Setting the same value again does nothing. Any value other than TOP places the strip at
		// the bottom, because changeDescriptionOrientation checks only for TOP.
		if(orientation != mOrientation){
			mOrientation = orientation;
			changeDescriptionOrientation();
		}
	}
	
	/**
	 * get description orientation
	 * you can use the return value to match TOP or BOTTOM
	 * @see #setDescriptionOrientation(int)
	 * @see #TOP
	 * @see #BOTTOM
	 */
	public int getDescriptionOrientation(){
		return mOrientation;
	}
	
	private void changeDescriptionOrientation(){
		// The parent is the root layout built in initView. Re-adding without params reuses the
		// strip's existing layout params, so only its index changes: 0 puts it above the player,
		// and the end puts it below.
		ViewGroup layout = (ViewGroup) mDescriptionLayout.getParent();
		layout.removeView(mDescriptionLayout);
		if(mOrientation == TOP)
			layout.addView(mDescriptionLayout,0);
		else
			layout.addView(mDescriptionLayout);
	}
	
	private LinearLayout buildDescriptinoLauyout(){
		int padding = Utils.dip2px(getContext(), 6);
		LinearLayout container = new LinearLayout(getContext());
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setPadding(padding, padding, padding, padding);
		// The strip stays hidden until bindDescriptionData has data to show.
		container.setVisibility(View.GONE);
		
		int wh = Utils.dip2px(getContext(), 52);
		mIcon = new ImageView(getContext());
		mIcon.setScaleType(ScaleType.FIT_XY);
		int default_icon = Utils.getIdentifierId(getContext(), "drawable", "appcoach_default_app_icon");
		if(default_icon != 0)
			mIcon.setImageResource(default_icon);
		LinearLayout.LayoutParams icon_lllp = new LinearLayout.LayoutParams(wh,wh);
		icon_lllp.setMargins(padding, 0, padding, 0);
		icon_lllp.gravity = Gravity.CENTER_VERTICAL;
		container.addView(mIcon, icon_lllp);
		
		LinearLayout descrip_content_layout = new LinearLayout(getContext());
		descrip_content_layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams sllp = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		sllp.weight = 1;
		container.addView(descrip_content_layout, sllp);
		
		mTitle = new TextView(getContext());
		mTitle.setSingleLine();
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setMaxEms(30);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(17);
		LinearLayout.LayoutParams sllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		descrip_content_layout.addView(mTitle, sllp1);
		
		mDescr = new TextView(getContext());
		mDescr.setEllipsize(TextUtils.TruncateAt.END);
		mDescr.setMaxLines(2);
		mDescr.setGravity(Gravity.CENTER_VERTICAL);
		mDescr.setTextColor(Color.rgb(105,105,105));
		mDescr.setTextSize(13);
		descrip_content_layout.addView(mDescr, sllp1);
		
		mRating = new JalvarenRatingBar(getContext());
		mRating.setMax(5);
		mRating.setRating(4);
		descrip_content_layout.addView(mRating, sllp1);
		
		mInstall = new Button(getContext());
		mInstall.setText(Utils.isChinessLanguageEvn() ? "下载" : "Download");
		mInstall.setTextColor(Color.WHITE);
		mInstall.setGravity(Gravity.CENTER);
		mInstall.setOnClickListener(mClickListener);
		// The size is 12 plus the scaled density, in sp; for example, a scaledDensity of 2 gives
		// 14sp.
		mInstall.setTextSize(12f + getResources().getDisplayMetrics().scaledDensity);
		mInstall.setPadding(0, 0, 0, 0);
		mInstall.setBackgroundDrawable(Utils.buildSelectorDrawable(getContext(), "btn_bg1_normal.9.png", "btn_bg1_press.9.png"));
		LinearLayout.LayoutParams c_lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		c_lllp.setMargins(padding, 0, padding, 0);
		c_lllp.gravity = Gravity.CENTER_VERTICAL;
		container.addView(mInstall, c_lllp);
		return container;
	}
	
	/**
	 * Returns early, leaving the strip hidden, when there is no ad or it has no line icons, even
	 * if a title exists. The icon URL is taken from the first entry whose program is "appicon"
	 * (case-insensitive), and it is requested at mIcon's current size. Score, title and
	 * description are then shown, and the button is resized to fit its text.
	 */
	private void bindDescriptionData(){
		if(mVideoAdInfo == null || mVideoAdInfo.getLineIcon() == null || mVideoAdInfo.getLineIcon().size() <= 0)
			return;
		
		for(LineIconInfo info:mVideoAdInfo.getLineIcon()){
			if(TextUtils.isEmpty(info.getProgram()))
				continue;
			
			if(info.getProgram().equalsIgnoreCase("appicon")){
				ImageCache.getInstance(getContext()).getImage(
						info.getResourceUrl(), mIcon.getWidth(), mIcon.getHeight(), true, true,
						mLoadImageFinishListener);
				break;
			}
		}
		float rating = mVideoAdInfo.getAppScore();
		// A score of 0 or below shows 4.5. For example, 0 shows 4.5 and 3.8 shows 3.8.
		mRating.setRating(rating <= 0 ? 4.5f : rating);
		mTitle.setText(mVideoAdInfo.getAdTitle());
		mDescr.setText(mVideoAdInfo.getDescription());
		mDescriptionLayout.setVisibility(View.VISIBLE);
		changeButtonSize(mInstall);
	}

	@Override
	protected <T extends AbsAdModel> void registerData(T model) {
		// Models that are not VideoAds are ignored entirely.
		if(model == null || !(model instanceof VideoAds))
			return ;
		
		ArrayList<VideoAd> videos = ((VideoAds)model).getVideoAd();
		// The player gets the whole model even when the video list is empty; only the strip needs
		// a first video.
		mPlayerLayout.registerData(model);
		if(videos == null || videos.size() <= 0)
			return;
		// Only the first video in the list drives the description strip and getCurrentAdInfo.
		mVideoAdInfo = videos.get(0);
		bindDescriptionData();
	}

	/**
	 * pause the video playing
	 */
	public void pauseVideo(){
		mPlayerLayout.pause();
	}
	
	/**
	 * Set the video title text color
	 * @param color text color value
	 */
	public void setTitleTextColor(int color){
		mTitle.setTextColor(color);
	}
	
	/**
	 * Set the video title text size, "sp" as the unit,
	 * default is 17
	 * @param sp size in "sp"
	 */
	public void setTitleTextSize(float sp){
		mTitle.setTextSize(sp);
	}
	
	/**
	 * Set the video description color
	 * @param color text color value
	 */
	public void setDescriptionTextColor(int color){
		mDescr.setTextColor(color);
	}
	
	/**
	 * Set the video description size, "sp" as the unit,
	 * default is 13
	 * @param sp size in "sp"
	 */
	public void setDescriptionTextSize(float sp){
		mDescr.setTextSize(sp);
	}
	
	/**
	 * Set the install button text color
	 * @param color text color value
	 */
	public void setInstallButtonTextColor(int color){
		mInstall.setTextColor(color);
	}
	
	/**
	 * Set the install button text color
	 * @param list  color state list
	 */
	public void setInstallButtonTextColor(ColorStateList list){
		mInstall.setTextColor(list);
	}
	
	/**
	 * Set the install button text, the button size is adjusted to the text
	 * @param text button text
	 */
	public void setInstallButtonText(String text){
		mInstall.setText(text);
		changeButtonSize(mInstall);
	}
	
	/**
	 * set endcard direction shown
	 * @param direction the layout direction
	 */
	public void setEndcardLayoutDirection(int direction){
		mPlayerLayout.setEndcardLayoutDirction(direction);
	}
	
	/**
	 * Appends the recorded touch-down and touch-up coordinates to the click-through URL of the
	 * first line icon whose offset is "complete", ignoring case. adClicked runs when there is no
	 * ad info or after the loop, but the early return for an empty or null line-icon list skips
	 * it.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mVideoAdInfo != null){
				ArrayList<LineIconInfo> infos = mVideoAdInfo.getLineIcon();
				if(infos == null || infos.size() == 0)
					return;
				for(LineIconInfo info:infos){
					if(TextUtils.isEmpty(info.getOffset()))
						continue;
				
					if(info.getOffset().equalsIgnoreCase("complete")){
						String prarmter = RequsetParamter.makeTarckingClk(
								"down.x="+clkTouchDownX, "down.y="+clkTouchDownY, "up.x="+clkTouchUpX, "up.y="+clkTouchUpY);
						Utils.open(getContext(), VideoCombinationView.this ,info.getClickThroughUrl() + prarmter);
						break;
					}
				}
			}
			adClicked();
		}
	};
	
	private ImageCache.ILoadImageFinishListener mLoadImageFinishListener = new ImageCache.ILoadImageFinishListener() {
		@Override
		public void onLoadImageFinish(String url, final Bitmap bm) {
			// Recycled or null bitmaps are skipped, leaving the default icon in place. post
			// applies the bitmap through the view's message queue, whichever thread delivers the
			// callback. A failed load changes nothing.
			if(mIcon != null && bm != null && !bm.isRecycled()){
				post(new Runnable(){
					public void run() {
						mIcon.setImageBitmap(bm);
					}
				});
			}
		}
		@Override
		public void onLoadImageFail(String url) {}
	};
	
	/**
	 * Forwards each player event to mAdListener with this view as the source, when a listener is
	 * set. onDisappear is the one event not forwarded.
	 */
	private OnAppcoachAdListener mOnAppcoachAdListener = new OnAppcoachAdListener() {
		@Override
		public void onAdLoaded(AbsAdView view) {
			if(mAdListener != null)
				mAdListener.onAdLoaded(VideoCombinationView.this);
			LogPrinter.i("Appcoach", VideoCombinationView.this.getClass().getSimpleName() + " :SDK send onAdLoaded callback");
		}
		@Override
		public void onAdFailure(AbsAdView view, int errCode) {
			if(mAdListener != null)
				mAdListener.onAdFailure(VideoCombinationView.this, errCode);
			LogPrinter.i("Appcoach", VideoCombinationView.this.getClass().getSimpleName() + " :SDK send onAdFailure callback");
		}
		@Override
		public void onAdError(AbsAdView view) {
			if(mAdListener != null)
				mAdListener.onAdError(VideoCombinationView.this);
			LogPrinter.i("Appcoach", VideoCombinationView.this.getClass().getSimpleName() + " :SDK send onAdError callback");
		}
		@Override
		public void onDisappear(AbsAdView view) {}
		
		@Override
		public void onAdCompleted(AbsAdView view) {
			if(mAdListener != null)
				mAdListener.onAdCompleted(VideoCombinationView.this);
			LogPrinter.i("Appcoach", VideoCombinationView.this.getClass().getSimpleName() + " :SDK send onAdCompleted callback");
		}
		@Override
		public void onAdClose(AbsAdView view) {
			if(mAdListener != null)
				mAdListener.onAdClose(VideoCombinationView.this);
			LogPrinter.i("Appcoach", VideoCombinationView.this.getClass().getSimpleName() + " :SDK send onAdClose callback");
		}
		@Override
		public void onAdClick(AbsAdView view) {
			if(mAdListener != null)
				mAdListener.onAdClick(VideoCombinationView.this);
			LogPrinter.i("Appcoach", VideoCombinationView.this.getClass().getSimpleName() + " :SDK send onAdClick callback");
		}
		@Override
		public void onAdAppeared(AbsAdView view) {
			if(mAdListener != null)
				mAdListener.onAdAppeared(VideoCombinationView.this);
			LogPrinter.i("Appcoach", VideoCombinationView.this.getClass().getSimpleName() + " :SDK send onAdAppeared callback");
		}
	};

	/**
	 * mVideoAdInfo is set only by registerData with at least one video; before that super's null
	 * is returned.
	 */
	@Override
	public Bundle getCurrentAdInfo() {
		if(mVideoAdInfo == null)
			return super.getCurrentAdInfo();
		Bundle b =  new Bundle();
		// Only the play address of the first video is exposed, under the key "url".
		b.putString("url", mVideoAdInfo.getPlayAddress());
		return b;
	}

	@Override
	public void setOnAppcoachVideoAdListener(OnAppcoachVideoAdListener l) {
		// Progress callbacks go straight to the player rather than being stored on this view.
		if(mPlayerLayout != null)
			mPlayerLayout.setOnAppcoachVideoAdListener(l);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only when the view is shorter than 280dp. ratio is height divided by 280dp, but
		// never below 0.6. For example, at 210dp the ratio is 0.75: the icon becomes 39dp, and
		// with a scaledDensity of 2 the title is 14+2-6 = 10sp and the description and button are
		// 12+2-6 = 8sp. This overrides sizes set through the public setters on each such layout
		// pass.
		int des = Utils.dip2px(getContext(), 280);
		int self = bottom - top;
		if(des > self){
			float ratio = Math.max(self * 1f / des, 0.6f);
			
			LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) mIcon.getLayoutParams();
			lllp.height = lllp.width = Utils.dip2px(getContext(), 52 * ratio);
			
			float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
			mTitle.setTextSize(14f + scaledDensity - (int)(8*ratio));
			mDescr.setTextSize(scaledDensity + 12f - (int)(8*ratio));
			mRating.setRatingStyle(JalvarenRatingBar.Style.SMALL);
			mInstall.setTextSize(scaledDensity + 12f - (int)(8*ratio));
			changeButtonSize(mInstall);
		}
	}

	@Override
	public void onFailure(Request request, int errCode, String msg) {
		super.onFailure(request, errCode, msg);
		// After the base failure handling, the player's progress indicator is dismissed so it does
		// not stay on screen.
		if(mPlayerLayout != null)
			mPlayerLayout.dismissProgress();
	}
}
