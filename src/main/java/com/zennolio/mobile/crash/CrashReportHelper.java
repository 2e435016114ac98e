/*
 * Configures and starts crash reporting for the application, filling a strategy with the package's
 * version name as channel, the app version and the package name before initializing.
 */
package com.zennolio.mobile.crash;

import android.app.Application;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.zennolio.gamesdk.utils.AppUtils;

public class CrashReportHelper {

    public static void initCrashReport(Application application){
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        try {
            // If the package lookup fails, the trace is printed, the channel stays unset and
            // initialization still goes ahead.
            strategy.setAppChannel(application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }//设置渠道
        strategy.setAppVersion(AppUtils.getAppVersion(application)); //App的版本
        strategy.setAppPackageName(application.getPackageName());  //App的包名
        CrashReport.initCrashReport(application.getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }

}
