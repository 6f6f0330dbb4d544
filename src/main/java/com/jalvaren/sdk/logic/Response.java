package com.jalvaren.sdk.logic;

/**
 * HTTP 请求解析后的结果，model 为 ImageAds 或 VideoAds 等广告数据
 */
public class Response {

    /**
     * Set by Request.parseResponse; null when nothing could be parsed.
     */
    public Object model;
}
