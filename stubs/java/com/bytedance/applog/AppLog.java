/*
 * Stand-in for the ByteDance AppLog SDK (ad attribution): calls are only logged (through the config's
 * ILogger when one is set); nothing is sent anywhere and no install id is ever assigned.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {

    private static volatile InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void onResume(Context context) {
        log("onResume");
    }

    public static void onPause(Context context) {
        log("onPause");
    }

    public static String getIid() {
        return "";
    }

    static void log(String msg) {
        InitConfig c = config;
        if (c != null && c.logger != null) {
            c.logger.log("AppLog stand-in: " + msg, null);
        } else {
            Log.i("xinxin", "AppLog stand-in: " + msg);
        }
    }
}
