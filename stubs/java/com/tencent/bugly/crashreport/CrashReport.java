/*
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service). It records what it is given and
 * logs it; nothing is sent anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static String appId;
    private static UserStrategy strategy;
    private static String userId;

    /**
     * debug is ignored here, whereas in Bugly it turns on the SDK's debug logging.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
        Log.i("xinxin", "CrashReport stand-in init: " + appId + " " + strategy);
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
        Log.i("xinxin", "CrashReport stand-in userId: " + userId);
    }

    public static class UserStrategy {
        private String appChannel;
        private String appVersion;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        @Override
        public String toString() {
            return "channel=" + appChannel + " version=" + appVersion + " package=" + appPackageName;
        }
    }
}
