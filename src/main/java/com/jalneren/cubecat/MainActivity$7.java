/*
 * Receives the outcome of consuming a purchase for MainActivity and only logs it. Success goes to
 * the debug log, failure goes through the activity's complain method, and nothing is sent to Unity
 * in either case.
 */
package com.jalneren.cubecat;

import android.util.Log;

import com.macaronics.iab.util.IabHelper;
import com.macaronics.iab.util.IabResult;
import com.macaronics.iab.util.Purchase;

class MainActivity$7
        implements IabHelper.OnConsumeFinishedListener
{
        final MainActivity mainActivity;

        MainActivity$7(MainActivity mainActivity) {
                this.mainActivity = mainActivity;
        }

        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
                Log.d("UnityAndroidInterface", "Consumption finished. Purchase: " + purchase + ", result: " + result);


                // With no helper the result is dropped, without even the closing log line.
                if (mainActivity.mHelper == null) {
                        return;

                }


                        if (result.isSuccess()) {
                                Log.d("UnityAndroidInterface", "Consumption successful. Provisioning.");

                        }
                        else {
                                mainActivity.complain("Error while consuming: " + result);


                        }
                        Log.d("UnityAndroidInterface", "End consumption flow.");

                }

}
