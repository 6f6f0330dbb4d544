package com.jalvaren.sdk;

/**
 * <p/>
 * 广告显示的回调函数
 *
 */
public interface AdListener {

}
