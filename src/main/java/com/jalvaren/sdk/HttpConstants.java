/*
 * Defines integer codes for request failures and ad lifecycle events. Failure codes are small
 * numbers, some negative, and event codes run from 10001 to 10005.
 */
package com.jalvaren.sdk;

/**
 * Http 的常量定义
 *
 */
public final class HttpConstants {

    public static final int ERROR_CODE_TIMEOUT = 1; // 超时
    public static final int ERROR_CODE_UNKOWN_HOST = 2; // 未知的HOST
    public static final int ERROR_CODE_NETWORK = 3; // 网络错误
    public static final int ERROR_CODE_OTHER = -1; // 其余各种原因

    public static final int ERROR_ILLEGAL_URL = 4; // 非法的url
    /**
     * -2 means the server answered but sent no data; -3 means the fallback cache was missing too.
     */
    public static final int ERROR_NO_DATA = -2; // 网络请求返回了数据，但是没有数据
    public static final int ERROR_NO_CACHE_DATA = -3; // 读取了缓存数据，但是缓存数据也不存在

    public static final int AD_CLICK = 10001; // 广告点击事件
    public static final int AD_CLOSED = 10002; // 广告关闭事件
    public static final int AD_COMPLETED = 10003; // 广告完整播放
    public static final int AD_FAILURE = 10004; // 广告失败
    public static final int AD_LOADED = 10005; // 广告加载完成
}
