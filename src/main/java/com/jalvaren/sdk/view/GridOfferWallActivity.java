/*
 * Shows image ads as a three-column grid inside the offer-wall screen that
 * AbsImageOfferWallActivity provides. buildContentView supplies the GridView, and getItemView
 * builds or reuses one cell per position: a rounded ItemLinearLayout holding an icon, title,
 * description and rating bar, wrapped in a RelativeLayout whose tag keeps the Holder. Each bind
 * tags the icon view with its ad and asks ImageCache for the icon, and IconLoadFinishListener
 * applies the result only while that tag still names the same ad. Taps are detected by
 * ItemLinearLayout itself and passed to openOffer, and an ad's impression is reported the first
 * time a cell is bound to it.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jalvaren.sdk.logic.ImageSdk;
import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.utils.ImageCache;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.abs.AbsImageOfferWallActivity;

public class GridOfferWallActivity
        extends AbsImageOfferWallActivity
{
    /**
     * Column count, used both by the GridView and by the icon size calculation in getItemView, so
     * changing it resizes the icons to match.
     */
    private final int NUM_CLOMUNS = 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected AbsListView buildContentView()
    {
        GridView gridView = new GridView(this);
        gridView.setNumColumns(NUM_CLOMUNS);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setFadingEdgeLength(0);
        // A transparent selector hides the grid's own highlight, since the pressed look is drawn
        // by ItemLinearLayout from its mPressed flag.
        gridView.setSelector(new ColorDrawable(0));
        return gridView;
    }
    
    @Override
    protected View getItemView(ViewGroup parent, View convertView, int postion)
    {
        // Inner padding of each cell in pixels; it also feeds the icon width below, so cells and
        // icons scale together.
        final int padding = Utils.dip2px(this, 6);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int com = Math.min(width, height);
        // Icon side derived from the shorter screen side, so it stays the same in portrait and
        // landscape: if dip2px gives 6 for 6dp and the shorter side is 720 px, w = (720 - 12) / 3
        // - 24 = 212.
        int w = (com - Utils.dip2px(this, 6) * 2) / NUM_CLOMUNS - padding * 4;
        Holder holder;
        // New cells are built only when the grid has no recycled view; otherwise the Holder stored
        // in the tag gives back the same child views.
        if (convertView == null)
        {
            holder = new Holder();
            LinearLayout itemLinearLayout = new ItemLinearLayout(this);
            itemLinearLayout.setOrientation(LinearLayout.VERTICAL);
            itemLinearLayout.setPadding(padding, padding, padding, padding);
            holder.group = itemLinearLayout;
            holder.icon = new ImageView(this);
            LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(w, w);
            iconParam.gravity = Gravity.CENTER_HORIZONTAL;
            iconParam.setMargins(0, padding / 2, 0, 0);
            itemLinearLayout.addView(holder.icon, iconParam);
            
            final int extPadding = Utils.dip2px(this, 2);
            holder.title = new TextView(this);
            holder.title.setTextSize(11.5f);
            holder.title.setSingleLine();
            holder.title.setTextColor(Color.rgb(47, 47, 47));
            holder.title.setPadding(0, 0, padding / 2, 0);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(extPadding, extPadding, extPadding, 0);
            itemLinearLayout.addView(holder.title, titleParams);
            
            holder.desc = new TextView(this);
            holder.desc.setTextSize(10.5f);
            holder.desc.setSingleLine();
            holder.desc.setTextColor(Color.rgb(137, 137, 137));
            holder.desc.setEllipsize(TruncateAt.END);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            descParams.setMargins(extPadding, 0, extPadding, 0);
            itemLinearLayout.addView(holder.desc, descParams);
            
            // Rating bar out of 5 with a starting value of 4.5, which each bind overwrites below.
            holder.rating = new JalvarenRatingBar(this);
            holder.rating.setMax(5);
            holder.rating.setSmallStyle(true);
            holder.rating.setRating(4.5f);
            LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ratingParams.setMargins(extPadding, 0, extPadding, extPadding);
            itemLinearLayout.addView(holder.rating, ratingParams);
            
            // The cell is wrapped in a RelativeLayout so the 5dp margins around the rounded card
            // take effect inside the grid slot.
            convertView = new RelativeLayout(this);
            LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            int margin = Utils.dip2px(this, 5);
            param.setMargins(margin, margin, margin, margin);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout) convertView).addView(itemLinearLayout, param);
            // The Holder rides in the outer view's tag, which is what the else branch reads back
            // when this view is recycled.
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }
        // The ad comes from the activity's content list by adapter position, so position must lie
        // within that list.
        final ImageAd ad = getContentData().get(postion);
        if (holder.title != null)
        {
            holder.title.setText(ad.name);
        }
        if (holder.desc != null)
        {
            holder.desc.setText(ad.description);
        }
        
        if (holder.icon != null)
        {
            // The placeholder is looked up by resource name; 0 means the app has no such drawable,
            // and the icon is then cleared so a recycled cell doesn't keep the previous ad's
            // image.
            int iconId = Utils.getIdentifierId(this, "drawable", "appcoach_default_app_icon");
            if (iconId != 0)
            {
                holder.icon.setImageDrawable(getResources().getDrawable(iconId));
            }
            else
            {
                holder.icon.setImageBitmap(null);
            }
            // The icon view remembers the ad it now shows, for the icon loads still under way.
            holder.icon.setTag(ad);
            
            // The request is sized to the computed icon side w, and the listener keeps both the ad
            // and the view so a late result can be checked against what the view shows now.
            ImageCache.getInstance(GridOfferWallActivity.this).getImage(ad.iconUrl, w, w, true,
                    true, new IconLoadFinishListener(ad, holder.icon));
        }
        // Ads with no positive rating show 4.5 stars instead of an empty bar.
        holder.rating.setRating(ad.rating > 0 ? ad.rating : 4.5f);
        ItemLinearLayout itemLinearLayout = (ItemLinearLayout) holder.group;
        // The card keeps the ad it shows so a tap opens the ad of the current bind, not the one
        // the recycled view first held.
        itemLinearLayout.setImageAd(ad);
        // The reported flag lives on the ad object, so scrolling the same ad back into view
        // doesn't send its impression again.
        if (!ad.reported)
        {
            ImageSdk.getInstance(this).reportImpressionEvent(ad.trackingUrl);
            ad.reported = true;
            LogPrinter.i("Appcoach", "Report Image tracking Event, Tracking Url:" + ad.trackingUrl);
        }
        
        return convertView;
    }
    
    @Override
    protected String getTitleText()
    {
        String featuredAppsTitle = null;
        // A string resource with this name overrides the title; otherwise a built-in title is
        // chosen by the device language.
        int resId = Utils.getIdentifierId(this, "string", "appcoach_offerwall_grid_title");
        if (resId != 0)
        {
            featuredAppsTitle = getResources().getString(resId);
        }
        else if (Utils.isChinessLanguageEvn())
        {
            featuredAppsTitle = "广告墙";
        }
        else
        {
            featuredAppsTitle = "Featured Apps";
        }
        return featuredAppsTitle;
    }
    
    /**
     * Card view of one grid cell: it paints its own rounded background and border and handles
     * touches itself to decide when a press is a tap.
     */
    private class ItemLinearLayout
            extends LinearLayout
    {
        /**
         * Starts at 1 but is replaced in the constructor by 1dp in pixels; it sets the border
         * width and the inset of both rounded rectangles.
         */
        private int strokeWidth = 1;
        
        private Paint mPaint;
        
        private ImageAd imageAd;
        
        private boolean mPressed;
        
        private boolean hasMove;
        
        private float downX;
        
        private float downY;
        
        private long downTime;
        
        public ItemLinearLayout(Context context)
        {
            super(context);
            strokeWidth = Utils.dip2px(getContext(), 1);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setStyle(Paint.Style.FILL);
        }
        
        @Override
        protected void dispatchDraw(Canvas canvas)
        {
            // The fill and then the border are drawn before super.dispatchDraw, so the children
            // paint over the card; both are inset by strokeWidth so the border isn't clipped at
            // the view's edge.
            int radius = Utils.dip2px(getContext(), 4);
            mPaint.setStyle(Paint.Style.FILL);
            // mPressed is set from onTouchEvent, so the fill turns slightly darker while a finger
            // is down.
            if (mPressed)
            {
                mPaint.setColor(Color.rgb(240, 240, 240));
            }
            else
            {
                mPaint.setColor(Color.rgb(248, 248, 248));
            }
            canvas.drawRoundRect(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth,
                    getHeight() - strokeWidth), radius, radius, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.rgb(221, 221, 221));
            canvas.drawRoundRect(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth,
                    getHeight() - strokeWidth), radius, radius, mPaint);
            super.dispatchDraw(canvas);
        }
        
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
        }
        
        protected void setImageAd(ImageAd ad)
        {
            this.imageAd = ad;
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            float x = ev.getX();
            float y = ev.getY();
            // Clicks are found here instead of with a click listener: DOWN records time and
            // position, MOVE marks a drag, and UP decides whether it was a tap.
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    mPressed = true;
                    hasMove = false;
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!hasMove && Math.abs(x - downX) > ViewConfiguration.getTouchSlop() * 2
                            || Math.abs(y - downY) > ViewConfiguration.getTouchSlop() * 2)
                    {
                        hasMove = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release before the long-press timeout with no move recorded counts as a
                    // tap and opens the bound ad; the case then falls through into ACTION_CANCEL
                    // so both end the press the same way.
                    if (System.currentTimeMillis() - downTime < ViewConfiguration
                            .getLongPressTimeout()
                            && !hasMove)
                    {
                        openOffer(imageAd);
                    }
                case MotionEvent.ACTION_CANCEL:
                    mPressed = false;
                    downTime = 0;
                    // After any release or cancel, hasMove stays true and downTime is 0 until the
                    // next DOWN resets them.
                    hasMove = true;
                    break;
                default:
                    break;
            }
            // Redraw on every event so the pressed fill follows mPressed; returning true keeps the
            // MOVE and UP events of the gesture coming to this view.
            invalidate();
            return true;
        }
        
    }
    
    /**
     * Result callback for one icon request, holding the ad it was made for and the view it should
     * fill.
     */
    private class IconLoadFinishListener
            implements ImageCache.ILoadImageFinishListener
    {
        private ImageView icon;
        
        private ImageAd ad;
        
        public IconLoadFinishListener(ImageAd ad, ImageView icon)
        {
            this.icon = icon;
            this.ad = ad;
        }
        
        @Override
        public void onLoadImageFinish(String key, Bitmap bitmap)
        {
            // The bitmap is applied only if the loaded key matches this ad's icon URL and the icon
            // view still shows this ad, not a later one it was recycled for.
            if (ad != null && icon.getTag() == ad && !TextUtils.isEmpty(ad.iconUrl) && ad.iconUrl.equals(key))
            {
                icon.setImageBitmap(bitmap);
            }
        }
        
        @Override
        public void onLoadImageFail(String key)
        {
            // A failed icon load hands over to the activity's refreshOfferIcon.
            refreshOfferIcon();
        }
    }
}
