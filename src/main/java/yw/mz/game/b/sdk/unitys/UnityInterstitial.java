/*
 * Wraps Unity Ads setup and display behind a lazily created singleton that keeps the first
 * Activity it was given. start initializes the SDK with one listener: readiness and error events
 * go to the callback passed to start. show stores its callback in playBack so the listener's
 * finish event can report to it later. Callers therefore call start first, may poll isPlay, and
 * then call show; each show replaces the stored callback.
 */
package yw.mz.game.b.sdk.unitys;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.misc.Utilities;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;

/**
 * @类描述 插屏广告
 */
public class UnityInterstitial {
    private static final String TAG = "UnityInterstitial  ";
    private static UnityInterstitial myunityInterstitial;
    private static Activity myact;
    private Init.IPlayBack playBack;


    /**
     * Only the first call sets myact; later calls return the same instance and ignore their
     * Activity argument.
     */
    public static UnityInterstitial getInstance(Activity act) {
        if (myunityInterstitial == null) {
            myunityInterstitial = new UnityInterstitial();
            myact = act;
        }
        return myunityInterstitial;
    }

    /**
     * The callback gets Suc when a listed zone becomes ready; an ad's finish goes to show's
     * callback (Suc when watched to the end, else Fail). Zone ids not listed below produce no
     * callback.
     */
    public void start(String unitID, final Init.IPlayBack myresultInterface) {
        Debug.mPrintLog(TAG + "unityInterstitial++" + "appKey=" + unitID);
        UnityAds.initialize(myact, unitID, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(final String zoneId) {
                // Readiness is reported on the UI thread, while the error callback below calls the
                // start callback directly from the listener without this hop.
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (zoneId) {
                            case "defaultZone":
                            case "defaultVideoAndPictureZone":
                            case "video":
                                Debug.mPrintLog(TAG + "onUnityAdsError++" + zoneId);
                                myresultInterface.Suc();
                                break;
                            case "incentivizedZone":
                            case "rewardedVideo":
                            case "rewardedVideoZone":
                                Debug.mPrintLog(TAG + "预加载完成++" + zoneId);
                                myresultInterface.Suc();
                                break;
                        }
                    }
                });
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                Debug.mPrintLog(TAG + "onUnityAdsError++" + s);
                // Every SDK error reaches the start callback as Fail with a fixed text; the error
                // kind and message are only logged.
                myresultInterface.Fail("StateIsFalse");
            }

            @Override
            public void onUnityAdsStart(String s) {
                Debug.mPrintLog(TAG + "onUnityAdsStart" + s);
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                Debug.mPrintLog(TAG + "onUnityAdsFinish");
                // Only COMPLETED counts as success, so a skipped or errored finish is reported as
                // Fail("PlayFail").
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    playBack.Suc();
                } else {
                    playBack.Fail("PlayFail");
                }
            }
        });
    }

    /**
     * Only reports readiness; it shows nothing and does not touch playBack.
     */
    public void isPlay(Init.IPlayBack back) {
        if (UnityAds.isReady()) {
            back.Suc();
        } else {
            back.Fail("PlayFail");
        }
    }

    public void show(Init.IPlayBack back) {
        // Stored before the readiness check, so the finish listener set up in start reports to
        // this callback; it is kept even when the not-ready branch fails at once.
        playBack = back;
        if (UnityAds.isReady()) {
            UnityAds.show(myact);
        } else {
            back.Fail("PlayFail");
        }
    }
}
