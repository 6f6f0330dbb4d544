/*
 * Stand-in for the DianView video SDK's com.zalbevo.video.DianViewVideoPlayListener: the events
 * of DianViewVideo.playBuffer.
 */
package com.zalbevo.video;

public interface DianViewVideoPlayListener {
    void onVideoPlaySuccess();

    void onVideoPlaySkip();

    void onVideoPlayFail();

    void onVideoPlayAwardFail();

    void onVideoPlayAwardSuccess();

    void onVideoPlayClose();
}
