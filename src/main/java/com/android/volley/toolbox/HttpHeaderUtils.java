/*
 * Looks up header values by exact name in a list of header items. It returns either the first
 * match or every usable match joined by a caller-given separator.
 */
package com.android.volley.toolbox;

import android.text.TextUtils;

import com.android.volley.HttpHeaderItem;
import com.android.volley.utils.Utils;

import java.util.ArrayList;

/**
 * 帮助处理http 头部信息的功能
 */
public class HttpHeaderUtils {

    /**
     * 获取第一个收到的值
     *
     * @param headerList 头部列表
     * @param key        key值
     * @return 字符串
     */
    public static String getFirstValue(ArrayList<HttpHeaderItem> headerList, String key) {

        // 遍历找
        if (headerList != null && headerList.size() > 0) {
            for (HttpHeaderItem item : headerList) {
                // String.equals makes the lookup case-sensitive, so a key that differs only in
                // letter case is not found.
                if (item.key.equals(key)) {
                    return item.value;
                }
            }
        }

        // Null also comes back for a null or empty list.
        return null;
    }

    /**
     * 获取所有值
     *
     * @param headerList 头部列表
     * @param key        key值
     * @param split      值之间的分隔符
     * @return 字符串
     */
    public static String getAllValue(ArrayList<HttpHeaderItem> headerList,
                                 String key, String split) {
        StringBuffer result;
        result = new StringBuffer();
        // 遍历找
        if (headerList != null && headerList.size() > 0) {
            for (HttpHeaderItem item : headerList) {
                if (item.key.equals(key)) {
                    // Values that are empty or contain the text deleteMe are dropped.
                    if (!TextUtils.isEmpty(item.value)
                            && item.value.indexOf("deleteMe") < 0) {
                        // The separator is added only after something has been appended. For
                        // values a and b with split "; " the result is a; b, with no leading
                        // separator.
                        if (!Utils.isEmpty(result.toString())) {
                            result.append(split);
                        }
                        result.append(item.value);
                    }
                }
            }
        }

        // An empty string, never null, comes back when nothing matches.
        return result.toString();
    }

}
