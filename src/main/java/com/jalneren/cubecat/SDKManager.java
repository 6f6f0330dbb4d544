/*
 * A lazily created singleton that mirrors MainActivity's ad and analytics entry points for Unity,
 * though most of its methods are empty or only log. Initialize stores the activity and obtains
 * Init, and it must run before PlayVideoAd, which dereferences init. PlayVideoAd sends the success
 * or failure result to the Unity object and then calls LoadVideoAd, which does nothing.
 * CanPlayVideoAd returns true whatever the state.
 */
package com.jalneren.cubecat;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import yw.mz.game.b.Init;

public class SDKManager
{
    private static final String TAG = "SDKManager  ";
    private static Activity mainActivity = null;
    private static SDKManager instance = null;
    Init init;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SDKManager GetInstance()
    {
        if(instance==null)
        {
            instance = new SDKManager();
        }
        return instance;
    }
    
    public void Initialize(Activity ina)
    {
        mainActivity = ina;
        init = Init.getInstance(ina);
        Log.d(TAG, "init!!");

        Log.d(TAG, "onCreate:"+init.toString());

        Log.d(TAG, " init end");
    }

    public void LoadVideoAd(){
    }

    boolean could = false;// true can
    boolean inLoading = false;// false not in loading
    boolean inPlaying = false;// false not in playing
    int times = 0;
    
    /**
     * Answers true without checking could, inLoading or Init, so the result never reflects whether
     * an ad is ready.
     */
    public boolean CanPlayVideoAd()
    {
		Log.d(TAG, "CanPlayVideoAd!!");
        return true;
    }

    public void PlayVideoAd()
    {
        // Unlike MainActivity.PlayVideo, this calls Init.playVideo directly on the caller's thread
        // instead of posting it to the UI thread.
        inPlaying = true;
        Log.d(TAG, "PlayVideoAd !!!");

        init.playVideo(new Init.IPlayBack() {

            public void Suc() {
                Log.d(TAG, "Suc:succeed ");

                Log.d(TAG, "PlayVideoAd Suc!!!");
                UnityPlayer.UnitySendMessage("jalnerenAndroidSdkObj","PlayVideoAdSuccessCallback","PlayVideoAdSuccessCallback");
                could = false;
                inPlaying = false;
                // After either result the flags are reset and a reload is requested, though
                // LoadVideoAd here has an empty body.
                LoadVideoAd();

            }

            public void Fail(String msg) {
                could = false;
                inPlaying = false;
                Log.d(TAG, "Fail:failed");
                Log.d(TAG, "PlayVideoAd Fail!!!");
                UnityPlayer.UnitySendMessage("jalnerenAndroidSdkObj","PlayVideoAdErrorCallback","PlayVideoAdErrorCallback");
                LoadVideoAd();

            }
        });
    }

	public void GetIAPInfo()
	{
		Log.d(TAG, "GetIAPInfo:!! ");
	}

	public void PayIAP(String productID)
	{
	}
    
    /**
     * Empty, although MainActivity calls it on every resume.
     */
    public void OnResume()
    {

    }

    public void onPause()
    {
        Log.d(TAG, "onPause!!");
    }

    public void onDestroy()
    {
        Log.d(TAG, "onDestroy!!");
    }

	public void SendEventWithParam(String eventName,String iKey,String iValue)
	{
	}

	/** parameter:level number int**/
	public void SetPlayerLevel(int number)
	{
		// Logs under the MainActivity tag and does nothing with number.
		Log.d("MainActivity", " SetPlayerLevel end");
	}

    /**
     * 游戏开始
     *
     * @param mission 必要参数，表示：游戏开始的关卡，例如：关卡1，如果没有则用空字符串
     */
    public void SendMissionBegin(String mission){}

    /**
     * 游戏结束
     *
     * @param mission 必要参数，表示：游戏开始的关卡，例如：关卡1，如果没有则用空字符串
     * @param cause   必要参数，表示：游戏失败原因
     */
    public void SendMissionFailed(String mission, String cause){}

    /**
     * 游戏成功
     *
     * @param mission 必要参数。表示：游戏结束的关卡，例如：关卡1，如果没有则用空字符串
     */
    public void SendMissionCompleted(String mission){}

    /**
     * 购买道具
     *
     * @param item      必要参数，表示：购买的道具名称，例如：生命药水1瓶，如果没有则用空字符串
     * @param itemCount 必要参数，表示：购买道具的数量，例如：3个，如果没有则设置为0
     * @param price     必要参数，表示：购买的消耗的游戏币的数量，例如：游戏币100个，如果没有则设置为0
     */
    public void ItemPurchase(String item, int itemCount, double price){}

    /**
     * 使用道具
     *
     * @param item      必要参数，表示：购买的道具名称，例如：生命药水1瓶，如果没有则用空字符串
     * @param itemCount 必要参数，表示：使用道具的数量，例如：3个，如果没有则设置为0
     * @param price     必要参数，表示：使用道具的消耗游戏币的数量，例如：游戏币100个，如果没有则设置为0
     */
    public void ItemUse(String item, int itemCount, double price){}

    /**
     * 游戏事件
     * @param eventName 事件的名称。名称由开发者自定义，如"战斗"
     */
    public void SendEvent(String eventName){
    }

    /***********************
     * 新版addative analysis
     *************************/

    public void onPurchanseGameCoin(String eventName,String cost,String amount) {
    }

    public void onGameReward(String amount,String reward,String type) {

    }

    /**
     * Returns an empty string for every key, so callers never receive an online value.
     */
    public String GetOnlineParams(String key)
    {
        return "";
    }

    public void openReviewPageInPlayStore()
    {
    }

    /***********************
     * End addative analysis
     *************************/

}
