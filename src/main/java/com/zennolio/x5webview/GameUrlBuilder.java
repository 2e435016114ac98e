/*
 * Builds the H5 game entry URL for a logged-in user. It appends a query string of app, user,
 * session, version and device fields to the configured in-game base URL, adds the URL-encoded
 * device model, and logs the result with the session id masked.
 */
package com.zennolio.x5webview;

import android.net.Uri;
import android.util.Log;

import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.DeviceInfoUtil;
import com.zennolio.gamesdk.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GameUrlBuilder {
  public static String buildGameUrl(XxUser user) {
    // Only the username goes through Uri.encode; every other value is concatenated as returned.
    // Because this string starts directly with appid=, the base URL from DomainConfig must already
    // end with a separator such as ? or &.
    String tmpUrl = "appid="
        + GlobalState.appKey
        + "&uname="
        + Uri.encode(user.getUsername())
        + "&uid="
        + user.getUserID()
        + "&sessionid="
        + user.getToken()
        + "&version="
        + AppUtils.getVersionName(GlobalState.appContext)
        + "&kdVersion="
        + AppUtils.getVersionName(GlobalState.appContext)
        + "&os=android"
        + "&imei="
        + DeviceUtil.getImei(GlobalState.appContext)
        + "&devicebrand="
        + DeviceInfoUtil.getBrand()
        + "&system_version="
        + DeviceInfoUtil.getSystemVersion()
        + "&mnos="
        + DeviceInfoUtil.getNetworkOperator(GlobalState.appContext)
        + "&agent_id="
        + AppUtils.getAgentId(GlobalState.appContext)
        + "&site_id="
        + AppUtils.getSiteId(GlobalState.appContext);

    String gameUrl = DomainConfig.getInstance().getH5InGameUrl() + tmpUrl;
    // Stays empty if encoding fails, which leaves a trailing model= with no value.
    String model = "";
    try {
      model = URLEncoder.encode(DeviceInfoUtil.getModel(), "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      Log.i("xinxin", "");
    }
    gameUrl += "&model=" + model;
    // 日志中隐藏会话令牌
    Logger.logInfo("the gameUrl is " + gameUrl.replaceAll("sessionid=[^&]*", "sessionid=***"));
    return gameUrl;
  }
}
