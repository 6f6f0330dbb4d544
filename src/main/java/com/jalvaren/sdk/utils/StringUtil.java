/*
 * Number parsers that return 0 on bad input, and a time-offset converter that yields either a
 * percentage number or milliseconds.
 */
package com.jalvaren.sdk.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtil {
    public static int stringConvertInt(String value) {
        // Empty, non-numeric or out-of-int-range input, or a sign alone, returns 0 instead of
        // throwing; an optional leading sign is accepted.
        if (!TextUtils.isEmpty(value) && value.matches("^[+-]?[0-9]*")) {
            try {
                return Integer.valueOf(value).intValue();
            } catch (NumberFormatException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static float stringConvertFloat(String value) {
        // Only unsigned numbers such as "4" or "4.5" are parsed; "-2" or "4,5" return 0.
        if (!TextUtils.isEmpty(value) && value.matches("[0-9]+(\\.[0-9]+)?")) {
            return Float.parseFloat(value);
        } else {
            return 0;
        }
    }

    // 时间转换：含%时取%前的数值，否则将HH:mm:ss(.sss)转换为毫秒
    public static int offsetFormat(String time, boolean isStart) {
        // Only a % after at least one character selects percentage mode: "50%" gives 50 and
        // "12.5%" gives 0, while "%50" falls through to time parsing, which also yields 0.
        int p = time.indexOf("%");
        if (p > 0) {
            String numTime = time.split("%")[0];
            return stringConvertInt(numTime);
        } else {
            return dateToMillionSeconds(time);
        }
    }

    // 将HH:mm:ss.sss或HH:mm:ss转换为毫秒
    public static int dateToMillionSeconds(String date) {
        SimpleDateFormat formatter;
        Date d;
        int millionSeconds = 0;
        // The millisecond format is chosen when the length is over 9 and a dot is present; for
        // example, "01:02:03.500" gives (3600 + 120 + 3) * 1000 + 500 = 3723500. SSS reads its
        // digits as a plain number, so "00:00:01.5" gives 1005, not 1500.
        if (date.length() > 9 && date.indexOf(".") > 0) {//"00:00:00.sss"
            formatter = new SimpleDateFormat("HH:mm:ss.SSS");
            try {
                d = formatter.parse(date);
                Calendar ca = Calendar.getInstance();
                ca.setTime(d);
                // Only the hour of day is read, so with the lenient default parser "25:00:00"
                // rolls into the next day and gives 3600000.
                millionSeconds = ca.get(Calendar.HOUR_OF_DAY) * 60 * 60 + ca.get(Calendar.MINUTE) * 60 + ca.get(Calendar.SECOND);
                millionSeconds *= 1000;
                millionSeconds += ca.get(Calendar.MILLISECOND);
                LogPrinter.i("Appcoach", "DURATION sss millionSeconds =" + millionSeconds);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else { // '00:00:00'
            formatter = new SimpleDateFormat("HH:mm:ss");
            try {
                Calendar ca = Calendar.getInstance();
                d = formatter.parse(date);
                ca.setTime(d);
                millionSeconds = ca.get(Calendar.HOUR_OF_DAY) * 60 * 60 + ca.get(Calendar.MINUTE) * 60 + ca.get(Calendar.SECOND);
                millionSeconds *= 1000;
                LogPrinter.i("video", "DURATION millionSeconds =" + millionSeconds);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Stays 0 when parsing fails, as with "1:5" or "abc".
        return millionSeconds;
    }
}
