/*
 * Converts dip to pixels with the display density, rounding to the nearest pixel: 10 dip at
 * density 1.5 gives 15.5, which becomes 15.
 */
package com.zalbevo.video;

import android.content.Context;

/**
 * 尺寸换算
 */
class DisplayUtils {

	static int dip2px(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
