package com.zennolio.x5webview;

import android.util.Log;

import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.channel.ChannelInfo;
import com.zennolio.gamesdk.device.imei.ImeiUtils;
import com.zennolio.gamesdk.net.api.UrlConfig;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.DeviceInfoUtils;
import com.zennolio.gamesdk.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GameUrlBuilder {
  public static String buildGameUrl(XxUser user) {
    String tmpUrl = "appid="
        + GlobalState.appKey
        + "&uname="
        + user.getUsername()
        + "&uid="
        + user.getUserID()
        + "&sessionid="
        + user.getToken()
        + "&version="
        + ChannelInfo.getVersion(GlobalState.appContext)
        + "&kdVersion="
        + ChannelInfo.getVersion(GlobalState.appContext)
        + "&os=android"
        + "&imei="
        + ImeiUtils.getImei(GlobalState.appContext)
        + "&devicebrand="
        + DeviceInfoUtils.getBrand()
        + "&system_version="
        + DeviceInfoUtils.getSystemVersion()
        + "&mnos="
        + DeviceInfoUtils.getOperator(GlobalState.appContext)
        + "&agent_id="
        + ChannelInfo.getAgentId(GlobalState.appContext)
        + "&site_id="
        + ChannelInfo.getSiteId(GlobalState.appContext);

    String gameUrl = UrlConfig.getInstance().getH5InGameUrl() + tmpUrl;
    String model = "";
    try {
      model = URLEncoder.encode(DeviceInfoUtils.getModel(), "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      Log.i("xinxin", "");
    }
    gameUrl += "&model=" + model;
    // 日志中隐藏会话令牌
    Logger.info("the gameUrl is " + gameUrl.replaceAll("sessionid=[^&]*", "sessionid=***"));
    return gameUrl;
  }
}
