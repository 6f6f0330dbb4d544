/*
 * Stand-in for the Yumi SDK's com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener (see
 * YumiMedia).
 */
package com.yumi.android.sdk.ads.publish.listener;

public interface IYumiMediaListener {
    void onMediaExposure();

    void onMediaClicked();

    void onMediaIncentived();

    void onMediaClosed();
}
