/*
 * Stand-in for the device-check library "com.hardy.safeverify": runs plain local checks (root, emulator,
 * debuggable app, debugger attached) and hands them to the callback as a JSONObject, on the calling thread.
 */
package com.hardy.safeverify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeVerify {

    public interface VerifyCallback {
        void onComplete(JSONObject result);
    }

    public static void check(Context context, VerifyCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("root", RootDetector.checkRoot());
            result.put("emulator", Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                    || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk"));
            result.put("debuggable", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            result.put("debugger", Debug.isDebuggerConnected());
        } catch (JSONException e) {
            // put() only fails for non-finite numbers
        }
        callback.onComplete(result);
    }
}
