/*
 * Custom view that draws a row of dots, one per page, and fills the dot at the current index while
 * the others are drawn as outlines. Sizes come from dp values converted once in init. onMeasure
 * sets an exact size from the count, and onDraw walks the dots by translating the canvas one step
 * at a time.
 */
package com.zalbevo.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 插屏广告页签指示器
 */
class ViewPagerIndicator extends View {
	/**
	 * 数量
	 */
	private int count;

	/**
	 * 画笔
	 */
	private Paint paint;

	/**
	 * circle半径
	 */
	private int dotRadius;

	/**
	 * circle间隔
	 */
	private int dotGap;

	/**
	 * 当前index
	 */
	private int currentIndex;

	/**
	 * circle的宽度
	 */
	private int itemSize;

	/**
	 * Stroke width in pixels; it is added on both sides of each dot, so outlines are not clipped.
	 */
	private int strokeWidth;
	private Context context;

	public ViewPagerIndicator(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokeWidth = DisplayUtils.dip2px(context, 1);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.WHITE);
		dotRadius = DisplayUtils.dip2px(context, 4);
		// With a 4 dp radius and a 1 dp stroke, each dot takes 10 dp.
		itemSize = dotRadius * 2 + strokeWidth * 2;
		dotGap = DisplayUtils.dip2px(context, 5);
	}

	/**
	 * 设置数量
	 */
	public final void setCount(int count) {
		// Only stores the value; the new count shows at the next measure and draw pass.
		this.count = count;
	}

	/**
	 * 设置当前显示index
	 */
	public final void setCurrentIndex(int index) {
		// invalidate redraws so the filled dot moves; the size stays the same, since it depends
		// only on count.
		this.currentIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A count of 0 or 1 draws nothing, though one dot still measures itemSize wide.
		if (count > 1) {
			// Moves the origin to the first dot's center, so the stroke stays inside the view.
			canvas.translate(dotRadius + strokeWidth, dotRadius
					+ strokeWidth);
			for (int i = 0; i < count; i++) {
				// The index wraps: index 5 with 3 dots fills dot 2 (0-based). A negative index
				// gives a negative remainder, so no dot is filled.
				if (i == currentIndex % count) {
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
				} else {
					paint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawCircle(0, 0, dotRadius, paint);
				// Each step moves one dot width plus the gap, matching the width computed in
				// onMeasure.
				canvas.translate(itemSize + dotGap, 0);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.makeMeasureSpec(itemSize,
				MeasureSpec.EXACTLY);
		// The parent's spec is ignored. For example, 3 dots give 3*10 + 2*5 = 40 dp wide and 10 dp
		// high; no page gives 0 wide.
		int width = Math.max(0, count * itemSize + (count - 1) * dotGap);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				height);
	}

}
