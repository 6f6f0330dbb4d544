/*
 * Shows the image offer wall as a vertical list. buildContentView supplies a ListView with a
 * transparent-to-grey selector and a drawn bitmap divider, and getItemView builds or reuses one
 * row per ad from getContentData(). Each row keeps its child views in a Holder stored as the row's
 * tag, so a recycled row only needs new text, rating and icon. Icons load asynchronously through
 * ImageCache: the icon view's tag holds the ad it currently shows, and IconLoadFinishListener
 * checks that tag before it sets the bitmap. Impressions are reported once per ad object, guarded
 * by its reported flag.
 */
package com.jalvaren.sdk.view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaren.sdk.logic.ImageSdk;
import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.utils.ImageCache;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.abs.AbsImageOfferWallActivity;

/**
 * List display form of the image offer wall.
 * 
 * @see com.jalvaren.sdk.view.abs.AbsImageOfferWallActivity
 */
public class ListOfferWallActivity extends AbsImageOfferWallActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected AbsListView buildContentView() {
		ListView wall = new ListView(this);
		//set selector
		Drawable bg = Utils.buildStateListDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.rgb(228, 228, 228)));
		wall.setSelector(bg);
		//disable scrollbar
		wall.setHorizontalScrollBarEnabled(false);
		wall.setVerticalScrollBarEnabled(false);
		wall.setFadingEdgeLength(0);
		// The divider height and the divider bitmap's height both come from 1.5dp, so the drawn
		// strip is not stretched vertically.
		wall.setDividerHeight(Utils.dip2px(this, 1.5f));
		wall.setDivider(drawListDivier());
		// A transparent cache color hint keeps the list from painting a solid background behind
		// rows while it scrolls.
		wall.setCacheColorHint(Color.TRANSPARENT);
		wall.setFooterDividersEnabled(true);
		return wall;
	}
	
	/**
	 * Builds a bitmap as wide as the screen and 1.5dp tall, then draws a grey line from its
	 * top-left to its bottom-right corner. The stroke is as thick as the bitmap is tall, so on a
	 * wide screen the line is nearly horizontal and about as thick as the strip.
	 */
	private Drawable drawListDivier(){
		int height_px = Utils.dip2px(this, 1.5f);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap end = Bitmap.createBitmap(dm.widthPixels, height_px, Config.ARGB_8888);
		Canvas c = new Canvas(end);
		
		Paint paint = new Paint();	
		paint.setAntiAlias(true);	
		paint.setColor(Color.rgb(225, 225, 225));
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(height_px);
		c.drawLine(0.0f, 0.0f, end.getWidth(), end.getHeight(), paint);
		return new BitmapDrawable(end);
	}

	@Override
	protected View getItemView(ViewGroup container, View convertView, int position) {
		Holder holder = null;
		// A null convertView means the list has no row to recycle, so the whole row is built and
		// its Holder is attached as the tag; otherwise the Holder is read back from the tag and
		// only the binding below runs.
		if (convertView == null) {
			holder = new Holder();
			int paddingV = Utils.dip2px(this, 10);
			int paddingH = Utils.dip2px(this, 10);
			
			LinearLayout content = new LinearLayout(this);
			convertView = content;
			content.setOrientation(LinearLayout.HORIZONTAL);
			content.setPadding(paddingV, paddingH, paddingV, paddingH);
			
			int icon_width_height = Utils.dip2px(this, 58);
			holder.icon = new ImageView(this);
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(icon_width_height, icon_width_height);
			lllp.gravity = Gravity.CENTER_VERTICAL;
			content.addView(holder.icon, lllp);
			
			LinearLayout descripLayout = new LinearLayout(this);
			descripLayout.setOrientation(LinearLayout.VERTICAL);
			
			// Zero width with weight 1 gives the text column whatever width is left between the
			// 58dp icon and the 28dp download button.
			LinearLayout.LayoutParams sllp = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
			sllp.setMargins(paddingV, 0, paddingV,0);
			sllp.weight = 1;
			content.addView(descripLayout, sllp);
			
			holder.title = new TextView(this);
			holder.title.setTextSize(15);
			holder.title.setTextColor(Color.rgb(47, 47, 47));
			holder.title.setSingleLine();
			LinearLayout.LayoutParams sllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			descripLayout.addView(holder.title, sllp1);
			
			holder.desc = new TextView(this);
			holder.desc.setTextSize(13);
			holder.desc.setMaxLines(2);
			holder.desc.setTextColor(Color.rgb(137, 137, 137));
			holder.desc.setEllipsize(TruncateAt.END);
			descripLayout.addView(holder.desc, sllp1);
			
			holder.rating = new JalvarenRatingBar(this);
			holder.rating.setMax(5);
			// This starting rating is always replaced when the row is bound further down.
			holder.rating.setRating(4.5f);
			holder.rating.setSmallStyle(true);
			sllp1.setMargins(0, Utils.dip2px(this, 3), 0, 0);
			descripLayout.addView(holder.rating, sllp1);
			
			int download_width_height = Utils.dip2px(this, 28);
			holder.download = new ImageView(this);
			holder.download.setImageDrawable(Utils.getDrawableFromJar(this, "download.png"));
			holder.download.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(download_width_height, download_width_height);
			lllp2.setMargins(paddingV, 0,paddingV, 0 );
			content.addView(holder.download, lllp2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// position indexes directly into getContentData(), so it must be within that list's size.
		ImageAd ia = getContentData().get(position);
		if(holder.title != null)
			holder.title.setText(ia.name);
		
		if(holder.desc != null)
			holder.desc.setText(ia.description);
		
		
		// The placeholder is reset on every bind, so a recycled row never keeps the previous ad's
		// icon while the new one loads. If the named drawable does not exist (id 0), the image is
		// cleared instead.
		if(holder.icon != null){
			int defaultIconId = Utils.getIdentifierId(this, "drawable", "appcoach_default_app_icon");
			if(defaultIconId != 0){
				Drawable icon = getResources().getDrawable(defaultIconId);
				holder.icon.setImageDrawable(icon);
			}else{
				holder.icon.setImageBitmap(null);
			}
			// The icon view remembers the ad it now shows, for the icon loads still under way.
			holder.icon.setTag(ia);
			
			// The icon is requested at 52dp square, while the icon view itself is 58dp.
			int image_width_height = Utils.dip2px(this, 52);
			ImageCache.getInstance(this).getImage(ia.iconUrl, 
						image_width_height, image_width_height, new IconLoadFinishListener(ia, holder.icon));
		}
		
		// A rating of 0 or below falls back to 4.5. For example, 0 shows 4.5 and 3.2 shows 3.2.
		holder.rating.setRating(ia.rating > 0 ? ia.rating : 4.5f);
		
		//report image impression event 
		if(!hasDestroyed() && !ia.reported){
			ImageSdk.getInstance(this).reportImpressionEvent(ia.trackingUrl);
			ia.reported = true;
			LogPrinter.i("Appcoach", "Report Image tracking Event, Tracking Url:" + ia.trackingUrl);
		}
		
		return convertView;
	}
	
	@Override
	protected String getTitleText() {
		// A string resource with this name overrides the built-in title. Without one, the title is
		// chosen by the device language.
		int id = Utils.getIdentifierId(this, "string", "appcoach_offerwall_list_title");
		String title = "";
		if(id != 0){
			title = getResources().getString(id);
		}else{
			title = Utils.isChinessLanguageEvn() ? "广告墙" : "Featured Apps";
		}
		return title;
	}
	
	/**
	 * Holds the ad and view of one binding; the bitmap is applied only when the loaded URL equals
	 * this ad's iconUrl and the view still shows this ad, otherwise only a log line is written.
	 */
	private class IconLoadFinishListener implements ImageCache.ILoadImageFinishListener{
		private ImageView icon;
		private ImageAd ad;
		public IconLoadFinishListener(ImageAd ad ,ImageView icon) {
			this.icon = icon;
			this.ad = ad;
		}
		
		@Override
		public void onLoadImageFinish(String url, Bitmap bm) {
			if(ad != null && icon.getTag() == ad && !TextUtils.isEmpty(ad.iconUrl) && ad.iconUrl.equals(url)){
				icon.setImageBitmap(bm);
			}else{
				LogPrinter.i("Appcoach", "load image fail, bm is empty");
			}
		}
		@Override
		public void onLoadImageFail(String url) {
			//if load fail , reload it again
			refreshOfferIcon();
		}
	}
	
}
