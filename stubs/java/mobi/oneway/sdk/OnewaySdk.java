/*
 * Stand-in for the OneWay ad SDK (mobi.oneway.sdk.OnewaySdk). No ad is fetched: configure makes
 * an ad ready and reports it; show plays nothing and reports its start and its finish. Callbacks
 * come on the main thread.
 */
package mobi.oneway.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OnewaySdk {

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static OnewaySdkListener listener;
    private static boolean ready;

    public static void configure(Activity activity, String publishId, final OnewaySdkListener sdkListener) {
        System.out.println("[OneWay stand-in] configure " + publishId);
        listener = sdkListener;
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                sdkListener.onSdkReady("");
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity, final String placementId) {
        System.out.println("[OneWay stand-in] show " + placementId);
        final OnewaySdkListener shown = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                shown.onSdkStart(placementId);
                shown.onSdkFinish(placementId);
            }
        });
    }
}
