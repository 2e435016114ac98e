/*
 * Thin wrappers over android.util.Log, each gated by one private static flag that starts true and
 * is never changed by this class. warn always uses the fixed tag "xinxin".
 */
package com.zennolio.gamesdk.log;

import android.util.Log;

public class Logger {

    private static boolean enabled = true;

    public static void error(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }

    public static void error(String tag, String message, Exception e) {
        // The exception is appended through its toString, so no stack trace is logged.
        if (enabled) Log.e(tag, message + ":" + e);
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void warn(String message) {
        if (enabled) Log.w("xinxin", message);
    }

}
