/*
 * Shows a scrolling video ad wall and plays the chosen video in a landscape player fragment over
 * it or in VideoPlayerActivity. Rows repeat a pattern of one full-width tile followed by three
 * rows of two half-width tiles, fed from the ad list the base class loads into mVideoAds.
 * getOfferwallCount and getOfferwallSytleType set the row count and row types, and getItemView
 * maps each row to ad indexes and starts thumbnail loads through ImageCache. In combine mode the
 * player opens before loading and receives the ads in loadDataSuccess. Player events come back
 * through mAppcoachAdListener and go on to the host's mAdListener.
 */
package com.jalvaren.sdk.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaren.sdk.AppcoachConstants;
import com.jalvaren.sdk.OnAppcoachAdListener;
import com.jalvaren.sdk.logic.RequsetParamter;
import com.jalvaren.sdk.model.AbsAdModel;
import com.jalvaren.sdk.model.video.LineIconInfo;
import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.utils.Constants;
import com.jalvaren.sdk.utils.ImageCache;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.SystemUtil;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.abs.AbsVideoOfferWallActivity;

import java.util.ArrayList;

/**
 * Fills in the base class's hooks (content view, row count, view types, row views, request size)
 * and handles its load results; mVideoAds, mAdListener and the click coordinates are inherited
 * fields.
 */
public class VideoOfferWallActivity extends AbsVideoOfferWallActivity {
	
	/**
	 * Ads per repeating block of rows: one big tile plus three rows of two small tiles;
	 * getOfferwallCount divides by it to count big rows.
	 */
	private static final int CELL_NUMBER		= 7;
	private static final int CELL_BIG_NUMBER	= 1;
	/**
	 * View-type ids returned by getOfferwallSytleType; getItemView builds a big or small holder
	 * from them, and TYPE_COUNT covers both.
	 */
	private static final int TYPE_BIG			= 0;
	private static final int TYPE_SMALL			= 1;
	private static final int TYPE_COUNT			= 2;
	/**
	 * Ads asked for per request, the same as one block of CELL_NUMBER.
	 */
	private static final int REQUEST_NUMBER = 7;
	
	/**
	 * Pixel spacings converted from dp in onCreate; the vertical one pads big rows and, halved,
	 * separates the two halves of a small row; the horizontal one is the top margin of small rows.
	 */
	private int mItemVertocalSpace;
	private int mItemHorientalSpace;
	private int mItemTextPadding;
	/**
	 * Tile sizes in pixels set in onCreate; they size the thumbnail frames and are passed to
	 * ImageCache as the bitmap size to load.
	 */
	private int bigItemWidth;
	private int bigItemHeight;
	private int smallerItemWidth;
	private int smallerItemHeight;
	
	private int mInstallButtonHeight;
	/**
	 * One selector drawable shared as the background of every install button this activity builds.
	 */
	private StateListDrawable mInstallButtonDrawable;
	/**
	 * Dark fill shown behind a thumbnail until its bitmap arrives, and after getItemView clears a
	 * recycled one.
	 */
	private int mItemBackgroundColor = Color.rgb(24, 29, 30);
	private int mInstallButtonMarginTop;
	private int mInstallButtonMarginLeft;
	private int mBigItemRatingHsMargin;
	private int mInstallPadding;

	/**
	 * Used for titles and install buttons; TextView.setTextSize(float) reads it as sp.
	 */
	private static final float TEXT_SIZE = 13.5f;
	/**
	 * Set from the "combine_mode" extra in requestData; while true the player was opened before
	 * the wall. closePlayerDialog clears it.
	 */
	private boolean mCombineModel;
	
	/**
	 * Non-null only while the player fragment is shown; onResume, onBackPressed and
	 * loadDataSuccess test it.
	 */
	private VideoPlayerDialogFragment mDialogFragment;
	public static final String EXTRA_WALL_BUTTON_TEXT = "wall_button_text";
	public static final String EXTRA_END_CARD_BUTTONG_TEXT = "end_car_button_text";
	/**
	 * When non-empty, getItemView puts this label on every install button in place of the built-in
	 * one.
	 */
	private String mInstallButtonText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// Width over height, below 1 in portrait: at 1080x1920 it is 0.5625, so a big tile is
		// 1080x607 and a small one 540x303. Both keep the screen's ratio turned on its side.
		float sizeScale = 1.0f  * screenWidth / screenHeight;
		this.bigItemWidth = screenWidth;
		this.bigItemHeight = (int) (screenWidth * sizeScale);
		
