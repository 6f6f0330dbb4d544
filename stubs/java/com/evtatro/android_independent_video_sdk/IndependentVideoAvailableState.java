/*
 * Stand-in for the DuoMeng independent video SDK's
 * com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState.
 */
package com.evtatro.android_independent_video_sdk;

public enum IndependentVideoAvailableState {
    VideoStateDownloading,
    VideoStateFinishedCache,
    VideoStateNoExist
}
