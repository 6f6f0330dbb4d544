/*
 * A SeekBar for video progress, with only the plain context constructor.
 */
package yw.mz.game.b.views.videos.players;

import android.content.Context;
import android.widget.SeekBar;

/**
 * 视频播放的进度条
 */
public class MySeekBar extends SeekBar {

	public MySeekBar(Context context) {
		super(context);
	}
}
