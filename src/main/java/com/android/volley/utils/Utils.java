/*
 * Holds a static check that treats both null and zero-length strings as empty.
 */
package com.android.volley.utils;

public final class Utils {
    /**
     * 判断一个string是否为空
     */
    public static boolean isEmpty(String inputString) {
        return null == inputString || inputString.length() <= 0;
    }
}
