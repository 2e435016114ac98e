/*
 * Sends two one-time reports to server endpoints taken from DomainConfig. The first is an
 * activation post that carries the app key, device info, model and an encoded root-check result.
 * The second posts the stored safe-verify result with a time-based sign. Each report is guarded by
 * a SharedPreferences flag read through SpHelper, so it is skipped once its flag is written.
 * Activation writes its flag on both success and error, while the second report writes its flag
 * only on success, so later calls retry it. Neither report is sent when the network is
 * unavailable.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hardy.safeverify.RootDetector;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.utils.SignUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ActivateReporter {

    /**
     * Created on the first getInstance call; the class holds no other state.
     */
    private static ActivateReporter instance;

    private ActivateReporter() {
    }

    public static ActivateReporter getInstance() {
        if (instance == null) {
            instance = new ActivateReporter();
        }
        return instance;
    }

    public void reportActivation(final Context context) {
        JSONObject jsonObject = new JSONObject();
        String des="";
        try {
            // Builds a JSON object holding the root-check result, runs it through
            // CryptoUtils.encrypt and URL-encodes the output as UTF-8. If any of these steps
            // throws, des stays "" and the request below still goes out with an empty des_data.
            jsonObject.put("root", RootDetector.checkRoot());
            des = URLEncoder.encode(CryptoUtils.encrypt(jsonObject.toString()), "utf-8");
            Logger.logInfo("isr:" + RootDetector.checkRoot());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key is "xinxinflag" plus the app key, so each app key keeps its own flag; the
        // default "no" means not yet reported, and the + "" turns any stored value, including
        // null, into a string before the comparison.
        if (!"yes".equals(SpHelper.getPref(context, "xinxinflag" + GlobalState.appKey, "no") + "")) {
            //还未上报激活,开始上报
            if (DeviceUtil.isNetworkAvailable(context)) {
                // Most parameters are sent as empty strings; only gid, type "1", step "3", imei,
                // model, os and des_data carry values.
                HttpClient.getInstance().post()
                        .url(DomainConfig.getInstance().getTouTiaoActivationUrl())
                        .addParam("gid", GlobalState.appKey)
                        .addParam("aid", "")
                        .addParam("sid", "")
                        .addParam("type", "1")
                        .addParam("step", "3")
                        .addParam("rand", "")
                        .addParam("cplaceid", "")
                        .addParam("referer", "")
                        .addParam("ref", "")
                        .addParam("imei", DeviceUtil.getDeviceInfo(GlobalState.appContext))
                        .addParam("model", DeviceInfoUtil.getModel())
                        .addParam("os", "android")
                        .addParam("uid", "")
                        .addParam("des_data", des)
                        .build()
                        .execute(new JsonCallback2<BaseData>(BaseData.class) {
                            @Override
                            protected void onError(int code, String jsonResult) {
                                Logger.logError("activateReport onError： " + jsonResult);
                                // Writing the flag on error too means a failed activation is never
                                // retried; only a call made without network leaves the flag unset.
                                SpHelper.putPref(context, "xinxinflag" + GlobalState.appKey, "yes");
                            }

                            @Override
                            protected void onSuccess(BaseData bean) {
                                SpHelper.putPref(context, "xinxinflag" + GlobalState.appKey, "yes");
                            }
                        });
            }

        }
    }

    public void reportSimulator(final Context context) {
        /** 模拟器上报 */
        if (TextUtils.isEmpty(GlobalState.safeVerifyResult)) {
            // Nothing to report until GlobalState.safeVerifyResult is filled, so this must run
            // after that value is set.
            return;
        }
        if (!(SpHelper.getPref(context, "SIMULATOR", "") + "").equals("SIMULATOR")) {
            //尚未上报成功
            if (DeviceUtil.isNetworkAvailable(context)) {
                String sign = GlobalState.appKey;
                // The signed text is "xinxin#" plus the app key plus the current time in whole
                // seconds; for example, app key "abc" at 1700000000 s gives
                // "xinxin#abc1700000000", which SignUtils.sign then processes.
                String date = "xinxin#" + sign;
                long curr = System.currentTimeMillis() / 1000;
                date += curr;
                sign = SignUtils.sign(date);
                HttpClient.getInstance().post()
                        .url(DomainConfig.getInstance().getPosterTjUrl())
                        .addParam("des_data", GlobalState.safeVerifyResult)
                        .addParam("sign", sign)
                        .build()
                        .execute(new JsonCallback<BaseData>(BaseData.class) {
                            // An empty error handler leaves the SIMULATOR flag unset, so the next
                            // call sends the report again.
                            @Override
                            protected void onError(int code, String jsonResult) {
                            }

                            @Override
                            protected void onSuccess(BaseData bean) {
                                SpHelper.putPref(context, "SIMULATOR", "SIMULATOR");
                            }
                        });
            }
        }
    }

}
