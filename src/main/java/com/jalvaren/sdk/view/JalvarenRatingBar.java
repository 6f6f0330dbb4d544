/*
 * Draws a row of star images: max background stars first, then rating progress stars over them,
 * both loaded from bundled PNGs and scaled by a style factor. onMeasure sizes a WRAP_CONTENT
 * dimension from the star size times max, and drawRating rounds the count and clips the last star
 * to half when the fraction is at least 0.5.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaren.sdk.utils.Utils;

public class JalvarenRatingBar extends View
{
    private final int defaultSize = 5;
    /**
     * Number of background stars drawn; also multiplies the WRAP_CONTENT width.
     */
    private int max = 5;

    protected void setSmallStyle(boolean ok)
    {
        JalvarenRatingBar.this.setRatingStyle(Style.SMALL);
    }

    public enum Style
    {
        NORMAL, SMALL, MIDDEL, LARGER
    }

    /**
     * Scale factors: NORMAL 1, SMALL 0.73, MIDDEL 1.1, LARGER 1.35; only invalidate is called, so
     * the measured size is not recalculated here.
     */
    protected void setRatingStyle(Style style)
    {
        switch (style)
        {
        case NORMAL:
        {
            scale = 1;
        }
            break;
        case SMALL:
        {
            scale = 0.73f;
        }
            break;
        case MIDDEL:
        {
            scale = 1.1f;
        }
            break;
        case LARGER:
        {
            scale = 1.35f;
        }
            break;
        }
        invalidate();
    }

    /**
     * Negative values are ignored; zero is accepted and leaves no background stars.
     */
    protected void setMax(int max)
    {
        if (max >= 0)
        {
            this.max = max;
            requestLayout();
            invalidate();
        }

    }

    public JalvarenRatingBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public JalvarenRatingBar(Context context, AttributeSet attrs)
    {
        // Passes -1 as the default style to the three-argument constructor.
        this(context, attrs, -1);
    }

    public JalvarenRatingBar(Context context)
    {
        this(context, null);
    }

    private Drawable mRatingBackground;
    private Drawable mRatingProgress;
    private float rating;
    private float scale = 1;

    /**
     * Field initializers run after the View constructor, so getContext is already set; each star
     * is at least 19dp.
     */
    private final int minSize = Utils.dip2px(this.getContext(), 19);

    private void init()
    {
        // Load mRatingBackground.
        mRatingBackground = Utils.getDrawableFromJar(getContext(),
                "rating_bg.png");
        // Load mRatingProgress.
        mRatingProgress = Utils.getDrawableFromJar(getContext(),
                "rating_progress.png");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (mRatingBackground != null && mRatingProgress != null)
        {
            // Example with minSize 38px, a 30px star, scale 1, max 5 and space 0: (int)(38 * 1) *
            // 5 + 0 = 190px wide.
            int width = params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? (int) (Math
                    .max(minSize, mRatingBackground.getIntrinsicWidth())
                    * scale)
                    * max + 2 * space : MeasureSpec.getSize(widthMeasureSpec);
            int height = params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? (int) (Math.max(minSize, mRatingBackground.getIntrinsicHeight()) * scale) + 2 * space : MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width,
                    MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY));
        } else
        {
            super.onMeasure(minSize, minSize);
        }
    }

    private int space;

    /**
     * Negative ratings are ignored; a rating above max draws more progress stars than background
     * stars.
     */
    protected void setRating(float rating)
    {
        if (rating < 0)
        {
            return;
        }
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Background first so the progress stars are painted over it.
        drawRating(canvas, mRatingBackground, max);
        drawRating(canvas, mRatingProgress, rating);
    }

    private void drawRating(Canvas canvas, Drawable mRatingDrawable,
            float countStar)
    {
        if (mRatingDrawable == null)
        {
            return;
        }
        int currentSpace = space;
        // Rating 3.5 rounds to 4 and the fourth star is clipped to half, showing 3.5; 3.4 rounds
        // to 3 full stars; 3.6 rounds to 4 and, with a fraction of at least 0.5, also shows 3.5.
        int stars = Math.round(countStar);
        for (int i = 0; i < stars; i++)
        {
            // the last star is drawn half when the fraction is at least 0.5
            boolean clip = i == stars - 1 && countStar - (int) countStar >= 0.5;

            canvas.save();
            if (clip)
            {
                // The clip's right edge is the star's left edge plus half its scaled width, so
                // only the left half is drawn.
                canvas.clipRect(0, 0, currentSpace
                        + Math.max(minSize, mRatingDrawable.getIntrinsicWidth())
                        * scale / 2, this.getBottom());
            }
            mRatingDrawable.setBounds(currentSpace, space, currentSpace
                    + (int) (Math.max(minSize,
                            mRatingDrawable.getIntrinsicWidth()) * scale),
                    space + (int) (Math.max(minSize,
                            mRatingDrawable.getIntrinsicHeight())
                            * scale));
            mRatingDrawable.draw(canvas);
            // The step uses the background star width, so progress stars line up with the
            // background stars.
            currentSpace += (int) (Math.max(minSize,
                    mRatingBackground.getIntrinsicWidth())
                    * scale)
                    + space;
            canvas.restore();
        }
    }

}
