/*
 * Builds the common parameter map that ReportManager attaches to bus reports, joining SDK values
 * from GlobalState, app identity and signing digests read through the AppContextHolder context,
 * and hardware details from DeviceInfo. The map is filled on the first getParams call and then
 * cached.
 */
package com.zennolio.logreport;

import com.zennolio.bus.AppContextHolder;
import com.zennolio.bus.DeviceInfo;
import com.zennolio.bus.ParamProvider;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.SignatureUtil;

import java.util.HashMap;

/**
 * 游戏参数提供者
 */
public class GameParam implements ParamProvider {
    /**
     * Null until the first getParams call; after that it is the one map handed to every caller, so
     * a change any caller makes to it shows up in later calls.
     */
    private HashMap<String, String> params;

    @Override
    public HashMap<String, String> getParams() {
        // Values are read only once, so later changes to GlobalState, such as a new device id or
        // channel, never reach the cached map.
        if (null != params) {
            return params;
        }

        params = new HashMap<>();
        params.put("appid", GlobalState.appKey);
        params.put("app_key", GlobalState.channel);
        params.put("version", DeviceInfo.getAppVersionName());//游戏版本号
        params.put("versionCode", DeviceInfo.getAppVersionCode());//游戏版本号
        // The app version code and the SDK version code are each stored under two keys, so either
        // spelling finds the same value.
        params.put("game_version_code", DeviceInfo.getAppVersionCode());//游戏版本号

        params.put("sdkversion", GlobalState.sdkVersion);
        params.put("sdkversionCode", String.valueOf(357));
        params.put("sdk_version_code", String.valueOf(357));

        params.put("mtype", GlobalState.deviceId);//登陆mtypekey
        params.put("agent_id", AppUtils.getAgentId(AppContextHolder.getInstance().getContext()));//agentid
        params.put("placeid", AppUtils.getSiteId(AppContextHolder.getInstance().getContext()));//siteid
        params.put("signatureMD5", SignatureUtil.getSignatureMd5(AppContextHolder.getInstance().getContext()));
        params.put("signatureSHA1", SignatureUtil.getSignatureSha1(AppContextHolder.getInstance().getContext()));
        params.put("signatureSHA256", SignatureUtil.getSignatureSha256(AppContextHolder.getInstance().getContext()));

        params.put("systemmodel", DeviceInfo.getSystemModel());
        params.put("devicebrand", DeviceInfo.getBrand());//手机供应商
        params.put("model", DeviceInfo.getModel());//型号
        params.put("systemversion", DeviceInfo.getSystemVersion());//系统版本号
        params.put("mnos", DeviceInfo.getOperator());//运营商
        params.put("uuid", DeviceInfo.getUuid());
        params.put("memory", DeviceInfo.getMemory());//内存
        params.put("cpu_name", DeviceInfo.getCpuName());
        // The CPU count is an int, so it is turned into a string, the only value type this map
        // holds.
        params.put("cpu_count", String.valueOf(DeviceInfo.getCpuCount()));
        params.put("cpu_max_frequency", DeviceInfo.getCpuMaxFrequency());
        params.put("disk_size", DeviceInfo.getDiskSize());
        params.put("remain_disk_size", DeviceInfo.getRemainDiskSize());
        params.put("resolution", DeviceInfo.getResolution());
        return params;
    }
}
