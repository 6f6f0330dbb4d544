package yw.mz.game.b.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示
 */
public class ToastShowUtil {

	/**
	 * 短时间显示, on the main thread
	 */
	public static void toastShowS(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
