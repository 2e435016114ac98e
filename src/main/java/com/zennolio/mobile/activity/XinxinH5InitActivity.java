/*
 * Launcher activity that prepares the app and then hands over to the game screen. It clears the
 * stored user info and notifies the SDK. If either configuration flag asks for it, a splash is
 * shown for 2.5 seconds; after that, or at once, the ready page is shown and X5 initialization
 * starts. Success and failure both start XinxinH5GameActivity and finish this one. A second launch
 * into an existing task finishes immediately, so the running game is left alone.
 */
package com.zennolio.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.x5webview.X5InitCallback;
import com.zennolio.x5webview.X5Initializer;

public class XinxinH5InitActivity extends XinxinH5BaseActivity {
    private FrameLayout readyPage;
    private FrameLayout splashPage;
    private boolean needSplash ;
    private final Handler splashHandler = new Handler();
    /**
     * Both outcomes open the game screen, which picks its web view type on its own.
     */
    private X5InitCallback splashCallback = new X5InitCallback() {
        @Override
        public void onSuccess() {
            startActivity(new Intent(XinxinH5InitActivity.this,XinxinH5GameActivity.class));
            finish();
        }

        @Override
        public void onFailure() {
            startActivity(new Intent(XinxinH5InitActivity.this,XinxinH5GameActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the app is relaunched into an existing task, this instance closes before any setup,
        // and the task already running stays in front.
        if(!isTaskRoot()){
            Log.e("xinxin","is not TaskRoot");
            finish();
            return;
        }
        initUserInfo();
        XxAPI.getInstance().onLauncherCreate(this);
        setContentView(XxUtils.addRInfo(this,"layout","game_initlayout"));
        splashPage = (FrameLayout) findViewById(XxUtils.addRInfo(this,"id","xx_splash_third"));
        readyPage = (FrameLayout) findViewById(XxUtils.addRInfo(this,"id","xx_homepage_readypage"));
        needSplash  = XXHttpUtils.getBooleanFromMateData(this,"H5GAME_ISNEEDSPLASH");
        // The splash runs if either the manifest meta-data or the string resource enables it.
        // Boolean.valueOf gives true only for the text true in any case, and a missing resource
        // leaves false.
        boolean splashFlag = false;
        try {
            splashFlag = Boolean.valueOf(getString(XxUtils.addRInfo(this, "string", "H5GAME_ISNEEDSPLASH")));
        }
        catch (Exception e) {}
        if(needSplash || splashFlag){
            showSplash();
        } else {
            showReadyPage();
        }
    }

    private void showSplash() {
        try {
            splashPage.setVisibility(View.VISIBLE);
            readyPage.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e.getMessage());
        }
        // After 2500 ms the ready page replaces the splash; onDestroy removes this runnable if the
        // activity closes first.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showReadyPage();
            }
        }, 2500);
    }

    private void showReadyPage() {
        try {
            readyPage.setVisibility(View.VISIBLE);
            splashPage.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e.getMessage());
        }
        // X5 initialization starts only from here, so with a splash it begins after the 2.5 second
        // delay.
        X5Initializer.init(XinxinH5InitActivity.this,splashCallback);

    }

    private void initUserInfo() {
        // The cached user record is deleted on every launch, so the game screen starts without a
        // remembered user.
        SpHelper.removePref(this,"game_usr_info");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XxAPI.getInstance().onLauncherNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开启动页后不再进准备页和 X5 设置
        splashHandler.removeCallbacksAndMessages(null);
    }
}
