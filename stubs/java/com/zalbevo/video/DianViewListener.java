/*
 * Stand-in for the DianView video SDK's com.zalbevo.video.DianViewListener: the answer to
 * DianViewVideo.init.
 */
package com.zalbevo.video;

public interface DianViewListener<T> {
    void onComplete(T response);

    void onVideoError(T error);
}
