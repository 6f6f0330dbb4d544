/*
 * Handles an in-app purchase result for MainActivity. Results are ignored once the activity's
 * helper is null, and failures and payload check mismatches are logged through complain. Otherwise
 * it sends the purchased SKU to the Unity object, then starts asynchronous consumption with the
 * activity's mConsumeFinishedListener.
 */
package com.jalneren.cubecat;

import android.util.Log;

import com.macaronics.iab.util.IabHelper;
import com.macaronics.iab.util.IabResult;
import com.macaronics.iab.util.Purchase;
import com.unity3d.player.UnityPlayer;

class MainActivity$6
        implements IabHelper.OnIabPurchaseFinishedListener
{
    final MainActivity mainActivity;

    MainActivity$6(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
        Log.d("UnityAndroidInterface", "Purchase finished: " + result + ", purchase: " + purchase);


        if (mainActivity.mHelper == null) {
            return; }

        if (result.isFailure()) {
            mainActivity.complain("Error purchasing: " + result);

            return;
        }
        if (!mainActivity.verifyDeveloperPayload(purchase)) {
            mainActivity.complain("Error purchasing. Authenticity verification failed.");

            return;
        }

        Log.d("UnityAndroidInterface", "Purchase successful.");
            // Unity is told of success before consumption starts, so this callback fires even if
            // consuming fails later.
            UnityPlayer.UnitySendMessage("jalnerenAndroidSdkObj", "PurchaseSucceedCallBack", purchase.getSku());

        try
        {
            mainActivity.mHelper.consumeAsync(purchase, mainActivity.mConsumeFinishedListener);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            mainActivity.complain("Error consuming gas. Another async operation in progress.");


        }
	}
}
