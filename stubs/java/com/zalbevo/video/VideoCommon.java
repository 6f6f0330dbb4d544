/*
 * Stand-in for the DianView video SDK's com.zalbevo.video.VideoCommon: the SDK's answer, its raw
 * response and its message.
 */
package com.zalbevo.video;

public class VideoCommon {

    private final String orgResponse;
    private final String message;

    VideoCommon(String orgResponse, String message) {
        this.orgResponse = orgResponse;
        this.message = message;
    }

    public String getOrgResponse() {
        return orgResponse;
    }

    public String getMessage() {
        return message;
    }
}
