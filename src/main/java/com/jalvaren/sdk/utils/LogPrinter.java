/*
 * Thin wrapper over android.util.Log that passes every level through printMsg. printMsg drops a
 * message when DEBUG is false or its priority is below PRINT_LOG_PRIORITY. With DEBUG true and the
 * threshold at VERBOSE, every message is printed.
 */
package com.jalvaren.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * log 输出
 */

public class LogPrinter {

    /**
     * Master switch, read on every call; debug() also checks it before delegating to d().
     */
    private static boolean DEBUG = true;

    private static final int PRINT_LOG_PRIORITY = Log.VERBOSE;

    /**
     * Only looks up this package's ApplicationInfo and prints the error if the package is missing;
     * it does not change DEBUG.
     */
    public static void init(Context context) {
        try {
            context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String msg) {
        printMsg(Log.ERROR, tag, msg);
    }

    public static void i(String tag, String msg) {
        printMsg(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        printMsg(Log.WARN, tag, msg);
    }

    public static void d(String tag, String msg) {
        printMsg(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        // The throwable's stack trace is appended on a new line and logged as a single message.
        String log = msg + "\n" + Log.getStackTraceString(tr);
        printMsg(Log.DEBUG, tag, log);
    }

    public static void w(String tag, String msg, Throwable tr) {
        String log = msg + "\n" + Log.getStackTraceString(tr);
        printMsg(Log.WARN, tag, log);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            d(tag, msg);
        }
    }

    private static void printMsg(int priority, String tag, String msg) {
        if (!DEBUG || priority < PRINT_LOG_PRIORITY) {
            return;
        }
        Log.println(priority, tag, msg);
    }

}
