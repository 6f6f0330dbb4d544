/*
 * Pairs one header name with its value in two public, mutable fields.
 */
package com.android.volley;

/**
 *  从服务器端获取的头部列表
 */
public class HttpHeaderItem {

    public String key;
    public String value;

    public HttpHeaderItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
