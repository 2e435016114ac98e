/*
 * Routes login-related calls to a GameCallback plugin that ConfigLoader creates for plugin id 1,
 * and uses FallbackLoginChannel when none is created. init must run before the other methods:
 * until then loginChannel is null, so each call returns without effect and isSupported returns
 * false. The singleton is created lazily without synchronization, so the first getInstance should
 * happen on one thread.
 */
package com.zennolio.game.sdk.channel;

import android.util.Log;

import com.zennolio.game.sdk.ConfigLoader;
import com.zennolio.game.sdk.GameCallback;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.game.sdk.fallback.FallbackLoginChannel;

/**
 * 登录转发器
 */
public class LoginDispatcher {

    private static LoginDispatcher instance;
    private GameCallback loginChannel;

    private LoginDispatcher() {

    }

    public static LoginDispatcher getInstance() {
        if (instance == null) {
            instance = new LoginDispatcher();
        }
        return instance;
    }

    public void init() {
        // The plugin object is cast to GameCallback, so a non-null plugin of another type throws
        // ClassCastException here. A null plugin is replaced by the fallback.
        loginChannel = (GameCallback) ConfigLoader.getInstance().createPlugin(1);
        if (loginChannel == null) {
            loginChannel = new FallbackLoginChannel();
        }
    }

    public void login() {
        if (loginChannel == null) {
            return;
        }
        Log.i("xinxin", "第三方  login now");
        loginChannel.onLogin();
    }


    public void verifyRealName() {
        if (loginChannel == null) {
            return;
        }
        Log.i("xinxin", "第三方实名认证");
        loginChannel.onSwitchAccount();
    }

    public void bindPhone() {
        if (loginChannel == null) {
            return;
        }
        Log.i("xinxin", "第三方绑定手机");
        loginChannel.onDestroy();
    }

    public void logout() {
        if (loginChannel == null) {
            return;
        }
        loginChannel.onLogout();
    }

    public void exit() {
        if (loginChannel == null) {
            return;
        }
        loginChannel.onExit();
    }

    public void submitExtraData(XXUserExtraData extraData) {

        if (loginChannel == null) {
            return;
        }

        loginChannel.submitExtraData(extraData);
    }

    public boolean isSupported(String feature) {
        if (loginChannel == null) {
            return false;
        }
        return loginChannel.isValid(feature);
    }
}
