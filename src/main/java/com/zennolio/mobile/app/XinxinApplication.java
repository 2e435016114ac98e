/*
 * Sets up process-wide services when the application starts: after the parent SDK application
 * initializes, it starts crash reporting and the web cache, then writes an integer read from
 * manifest metadata, as a string, into GlobalState.deviceId.
 */
package com.zennolio.mobile.app;

import android.content.Context;
import android.content.res.Configuration;

import com.zennolio.game.sdk.XXApplication;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.mobile.crash.CrashReportHelper;
import com.zennolio.x5webview.WebCacheHelper;

public class XinxinApplication extends XXApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Called after super.onCreate(), so the parent's setup has already run when crash
        // reporting starts.
        CrashReportHelper.initCrashReport(this);
        WebCacheHelper.initCache(this);
        //ChannelId 赋值
        GlobalState.deviceId = XXHttpUtils.getIntFromMateData(getPackageName(), getPackageManager(),
        "XINXIN_CHANNELID") + "";
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
