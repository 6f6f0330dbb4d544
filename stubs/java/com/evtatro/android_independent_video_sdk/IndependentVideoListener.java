/*
 * Stand-in for the DuoMeng independent video SDK's
 * com.evtatro.android_independent_video_sdk.IndependentVideoListener (see IndependentVideoManager).
 */
package com.evtatro.android_independent_video_sdk;

/**
 * Callbacks a registered listener receives from IndependentVideoManager.
 */
public interface IndependentVideoListener {
    void videoDidStartLoad();

    void videoDidFinishLoad(boolean isEndcardExist);

    void videoDidLoadError(String errMsg);

    void videoDidClosed();

    void videoCompletePlay();

    void videoPlayError(String errMsg);

    void videoWillPresent();

    void videoVailable(IndependentVideoAvailableState state);
}
