/*
 * Application subclass that hands its lifecycle to SdkCore. Android calls attachBaseContext before
 * onCreate, so the listeners are loaded and get onAttachBaseContext first and onAppCreate
 * afterwards. Configuration changes are then passed to the same listeners.
 */
package com.zennolio.game.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class XXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("xinxin", "application onAppCreate");
        SdkCore.getInstance().init(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        // super must run first to attach the base context, which isMainProcess needs for
        // application.getSystemService.
        super.attachBaseContext(base);
        Log.i("xinxin", "application attachBaseContext");
        SdkCore.getInstance().attachContext(this, base);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("xinxin", "application onConfigurationChanged");
        // 配置有调整(如屏幕方向),，XXSDK必须捕获此回调，方便XXSDK和游戏自身更新屏幕配置；
        SdkCore.getInstance().dispatchConfigChangedForApp(this, newConfig);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("xinxin", "application onTerminate");

    }
}
