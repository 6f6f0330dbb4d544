/*
 * Horizontal progress bar drawn as two rounded lines: a gray track across the padded width, and a
 * translucent blue bar whose length is progress scaled by getIncrea. When the parent does not fix
 * the size, measurement falls back to the stroke thickness. The max and progress setters only
 * store the value and redraw.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvaren.sdk.utils.Utils;

public class AppcoachProgressBar extends View {
    private int mProgressWidth;
    private Paint mPaint;

    public AppcoachProgressBar(Context context) {
        this(context, null);
    }

    public AppcoachProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AppcoachProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Stroke thickness of 2.5 dp, which is also the default measured size.
        mProgressWidth = Utils.dip2px(context, 2.5f);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mProgressWidth);
        mPaint.setColor(Color.BLUE);

        max = 100;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureHanlder(widthMeasureSpec);
        int height = measureHanlder(heightMeasureSpec);

        int realW = getPaddingLeft() + getPaddingRight() + width;
        int realH = getPaddingTop() + getPaddingBottom() + height;

        setMeasuredDimension(realW, realH);
    }

    private int measureHanlder(int measureSpec) {
        // Used for both width and height. EXACTLY takes the parent's size, AT_MOST takes the
        // smaller of the stroke and the limit, and any other mode takes the stroke. For example,
        // wrap_content under a 300 px limit with a 5 px stroke gives 5 px, and onMeasure then adds
        // padding on top.
        int result = mProgressWidth;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size; //系统精确测量
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(mProgressWidth, size);
        } else {
            result = mProgressWidth;
        }

        return result;
    }

    private int max;

    public void setMax(int max) {
        // Zero or negative values reset max to 100, which also keeps getIncrea from dividing by
        // zero.
        this.max = max <= 0 ? 100 : max;
        invalidate();
    }

    public int getMax() {
        return this.max;
    }

    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress above max is clamped to max before scaling. With no padding, a 200 px width and
        // max 100 give 2 px per unit, so progress 50 ends at 100 minus half the stroke.
        float increa = getIncrea();
        int p_x = getPaddingLeft();
        int p_y = getPaddingTop() + mProgressWidth / 2;
        int e_x = (int) (increa * Math.min(progress, max)) + p_x - getPaddingBottom() - mProgressWidth / 2;
        int e_y = p_y;

        mPaint.setColor(Color.GRAY);
        canvas.drawLine(p_x, p_y,
                getMeasuredWidth() - getPaddingRight() - mProgressWidth / 2,
                e_y, mPaint);
        mPaint.setColor(Color.argb(180, 0, 47, 200));
        canvas.drawLine(p_x, p_y, e_x, e_y, mPaint);
    }

    private float getIncrea() {
        int validIncearn = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight());
        return 1.0f * validIncearn / max;
    }
}
