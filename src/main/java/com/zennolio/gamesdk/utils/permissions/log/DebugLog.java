/*
 * Writes the message at debug level under the caller's tag.
 */
package com.zennolio.gamesdk.utils.permissions.log;

import android.util.Log;

public class DebugLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
