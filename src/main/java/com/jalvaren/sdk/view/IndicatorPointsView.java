/*
 * Draws a horizontally centered row of dots as a page indicator, the selected dot filled in blue
 * and the rest as faint white outlines. setIndicatorNumber and setSelectIndicator store the count
 * and index and invalidate, and onDraw lays the dots out from the view's center using dp-based
 * sizes.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvaren.sdk.utils.Utils;

public class IndicatorPointsView extends View {
    private Paint mPaint;
    /**
     * Radius 3 dp and gap 6 dp, converted to pixels when the view is constructed; each dot's
     * center is 2 * RADIUS + INDICATOR_SPACE, 12 dp, from the previous one.
     */
    private final int RADIUS = Utils.dip2px(getContext(), 3);
    private final int INDICATOR_SPACE = Utils.dip2px(getContext(), 6);
    private int mIndicatorNumber;
    private Paint mSelectPaint;
    private int mSelectedIndex;

    public IndicatorPointsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public IndicatorPointsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IndicatorPointsView(Context context) {
        this(context, null);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.dip2px(getContext(), 1));
        mPaint.setColor(Color.argb(80, 0xff, 0xff, 0xff));
        mSelectPaint = new Paint();
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle(Paint.Style.FILL);
        mSelectPaint.setColor(Color.rgb(0x30, 0x80, 0xd0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is always 3 * RADIUS pixels, whatever the parent allows.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST), 3 * RADIUS);
    }


    protected void setIndicatorNumber(int num) {
        // A count of 0 or 1 is ignored and the previous count stays, so nothing is drawn until a
        // count above one is set.
        if (num > 1) {
            mIndicatorNumber = num;
            invalidate();
        }
    }

    protected int getIndicatorNumber() {
        return mIndicatorNumber;
    }

    protected void setSelectIndicator(int index) {
        // An index outside 0 to count - 1 is ignored; before any count is set, every index is
        // rejected.
        if (index >= 0 && index < mIndicatorNumber) {
            mSelectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicatorNumber > 0) {
            float x = getStartXPoint();
            float y = getStartYPoint();
            for (int i = 0; i < mIndicatorNumber; i++) {
                if (i == mSelectedIndex) {
                    drawIndicator(canvas, mSelectPaint, x, y);
                } else {
                    drawIndicator(canvas, mPaint, x, y);
                }
                x += RADIUS * 2 + INDICATOR_SPACE;
            }
        }
    }

    private float getStartXPoint() {
        // Example: a 300 px wide view, 3 dots, radius 6 px, gap 12 px and no padding give a row
        // width of 36 + 24 = 60, so x starts at 120; circles are drawn around that x as their
        // center.
        return (getWidth() * 1.0f - getIndictorWidth()) / 2;
    }

    private float getStartYPoint() {
        return getHeight() * 1.0f / 2;
    }

    private void drawIndicator(Canvas canvas, Paint paint, float xPoint, float yPoint) {
        canvas.drawCircle(xPoint, yPoint, RADIUS, paint);
    }

    private int getIndictorWidth() {
        return mIndicatorNumber <= 0 ? 0 : (mIndicatorNumber * RADIUS * 2 + ((mIndicatorNumber - 1)
                * INDICATOR_SPACE) + getPaddingLeft());
    }
}
