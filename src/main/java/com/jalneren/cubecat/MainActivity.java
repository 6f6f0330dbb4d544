/*
 * Connects a Unity game to a video ad SDK through Init and builds payment parameters. Unity calls
 * CanPlayVideoAd, LoadVideoAd and PlayVideo by name. These share three flags, could, inLoading and
 * inPlaying, which track whether an ad is ready, a preload is running or playback is pending. Each
 * posts an Init call to the UI thread, and the callbacks update those flags. Lifecycle events go
 * to both Init and the SDKManager singleton. init is assigned in onCreate, so the ad methods and
 * later lifecycle callbacks depend on onCreate having run first.
 */
package com.jalneren.cubecat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import yw.mz.game.b.Init;

/**
 * Unity activity exposing ad and purchase hooks that Unity calls by name. Results go back to the
 * Unity object "jalnerenAndroidSdkObj" through UnitySendMessage.
 */
public class MainActivity extends UnityPlayerActivity{
	private static final String TAG = "UnityAndroidInterface";
    private static Activity activity = null;
	private static final String MA_TAG = "MainActivity";
	
	static final int RC_REQUEST = 10001;
	static String curProductID = "";
	static String PayLoad = "";
	Init init;
	boolean could = false;// true can
	boolean inLoading = false;// false not in loading
	boolean inPlaying = false;// false not in playing

	/**
	 * Counts CanPlayVideoAd calls made while inPlaying is set, so the flag clears itself if
	 * playback never reports back.
	 */
	int times = 0;
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public interface cbEvent {
        public boolean cbEvent(int requestCode, int resultCode, Intent data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainActivity", "onCreate!!");
        activity = this;
        //*-----##-----设置字符串参数--------------*/
        init = Init.getInstance(this);
        // The ad methods and the resume, pause and destroy callbacks dereference init with no null
        // check, so it must be set up here.
        init.initialization("YOUR_APP_ID","YOUR_CHANNEL_ID");
        Log.d(MA_TAG, "Initialize!!");
    }
    
	/*-----------------------------------******** * START SDKFunction**********************--------------------------------------*/
//*-------------------------------------*
//     CanPlayVideoAd():
//     Briefly judge can load AD
//      true-----1.not in loading sence
//      2.AD is active
//      false----1.not in loading sence
//      2.AD is inactive
//----------------------------------------*/
	
	    public boolean CanPlayVideoAd()
	    {
		    Log.d(TAG, init.toString());

            // A preload starts only when nothing is loading or playing and no ad is ready.
            // inLoading is set before posting, so calls that arrive before the UI thread runs the
            // task skip this block.
            if(!inPlaying && !inLoading && !could){// not in playing  not in loading could==false
				Log.d(TAG,"CanPlayVideoAd preloadingVidos!!");
				inLoading = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						init.preloadingVidos(new Init.IPlayBack() {
							@Override
							public void Suc() {
								Log.d(TAG, "CanPlayVideoAd success");
								could = true;
								inLoading = false;
							}

							@Override
							public void Fail(String msg) {
								Log.d(TAG, "CanPlayVideoAd Fail\ue62d!!!!");
								could = false;
								inLoading = false;
								// A failed preload at once starts another through LoadVideoAd,
								// which passes its inLoading check because the flag was just
								// cleared. LoadVideoAd's own failure does not retry, so each
								// failure here causes exactly one more attempt.
								LoadVideoAd();
							}
						});

					}
				});
			}
        	
        	// Worked case: while inPlaying stays set, calls 1 to 5 raise times to 5, and the sixth
        	// makes it 6, which exceeds 5 and clears both times and inPlaying. The preload check
        	// above has already run by then, so a new preload can start only on the seventh call.
        	if(inPlaying){// in playing state
	            times++;
				if(times>5)
				{
					times = 0;
					inPlaying = false;
				}
	        }

			Log.d(MA_TAG, "preloadingVidos end");
                
            // Returns the ready flag as it stands now; a preload started by this call can change
            // the answer only on a later call.
            return could;

	    }
//*-------------------------------------*
//     PlayVideo():
//       Play AD
//      in U3D invoke function
//      if AD load finished
//      in U3d will receive data of finished.
//----------------------------------------*/
        public void PlayVideo() {
        	// inPlaying is set before posting, so CanPlayVideoAd stops preloading while playback
        	// is pending. Both callbacks clear it and also clear could, so the next CanPlayVideoAd
        	// call preloads a fresh ad.
        	inPlaying = true;
            Log.d(TAG, "PlayVideoAd !!!");
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					init.playVideo(new Init.IPlayBack() {

						public void Suc() {
							Log.d(TAG, "Suc:succeed ");

							Log.d(TAG, "PlayVideoAd Suc!!!");
							UnityPlayer.UnitySendMessage("jalnerenAndroidSdkObj","PlayVideoAdSuccessCallback","PlayVideoAdSuccessCallback");
							could = false;
							inPlaying = false;
						}

						public void Fail(String msg) {
							could = false;
							inPlaying = false;
							Log.d(TAG, "Fail:failed");
							Log.d(TAG, "PlayVideoAd Fail!!!");
							UnityPlayer.UnitySendMessage("jalnerenAndroidSdkObj","PlayVideoAdErrorCallback","PlayVideoAdErrorCallback");

						}
					});
				}
			});


        }
