package com.jalvaren.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * 当前时间按 pattern 格式化，例如 "yyyy-MM-dd HH:mm:ss"
     *
     * @param pattern SimpleDateFormat 的格式
     * @return 格式化后的当前时间（默认时区）
     */
    public static String currentFormatedTimeStamp(String pattern) {
        // Locale.US keeps the digits ASCII whatever the device language is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
