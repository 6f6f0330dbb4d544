/*
 * Stand-in for the Yumi SDK's com.yumi.android.sdk.ads.publish.enumbean.MediaStatus: what
 * YumiMedia.showMedia answers.
 */
package com.yumi.android.sdk.ads.publish.enumbean;

public enum MediaStatus {
    ON_SHOW,
    NOT_PREPARED
}
