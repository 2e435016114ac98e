/*
 * Stand-in for ByteDance's HumeSDK (ad channel written into the APK): this package carries no channel,
 * so getChannel answers "".
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