//*-------------------------------------*
//     LoadVideoAd():
//       Load AD
//      in U3D invoke function
//----------------------------------------*/

        public void LoadVideoAd() {
			Log.d(TAG, "LoadVideoAd!!");

			// Unlike CanPlayVideoAd, this ignores could and inPlaying, so it can start a preload
			// while an ad is ready or playing.
			if(!inLoading)// not in loading anim
			{
				inLoading = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						init.preloadingVidos(new Init.IPlayBack() {
							@Override
							public void Suc() {
								Log.d(TAG, "LoadVideoAd CanPlayVideoAd success");
								could = true;
								inLoading = false;
							}

							@Override
							public void Fail(String msg) {
								Log.d(TAG, "LoadVideoAd CanPlayVideoAd Fail\ue62d!!!!");
								could = false;
								inLoading = false;
							}
						});
					}
				});
			}
        }
//*-------------------------------------*
//       ChargeRequestAnalytics()
//       Payment analytics hook, currently empty
//      in U3D invoke function
//----------------------------------------*/
		public static void ChargeRequestAnalytics(String orderID, String iapID, double currencyAmount,
				String currencyType, double virtualCurrencyAmount, String paymentType)
		{            

		}
//*-------------------------------------*
//         RestoreIAP()
//        Restore purchases hook, currently empty
//       in U3D invoke function
//----------------------------------------*/
		public static void RestoreIAP() {

		}

	/*-----------------------------------******** * End SDKFunction**********************--------------------------------------*/
    
	private String getTime(){
		Date date = new Date();  
		// The pattern yields 14 digits, from year through second, in the device's default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
		String s = sdf.format(date); 
		return s;
	}
	
	/**
	 * One shared JSON object: each PayIAP call overwrites the same four keys rather than building
	 * a new object.
	 */
	JSONObject payParams = new JSONObject();
	/**
	 * These initial values apply only until a product matches; after that, an unrecognized id
	 * keeps the values of the last matched product.
	 */
	int goodIndex = 1;
	String orderId = "";
	int amount = 6;
	String goodsName = "";
	
//*-------------------------------------*
//     PayIAP():
//      Builds the payment parameters for the given product id;
//      they are not sent anywhere yet.
//----------------------------------------*/ 
	public void PayIAP(String productID) {
		Log.d("UnityAndroidInterface", "PayIAP!!"+productID);
		curProductID = productID;
		// The order id is "mz" plus the timestamp, so two calls within the same second get the
		// same id.
		orderId = "mz"+getTime();
		Log.d("UnityAndroidInterface", "orderId:"+orderId);
        // productID must not be null, since equals is called on it. An id that matches no branch
        // leaves the previous values, so a first call with an unknown id puts goodIndex 1, amount
        // 6 and an empty name.
        if(productID.equals("com.jalneren.cubecat.offer1"))
        {
			Log.d("UnityAndroidInterface", "productID==com.jalneren.cubecat.offer1");

			goodIndex = 1;
			amount = 600;
			goodsName = "一些能量块";
        }
        else if(productID.equals("com.jalneren.cubecat.offer2"))
        {
			Log.d("UnityAndroidInterface", "productID==com.jalneren.cubecat.offer2");

			goodIndex = 2;
			amount = 3000;
			goodsName = "一把能量块";
        }
        else if(productID.equals("com.jalneren.cubecat.offer3"))
        {
			Log.d("UnityAndroidInterface", "productID==com.jalneren.cubecat.offer3");

			goodIndex = 3;
			amount = 6800;
			goodsName = "一堆能量块";
        }
		else if(productID.equals("com.jalneren.cubecat.offer4"))
		{
			Log.d("UnityAndroidInterface", "productID==com.jalneren.cubecat.offer4");

			goodIndex = 4;
			amount = 600;
			goodsName = "复活";
		}
		else if(productID.equals("com.jalneren.cubecat.offer5"))
		{
			Log.d("UnityAndroidInterface", "productID==com.jalneren.cubecat.offer5");

			goodIndex = 5;
			amount = 600;
			goodsName = "加时30s";
		}

		try {
			payParams.put("goodIndex", goodIndex);
			payParams.put("cpOrderId", orderId);
			payParams.put("amount", amount);
			payParams.put("goodsName", goodsName);

			Log.d("UnityAndroidInterface", "payParams orderId:"+orderId);

		}catch (JSONException e){
			e.printStackTrace();
		}

	}

	/**
	 * Only writes an error-level log line; the user is not alerted.
	 */
	void complain(String message) {
        Log.e(TAG, "IAB Error: " + message);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        activity = this;
		// Resume and pause reach both the SDKManager singleton and Init; SDKManager's OnResume has
		// no body.
		SDKManager.GetInstance().OnResume();
		init.onResume();
        Log.d(MA_TAG, "onResume!!");
    }
    @Override
    protected void onPause()
    {
        super.onPause();
		init.onPause();
        SDKManager.GetInstance().onPause();
        Log.d(MA_TAG, "onPause!!");
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // super.onDestroy runs before the SDKs are told, and the static activity reference is
        // cleared so it no longer points at this destroyed instance.
        activity = null;
		init.onDestroy();
		SDKManager.GetInstance().onDestroy();
        Log.d("MainActivity", "onDestroy!!");
        Log.d("UnityAndroidInterface", "Destroying helper.");
    }
}
