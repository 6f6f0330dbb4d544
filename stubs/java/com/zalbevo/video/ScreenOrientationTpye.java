/*
 * Stand-in for the DianView video SDK's com.zalbevo.video.ScreenOrientationTpye: the orientation
 * a buffered video plays in.
 */
package com.zalbevo.video;

public enum ScreenOrientationTpye {
    LANDSCAPE
}
