/*
 * Sends one record of a game role event to the reporting URL from DomainConfig. The record joins
 * caller-supplied role, server and payment fields with the logged-in SDK user, device identifiers
 * and a signed timestamp. When the JsFunctionNames flag is on, a subset of the role fields is also
 * saved to preferences before the request is built.
 */
package com.zennolio.gamesdk.report;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.utils.SignUtils;
import com.zennolio.gamesdk.redpacket.bean.UserData;
import com.zennolio.gamesdk.redpacket.jsnames.JsFunctionNames;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.utils.DeviceInfoUtil;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.AppUtils;

public class DataReporter {
    public static void report(String dataType, String gameServerId, String gameServerName, String uid,
                              String gameRoleId, String gameRoleName, String gameRoleLevel, String rechargeAmount,
                              String eventType, String addParamJs, String gameRoleJb, String gameRoleSex,
                              String gameRoleCreateTime, String fight, String vipLevel) {
        // The caller's uid is used only when SdkCore has no current user; otherwise the user's own
        // ID and username replace it.
        String SDKUserID = uid;
        String SDKUserName = "";
        if (SdkCore.getInstance().getUser() != null) {
            SDKUserID = SdkCore.getInstance().getUser().getUserID() + "";
            SDKUserName = SdkCore.getInstance().getUser().getUsername();
        }

        String imei = "";
        try {
            // If the device lookup throws, imei stays empty and the report is still sent.
            imei = DeviceUtil.getDeviceInfo(GlobalState.appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unix time in seconds. The same value is sent as "time" and fed into the signature, so
        // the two always match.
        long time = System.currentTimeMillis() / 1000;

        // The stored UserData is overwritten on each report, so the preference holds only the
        // latest role snapshot.
        if(JsFunctionNames.isSanguoUiEnabled()) {
            UserData userData = new UserData();
            userData.setRole_id(gameRoleId);
            userData.setRole_name(gameRoleName);
            userData.setRole_level(gameRoleLevel);
            userData.setServer_id(gameServerId);
            userData.setServer_name(gameServerName);
            userData.setAddParamJs(addParamJs);
            userData.setEventType(eventType);
            userData.setFight(fight);
            userData.setVipLevel(vipLevel);
            SpHelper.putJsonPref(GlobalState.appContext, "XINXIN_REDPACKET_USERDATA", userData);
        }

        // Each parameter name is a wire field name. Appending "" to a null String yields the text
        // "null", so those fields send "null" rather than nothing, while fields passed without it,
        // such as dataType, go in unchanged.
        HttpClient.getInstance()
                .newRequest()
                .url(DomainConfig.getInstance().getPosterUserInfoUrl())
                .addParam("appid", GlobalState.appKey)
                .addParam("mtype", GlobalState.deviceId)
                .addParam("agent_id", AppUtils.getAgentId(GlobalState.appContext))
                .addParam("site_id", AppUtils.getSiteId(GlobalState.appContext))
                .addParam("userid", SDKUserID + "")
                .addParam("dataType", dataType)
                .addParam("serverID", gameServerId)
                .addParam("serverName", gameServerName)
                .addParam("roleID", gameRoleId)
                .addParam("roleName", gameRoleName)
                .addParam("roleLevel", gameRoleLevel)
                .addParam("moneyNum", rechargeAmount)
                .addParam("time", time + "")
                .addParam("sign", SignUtils.sign(GlobalState.appKey + time))
                .addParam("imei", imei)
                .addParam("uname", SDKUserName + "")
                .addParam("model", DeviceInfoUtil.getModel())
                .addParam("role_career", gameRoleJb + "")
                .addParam("role_sex", gameRoleSex + "")
                .addParam("role_create_time", gameRoleCreateTime + "")
                .addParam("fight", fight + "")
                .addParam("vip_level", vipLevel + "")
                .addParam("event_type", eventType + "")
                .addParam("additional_parameters", addParamJs)
                .build().execute();
    }
}