		this.smallerItemWidth = screenWidth / 2;
		this.smallerItemHeight = (int) (sizeScale * this.smallerItemWidth);
		
		mItemVertocalSpace = Utils.dip2px(this, 9);
		mItemHorientalSpace = Utils.dip2px(this, 10);
		mItemTextPadding = Utils.dip2px(this, 3.5f);
		mInstallButtonMarginTop = Utils.dip2px(this, 5);
		mInstallButtonMarginLeft = Utils.dip2px(this, 5);
		mInstallButtonHeight = Utils.dip2px(this, 30);
		mBigItemRatingHsMargin = Utils.dip2px(this, 14);
		mInstallPadding = Utils.dip2px(this, 3);
		
		mInstallButtonDrawable = Utils.buildSelectorDrawable(this, "btn_bg_normal.9.png", "btn_bg_press.9.png");
		
		// Optional label from the "button_txt" extra; null keeps the label each button is built
		// with.
		mInstallButtonText = getIntent().getStringExtra("button_txt");
	}
	
	@Override
	protected void requestData() {
		// Checked before super.requestData so the player fragment is already on screen at index 0
		// with no model while the ads load; loadDataSuccess later hands it the list.
		mCombineModel = getIntent().getBooleanExtra("combine_mode", false);
		LogPrinter.i("Appcoach", "requestData mCombineModel : " + mCombineModel);
		if (mCombineModel) {
			showPlayerDialog(0, null);
		}
		
		super.requestData();
	}

	@Override
	protected AbsListView buildContentView() {
		ListView listView = new ListView(this);
		// Transparent in both states, so pressing a row draws no highlight over the tiles.
		listView.setSelector(Utils.buildStateListDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.TRANSPARENT)));
		listView.setHorizontalScrollBarEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setFadingEdgeLength(0);
		// No dividers; spacing between rows comes only from tile padding and margins.
		listView.setDividerHeight(0);
		// A zero cache color hint keeps scrolling from drawing a solid fade color over the black
		// background.
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		listView.setBackgroundColor(Color.BLACK);

		return listView;
	}

	@Override
	protected int getRequestNumber() {
		return REQUEST_NUMBER;
	}

	@Override
	protected String getTitleText() {
		// Looks up a host-app string by name so the title can be overridden; 0 means no such
		// resource, and a built-in Chinese or English title is chosen by the language.
		int titleId = Utils.getIdentifierId(this, "string", "appcoach_offerwall_video_title");
		if (titleId != 0) {
			return getResources().getString(titleId);
		}
		return Utils.isChinessLanguageEvn() ? "视频墙" : "Featured Videos";
	}

	/**
	 * Sets the bitmap only when the finished URL equals the one this listener was created for and
	 * the view still shows that URL, not one of a later row it was recycled for.
	 */
	private class LoadIconListener implements ImageCache.ILoadImageFinishListener {
		
		private String thumbUrl;
		private ImageView img;
		public LoadIconListener(ImageView img, String url) {
			this.thumbUrl = url;
			this.img = img;
		}
		
		@Override
		public void onLoadImageFinish(String url, Bitmap bitmap) {
			// thumbUrl is never null here, because getItemView creates this listener only for
			// non-empty URLs.
			if (thumbUrl.equals(url) && thumbUrl.equals(img.getTag())) {
				img.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onLoadImageFail(String url) {
		}
		
	}

	@Override
	protected View getItemView(ViewGroup parent, View contentView, int position) {
		int type = getOfferwallSytleType(position);
		Holder holder = null;
		// A new row builds the holder for its type and stores it in the view's tag; a reused view
		// gives its holder back through the tag.
		if (contentView == null) {
			if (type == TYPE_BIG) {
				holder = buildBigItemView();
			} else {
				holder = buildSmallItemView();
			}
			contentView = holder.contentView;
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}
		ArrayList<VideoAd> mVideoList = mVideoAds.getVideoAd();
		// maps the row position to an ad index: big rows hold one ad, small rows hold two
		int val = position * 2 - ((position / (int) Math.ceil(3.5) + 1) - 1 );
		// Worked trace: rows 0 to 5 give val 0, 2, 4, 6, 7 and 9. So row 0 shows ad 0; rows 1 to 3
		// show ads 1-2, 3-4 and 5-6; row 4 shows ad 7; row 5 shows ads 8-9. A big row uses val; a
		// small row uses val-1 on the left and val on the right.
		if (type == TYPE_BIG) {
			// Cleared first so a recycled view does not show the previous row's picture while the
			// new one loads.
			holder.thumb.setImageBitmap(null);
			VideoAd videoAd = mVideoList.get(val);
			String videoUrl = getVideoThumbUrl(videoAd);
			// Records which URL this view now expects; LoadIconListener compares against it, so a
			// late result for an earlier row is dropped. A null URL matches no result.
			holder.thumb.setTag(videoUrl);
			LogPrinter.i("Appcoach", "thumb width: " + holder.thumb.getWidth() + "--measure width: " + holder.thumb.getMeasuredWidth() 
					+ "--thumb height:" + holder.thumb.getHeight() + "---thumb measure height:" + holder.thumb.getMeasuredHeight());
			if (!TextUtils.isEmpty(videoUrl)) {
				ImageCache.getInstance(VideoOfferWallActivity.this).getImage(videoUrl, "thumb", 
						this.bigItemWidth , this.bigItemHeight, false, true, new LoadIconListener(holder.thumb, videoUrl));
			}
			holder.title.setText(videoAd.getAdTitle());
			holder.play.setOnClickListener(new VideoThumbClick(val));
			// Only the first row has no top gap; later big rows are spaced from the small row
			// above.
			if (position != 0) {
				holder.frame.setPadding(0, mItemVertocalSpace, 0, 0);
			} else {
				holder.frame.setPadding(0, 0, 0, 0);
			}
			// Install clicks carry the tile frame, which VideoThumbClick passes to Utils.open.
			holder.intall.setOnClickListener(new VideoThumbClick(val, VideoThumbClick.TYPE_INSTALL, holder.frame));
			holder.thumb.setOnClickListener(new VideoThumbClick(val));
			// Relabels only when the extra was given, then resizes the button for the new text.
			if (!TextUtils.isEmpty(mInstallButtonText)) {
				holder.intall.setText(mInstallButtonText);
				changeButtonSize(holder.intall);
			}
		} else {
			holder.thumb.setImageBitmap(null);
			// getOfferwallCount counts a small row only for ads left after the big ones. With 2
			// ads, for example, it gives 2 rows, and row 1 has val 2, so the left tile shows ad 1.
			VideoAd videoAd = mVideoList.get(val - 1);
			String videoUrl = getVideoThumbUrl(videoAd);
			holder.thumb.setTag(videoUrl);
			if (!TextUtils.isEmpty(videoUrl)) {
				ImageCache.getInstance(VideoOfferWallActivity.this).getImage(videoUrl, "thumb", 
						this.smallerItemWidth , this.smallerItemHeight, false, true, new LoadIconListener(holder.thumb, videoUrl));
			}
			holder.title.setText(videoAd.getAdTitle());
			holder.play.setOnClickListener(new VideoThumbClick(val - 1));
			holder.intall.setOnClickListener(new VideoThumbClick(val - 1, VideoThumbClick.TYPE_INSTALL, holder.frame));
			holder.thumb.setOnClickListener(new VideoThumbClick(val - 1));
			
			if (!TextUtils.isEmpty(mInstallButtonText)) {
				holder.intall.setText(mInstallButtonText);
				changeButtonSize(holder.intall);
			}
			
			// The right half is filled only when the list holds an ad at val; with 2 ads, row 1
			// hides it.
			if (val < mVideoList.size()) {
				holder.thumbSmall.setImageBitmap(null);
				VideoAd smallVideoAd = mVideoList.get(val);
				String smallVideoUrl = getVideoThumbUrl(smallVideoAd);
				holder.thumbSmall.setTag(smallVideoUrl);
				if (!TextUtils.isEmpty(smallVideoUrl)) {
					ImageCache.getInstance(VideoOfferWallActivity.this).getImage(smallVideoUrl, "thumb", 
							this.smallerItemWidth , this.smallerItemHeight, false, true, new LoadIconListener(holder.thumbSmall, smallVideoUrl));
				}
				holder.smallTitle.setText(smallVideoAd.getAdTitle());
				holder.smallPlay.setOnClickListener(new VideoThumbClick(val));
				holder.smallInstall.setOnClickListener(new VideoThumbClick(val, VideoThumbClick.TYPE_INSTALL, holder.frameSmall));
				holder.thumbSmall.setOnClickListener(new VideoThumbClick(val));
				
				if (!TextUtils.isEmpty(mInstallButtonText)) {
					holder.smallInstall.setText(mInstallButtonText);
					changeButtonSize(holder.smallInstall);
				}
				holder.frameSmall.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the left tile at half width, because both
				// halves share the row by weight.
				holder.frameSmall.setVisibility(View.INVISIBLE);
			}
		}
		
		return contentView;
	}

	private String getVideoThumbUrl(VideoAd videoAd) {
		String videoUrl = null;
		// Returns the resource URL of the first line icon whose offset is "start" in any case.
		// Returns null when the ad, its icon list or such an entry is missing, and callers then
		// skip the load.
		if (videoAd != null && videoAd.getLineIcon() != null && videoAd.getLineIcon().size() != 0) {
			for (LineIconInfo l : videoAd.getLineIcon()) {
				if (l.getOffset() != null && l.getOffset().equalsIgnoreCase("start")) {
					videoUrl = l.getResourceUrl();
					break;
				}
			}
		}
		return videoUrl;
	}

	@Override
	protected int getOfferwallCount() {
		int bigItemCount = 0;
		// Zero rows while no ads are loaded.
		if (mVideoAds == null || mVideoAds.getVideoAd() == null || mVideoAds.getVideoAd().size() <= 0) {
			return bigItemCount;
		}
		int videoSize = mVideoAds.getVideoAd().size();
		// Example: 8 ads give ceil(8/7) = 2 big rows and ceil(6/2) = 3 small rows, 5 in all. The
		// fifth row (position 4) is big and shows ad 7, matching getOfferwallSytleType.
		int bigSize = (int) Math.ceil(videoSize * 1.0f / CELL_NUMBER);
		
		int smallerSize = (int) Math.ceil((videoSize * 1.0f - bigSize) / 2);
		
		return bigSize + smallerSize;
	}

	@Override
	protected int getOfferwallStyleCount() {
		return TYPE_COUNT;
	}

	@Override
	protected int getOfferwallSytleType(int position) {
		int type = TYPE_SMALL;
		// Math.ceil(3.5) is 4.0, so rows 0, 4, 8 and so on are big, the one-big-then-three-small
		// pattern CELL_NUMBER counts.
		if (position % Math.ceil(3.5) == 0) {
			type = TYPE_BIG;
		}
		return type;
	}

	/**
	 * Views of one row, kept in the row's tag. Big rows fill the unprefixed fields; small rows
	 * fill thumb, title, intall, play and frame from the left tile and the small-prefixed fields
	 * from the right one.
	 */
	class Holder {
		ViewGroup frame;
		ViewGroup frameSmall;
		ImageView thumb;
		ImageView thumbSmall;
		TextView title;
		TextView smallTitle;
		Button intall;
		Button smallInstall;
		JalvarenRatingBar ratingBar;
		JalvarenRatingBar smallRatingBar;
		ImageView play;
		ImageView smallPlay;
		ViewGroup contentView;
		
	}
	
	/**
	 * Builds a vertical tile: a bigItemWidth x bigItemHeight frame with the thumbnail stretched to
	 * fill it and a 51dp play icon centered over it. Below it sits a bar with the title and rating
	 * on the left and the install button on the right.
	 */
	private Holder buildBigItemView() {
		Holder holder = new Holder();
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		
		/**
		 * build image part
		 */
		FrameLayout frameLayout = new FrameLayout(this);
		contentView.addView(frameLayout, new LinearLayout.LayoutParams(bigItemWidth, bigItemHeight));
		
		ImageView thumb = new ImageView(this);
		thumb.setScaleType(ScaleType.FIT_XY);
		thumb.setBackgroundColor(mItemBackgroundColor);
		holder.thumb = thumb;
		frameLayout.addView(thumb, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		int playIconWidth = Utils.dip2px(this, 51);
		ImageView play = new ImageView(this);
		play.setImageDrawable(Utils.buildSelectorDrawable(this, "play_icon.png", "play_icon_press.png"));
		FrameLayout.LayoutParams childParam = new FrameLayout.LayoutParams(playIconWidth, playIconWidth);
		childParam.gravity = Gravity.CENTER;
		holder.play = play;
		frameLayout.addView(play, childParam);
		
		/**
		 * bottom components
		 */
		
		LinearLayout bottomLinearLayout = new LinearLayout(this);
		bottomLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		bottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		contentView.addView(bottomLinearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout leftLinearLayout = new LinearLayout(this);
		leftLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Zero width with weight 1 gives the title part whatever room the install button leaves,
		// so the button keeps its size and a long title is cut off with an ellipsis.
		LayoutParams leftParams = new  LayoutParams(0, LayoutParams.WRAP_CONTENT);
		leftParams.weight = 1;
		bottomLinearLayout.addView(leftLinearLayout, leftParams);
		
		int padding = Utils.dip2px(this, 9);
		
		TextView title = new TextView(this);
		title.setTextSize(TEXT_SIZE);
		title.setTextColor(Color.WHITE);
		title.setMaxLines(1);
		title.setEllipsize(TruncateAt.END);
		title.setPadding(padding, padding, padding, padding);
		holder.title = title;
		LayoutParams titleParams = new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftLinearLayout.addView(title, titleParams);
		
		JalvarenRatingBar ratingBar = new JalvarenRatingBar(this);
		// Fixed rating; getItemView does not change it.
		ratingBar.setRating(4.5f);
		holder.ratingBar = ratingBar;
		LayoutParams ratingParams = new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ratingParams.setMargins(mBigItemRatingHsMargin / 2, mInstallButtonMarginTop, mBigItemRatingHsMargin, mInstallButtonMarginTop);
		leftLinearLayout.addView(holder.ratingBar, ratingParams);
		
		Button intall = new Button(this);
		intall.setTextSize(TEXT_SIZE);
		intall.setTextColor(Color.WHITE);
		intall.setText(Utils.isChinessLanguageEvn() ? "下载" : "Download");
		intall.setPadding(0, 0, 0, 0);
		intall.setBackgroundDrawable(mInstallButtonDrawable);
		LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, mInstallButtonHeight);
		childParams.setMargins(mInstallButtonMarginLeft, mInstallButtonMarginTop, mInstallButtonMarginLeft, mInstallButtonMarginTop);
		childParams.gravity = Gravity.CENTER_VERTICAL;
		holder.intall = intall;
		bottomLinearLayout.addView(intall, childParams);
		
		// changeButtonSize runs again in getItemView whenever the label is replaced.
		changeButtonSize(intall);
		// For a big row frame and contentView are the same view; getItemView pads it and hands it
		// to install clicks.
		holder.frame = contentView;
		holder.contentView = contentView;
		return holder;
	}
	
	/**
	 * Builds one horizontal row holding two sub-tiles in a single holder. Each half has zero width
	 * and weight 1, so each gets half the row less the inner margins.
	 */
	private Holder buildSmallItemView() {
		Holder holder = new Holder();
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		
		LayoutParams leftParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		leftParams.setMargins(0, mItemHorientalSpace, mItemVertocalSpace / 2, 0);
		leftParams.weight = 1;
		// buildSmallSubItemView returns the shared holder, so .frame and .frameSmall pick the
		// sub-tile just built.
		ViewGroup leftLayout = buildSmallSubItemView(holder, true, smallerItemWidth, smallerItemHeight).frame;
		linearLayout.addView(leftLayout, leftParams);
		
		LayoutParams rightParams = new  LayoutParams(0, LayoutParams.WRAP_CONTENT);
		rightParams.setMargins(mItemVertocalSpace / 2, mItemHorientalSpace, 0, 0);
		rightParams.weight = 1;
		ViewGroup second = buildSmallSubItemView(holder, false, smallerItemWidth, smallerItemHeight).frameSmall;
		linearLayout.addView(second, rightParams);
		
		holder.contentView = linearLayout;
		return holder;
	}
	
	/**
	 * Builds one half tile: a thumbWidth x thumbHeight frame with the thumbnail and a 38dp play
	 * icon, then a bar with title and rating stacked beside an install button. isLeft decides
	 * which holder fields receive the views.
	 */
	private Holder buildSmallSubItemView(Holder holder, boolean isLeft, int thumbWidth, int thumbHeight) {
		
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams linearParams = new LayoutParams(thumbWidth, thumbHeight);
		FrameLayout frameLayout = new FrameLayout(this);
		contentView.addView(frameLayout, linearParams);
		ImageView thumb = new ImageView(this);
		linearParams.weight = 1;
		thumb.setScaleType(ScaleType.FIT_XY);
		thumb.setBackgroundColor(mItemBackgroundColor);
		frameLayout.addView(thumb, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		int playIconWidth = Utils.dip2px(this, 38);
		ImageView play = new ImageView(this);
		play.setImageDrawable(Utils.buildSelectorDrawable(this, "play_icon.png", "play_icon_press.png"));
		FrameLayout.LayoutParams childParam = new FrameLayout.LayoutParams(playIconWidth, playIconWidth);
		childParam.gravity = Gravity.CENTER;
		frameLayout.addView(play, childParam);
		
		LinearLayout bottomLinearLayout = new LinearLayout(this);
		bottomLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		contentView.addView(bottomLinearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout leftLinearLayout = new LinearLayout(this);
		leftLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams childParams = new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		childParams.weight = 1;
		bottomLinearLayout.addView(leftLinearLayout, childParams);
		
		TextView title = new TextView(this);
		title.setTextSize(TEXT_SIZE);
		title.setTextColor(Color.WHITE);
		title.setMaxLines(1);
		title.setEllipsize(TruncateAt.END);
		childParams = new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		childParams.setMargins(mItemTextPadding, mItemTextPadding, mItemTextPadding, mItemTextPadding);
		leftLinearLayout.addView(title, childParams);
		
		JalvarenRatingBar ratingBar = new JalvarenRatingBar(this);
		ratingBar.setRating(4.5f);
		holder.ratingBar = ratingBar;
		holder.ratingBar.setSmallStyle(true);
		childParams = new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		childParams.setMargins(mItemTextPadding, 0, 0, 0);
		childParams.weight = 1;
		leftLinearLayout.addView(holder.ratingBar, childParams);
		
		Button install = new Button(this);
		install.setTextSize(TEXT_SIZE);
		install.setTextColor(Color.WHITE);
		install.setText(Utils.isChinessLanguageEvn() ? "下载" : "Download");
		install.setBackgroundDrawable(mInstallButtonDrawable);
		install.setPadding(0, 0, 0, 0);
		childParams = new  LayoutParams(LayoutParams.WRAP_CONTENT, mInstallButtonHeight);
		childParams.setMargins(mInstallButtonMarginLeft, mInstallButtonMarginTop, mInstallButtonMarginLeft, mInstallButtonMarginTop);
		childParams.gravity = Gravity.CENTER_VERTICAL;
		
		bottomLinearLayout.addView(install, childParams);
		changeButtonSize(install);
		if (isLeft) {
			holder.thumb = thumb;
			holder.title = title;
			holder.frame = contentView;
			holder.intall = install;
			holder.ratingBar = ratingBar;
			holder.play = play;
		} else {
			holder.thumbSmall = thumb;
			holder.smallTitle = title;
			holder.smallInstall = install;
			holder.smallRatingBar = ratingBar;
			holder.frameSmall = contentView;
			holder.smallPlay = play;
		}
		return holder;
	}
	
	/**
	 * Turns the activity landscape and fullscreen, adds the player fragment over the activity
	 * content, and sends its proxy's ad events to mAppcoachAdListener; closePlayerDialog undoes
	 * these steps. absAdModel is null in combine mode, where loadDataSuccess supplies the ads
	 * later.
	 */
	private void showPlayerDialog(int adIndex, AbsAdModel absAdModel) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setFullscreen(true);
		mDialogFragment = new VideoPlayerDialogFragment();
		mDialogFragment.init(this, this, mAdListener, mButtonClickedListener, false,
				getIntent().getIntExtra("endcard_direction", 1),
				adIndex, absAdModel, -1, AppcoachConstants.SHOW_VIDEO_FULL, mCombineModel);
		mDialogFragment.mPlayerProxy.setOnAppcoachAdListener(mAppcoachAdListener);
		// commitAllowingStateLoss lets the change go through even after the activity state was
		// saved, at the cost of it not being restored.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mDialogFragment).
		setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).commitAllowingStateLoss();
	}
	
	/**
	 * The player's back button closes only the player fragment, leaving the wall open.
	 */
	private VideoPlayerProxy.OnBackButtonClickedListener mButtonClickedListener = new VideoPlayerProxy.OnBackButtonClickedListener() {
		
		@Override
		public void onBackButtonClicked() {
			closePlayerDialog();
		}
	};
	
	/**
	 * Receives the player proxy's events while the fragment is shown and passes the outcomes to
	 * the host's mAdListener.
	 */
	private OnAppcoachAdListener mAppcoachAdListener = new OnAppcoachAdListener() {
		
		@Override
		public void onAdLoaded(AbsAdView view) {
			
		}
		
		@Override
		public void onAdFailure(AbsAdView view, int errorCode) {
			// In combine mode the player opened before the wall, so a failure drops back to the
			// wall.
			if (mCombineModel) {
				closePlayerDialog();
			}
		}
		
		@Override
		public void onAdClose(AbsAdView view) {
			// Closing the ad ends the whole activity, not only the player, before the host is
			// told.
			finish();
			if (mAdListener != null) {
				mAdListener.onAdClose(view);
			}
			LogPrinter.i("Appcoach", VideoOfferWallActivity.this.getClass().getSimpleName() + " :SDK send onAdClose callback");
		}
		
		@Override
		public void onAdClick(AbsAdView view) {
			
		}
		
		@Override
		public void onAdAppeared(AbsAdView view) {
			
		}

		@Override
		public void onAdCompleted(AbsAdView view) {
			LogPrinter.i("Appcoach", "video offer wall onAdCompleted");
			// In combine mode a finished video closes the player to reveal the wall; otherwise the
			// player stays.
			if (mCombineModel) {
				closePlayerDialog();
			}
			if (mAdListener != null) {
				mAdListener.onAdCompleted(view);
			}
			LogPrinter.i("Appcoach", VideoOfferWallActivity.this.getClass().getSimpleName() + " :SDK send onAdCompleted callback");
		}

		@Override
		public void onAdError(AbsAdView view) {
			if (mAdListener != null) {
				mAdListener.onAdError(view);
			}
			LogPrinter.i("Appcoach", VideoOfferWallActivity.this.getClass().getSimpleName() + " :SDK send onAdError callback");
		}

		@Override
		public void onDisappear(AbsAdView view) {
			
		}
	};
	
	private void closePlayerDialog() {
		// Orientation and fullscreen are reset even when no fragment is open; the rest runs once
		// per open fragment.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setFullscreen(false);
		if (mDialogFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(mDialogFragment).commitAllowingStateLoss();
			// Detached so later proxy events no longer reach this activity.
			mDialogFragment.mPlayerProxy.setOnAppcoachAdListener(null);
			mDialogFragment = null;
			// Clearing it makes back presses and later completions behave as in plain wall mode.
			mCombineModel = false;
		}
	}
	
	private void setFullscreen(boolean status) {
		Window w = getWindow();
		// Toggles only the FLAG_FULLSCREEN bit, leaving the window's other flags as they were.
		WindowManager.LayoutParams lp = w.getAttributes();
		if (status) {
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		w.setAttributes(lp);
	}
	@Override
	protected void registerOnAppcoachAdListener(OnAppcoachAdListener listener) {
		mAdListener = listener;
	}
	
	@Override
	public void onBackPressed() {
		// With no player open, or in combine mode where the player is the main content, back takes
		// the default path. Otherwise it only closes the player and stays on the wall.
		if (mCombineModel || mDialogFragment == null) {
			super.onBackPressed();
		} else {
			closePlayerDialog();
		}
	}
	@Override
	protected void loadDataSuccess() {
		LogPrinter.i("Appcoach", "video offer wall loadDataSuccess");
		// Only in combine mode is the already open player given the loaded ads, starting at index
		// 0; the "endcard_install_text" extra labels its end card button.
		if (mCombineModel && mDialogFragment != null) {
			mDialogFragment.mPlayerProxy.loadAd(false,
					getIntent().getIntExtra("endcard_direction", 1),
					0, mVideoAds, -1, AppcoachConstants.SHOW_VIDEO_FULL, getIntent().getStringExtra("endcard_install_text"));
		}
		
		if (mAdListener != null) {
			// The loaded callback carries no view here.
			mAdListener.onAdLoaded(null);
		}
		LogPrinter.i("Appcoach", getClass().getSimpleName() + " :SDK send onAdLoaded callback");
	}
	@Override
	protected void loadDataFail(int errorCode, String reason) {
		// In combine mode the waiting player is closed so the failed wall is what remains.
		if (mCombineModel) {
			closePlayerDialog();
		}
		if (mAdListener != null) {
			mAdListener.onAdFailure(null, errorCode);
		}
		LogPrinter.i("Appcoach", getClass().getSimpleName() + " :SDK send onAdFailure callback");
	}
	
	protected String getToastText() {
		// Same override-then-fallback lookup as getTitleText, here for the reload tip.
		int strId = Utils.getIdentifierId(this, "string", "appcoach_data_fail_tip");
		if (strId != 0) {
			return getResources().getString(strId);
		}
		return Utils.isChinessLanguageEvn() ? "重新加载" : "please try again!";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the activity reapplies landscape fullscreen while the player is still
		// open.
		if (mDialogFragment != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setFullscreen(true);
		}
	}
	
	/**
	 * Click handler bound to one ad index. TYPE_THUMB, used by thumbnails and play icons, plays
	 * the video; TYPE_INSTALL opens the ad's click-through URL.
	 */
	private class VideoThumbClick implements View.OnClickListener {
		public static final int TYPE_THUMB = 1;
		public static final int TYPE_INSTALL = 2;
		private int adIndex;
		private int mType = TYPE_THUMB;
		private ViewGroup parent;
		public VideoThumbClick(int index) {
			this.adIndex = index;
		}
		
		public VideoThumbClick(int index, int type, ViewGroup p) {
			this(index);
			mType = type;
			parent = p;
		}
		
		@Override
		public void onClick(View v) {
			LogPrinter.i("Tag", "advisting index " + adIndex);
			// Without a network connection only a toast is shown, its text overridable by a string
			// resource.
			if (!SystemUtil.isNetWorking(VideoOfferWallActivity.this)) {
				int tipId = Utils.getIdentifierId(VideoOfferWallActivity.this, "string", "network_unavailable_text");
				String text = "Check your network";
				if (tipId != 0) {
					text = getResources().getString(tipId);
				}
				Toast.makeText(VideoOfferWallActivity.this, text, Toast.LENGTH_SHORT).show();
				return;
			}
			if (mType == TYPE_THUMB) {
				// Builds whose VERSION comes before VERSION_CODE.MOJI play in a separate
				// VideoPlayerActivity, passing the index and the whole ad list; later ones open
				// the player fragment inside this activity.
				if (Constants.VERSION.ordinal() 
						< Constants.VERSION_CODE.MOJI.ordinal()) {
					Intent intent = new Intent(VideoOfferWallActivity.this, VideoPlayerActivity.class);
					intent.putExtra("index", adIndex);
					intent.putExtra("video_ads", mVideoAds);
					intent.putExtra("endcard_direction", getIntent().getIntExtra("endcard_direction", 1));
					startActivity(intent);
				} else {
					showPlayerDialog(adIndex, mVideoAds);
				}
			} else if (mType == TYPE_INSTALL) {
				if (mVideoAds != null) {
					ArrayList<VideoAd> list = mVideoAds.getVideoAd();
					// Does nothing when the index is past the end of the list.
					if (list != null && list.size() > adIndex) {
						// Appends the last recorded touch-down and touch-up coordinates as
						// tracking parameters to the click-through URL.
						String clkParam = RequsetParamter.makeTarckingClk("down.x=" + clkTouchDownX, 
								"down.y=" + clkTouchDownY, "up.x=" + clkTouchUpX, "up.y=" + clkTouchUpY);
						Utils.open(VideoOfferWallActivity.this, parent, list.get(adIndex).getVideoClickThroughUrl() + clkParam);
					}
				} 
			} 
			// Logging only; it runs after either click type.
			if (mVideoAds != null) {
				LogPrinter.d("Appcoach", "jump to play activity " + (mVideoAds.getVideoAd() == null ? "vedio ads is empty" : mVideoAds.getVideoAd().size()));
			} else {
				LogPrinter.i("Appcoach", "jump to play activity " + String.valueOf(mVideoAds));
			}
		}
		
	}

}
