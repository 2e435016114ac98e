/*
 * Copies game settings from manifest meta-data into GlobalState before login. requestThirdLogin
 * and onTanwanLoginResult cast GlobalState.appContext to Activity, so this method must run first.
 */
package com.zennolio.game.sdk;

import android.app.Activity;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.Logger;

public class SdkInitializer {

    public static void init(Activity activity, String uid) {
        GlobalState.uiStyle = uid;
        GlobalState.appKey = XXHttpUtils.getIntFromMateData(activity, "XINXIN_GAME_ID") + "";
        GlobalState.channel = XXHttpUtils.getStringFromMateData(activity, "XINXIN_APP_KEY");
        GlobalState.appContext = activity;
        // A channel id read as 0 falls back to 67, which makes deviceId "67". The lookup is
        // repeated rather than cached.
        int channelId = XXHttpUtils.getIntFromMateData(activity, "XINXIN_CHANNELID") == 0 ? 67
                : XXHttpUtils.getIntFromMateData(activity, "XINXIN_CHANNELID");
        GlobalState.deviceId = channelId + "";
        // Clearing loginResult makes the next requestThirdLogin send an empty phpsessid.
        GlobalState.loginResult = null;

        Logger.logInfo("gAppId " + GlobalState.appKey);
        Logger.logInfo("gAppKey " + GlobalState.channel);
        Logger.logInfo("gChannelId " + GlobalState.deviceId);
    }
}
