/*
 * Writes log messages under the tag "xinxin", but only while enabled is true. refreshEnabled sets
 * enabled when the "xxConfig.ini" file read through AppUtils has content. logInfo and logError
 * prefix each message with the calling class and method; logInfoPlain does not. All three split
 * long messages into 2000-character chunks.
 */
package com.zennolio.gamesdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.utils.AppUtils;

import java.util.Locale;

public class Logger {


    private static int  maxChunkLength = 2000;
    public static boolean enabled = false;

    /**
     * Logging stays off until this is called, and it needs the SdkCore application to be
     * available.
     */
    public static void refreshEnabled(){
        enabled = !TextUtils.isEmpty(AppUtils.readFileContent(SdkCore.getInstance().getApplication(), "xxConfig.ini"));
    }

    public static String buildCallerPrefix() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // The frame is taken at a fixed depth of 4, so the prefix names the right caller only when
        // reached through logInfo or logError; any extra wrapper shifts it to another frame.
        StackTraceElement caller = stackTraceElements[4];
        return String.format(Locale.getDefault(),"%s->%s",caller.getClassName(), caller.getMethodName()) + ":<--->:";
    }

    public static void logInfo(String msg){
        if (!enabled){
            return;
        }
        logChunked(buildCallerPrefix()+msg, Log.INFO);
    }

    public static void logInfoPlain(String msg){
        if (!enabled){
            return;
        }
        logChunked(msg, Log.INFO);
    }

    public static void logError(String msg){
        if (!enabled){
            return;
        }
        logChunked(buildCallerPrefix()+msg, Log.ERROR);
    }

    /**
     * Numbered chunks go to "xinxin0", "xinxin1" and so on, and the last piece goes to "xinxin". A
     * 4500-character message gives 0–2000 on "xinxin0", 2000–4000 on "xinxin1" and 4000–4500 on
     * "xinxin". After 100 numbered chunks the loop stops, so text beyond 200,000 characters is
     * dropped.
     */
    private static void logChunked(String msg, int level) {
        try {
            int startIndex = 0;
            int index = 0;
            int length = msg.length();
            int endIndex = maxChunkLength;
            String tag = "xinxin";
            while (index < 100) {
                if (length <= endIndex) {
                    logByLevel(tag, msg.substring(startIndex, length), level);
                    return;
                }
                logByLevel(tag + index, msg.substring(startIndex, endIndex), level);
                startIndex = endIndex;
                endIndex += maxChunkLength;
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Levels other than the five handled here are ignored.
     */
    private static void logByLevel(String tag, String msg, int logLevel) {
        switch (logLevel) {
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            default:
                break;
        }
    }
}
