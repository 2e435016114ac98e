/*
 * Handles the answer to an app id lookup and then starts AppLog through sdk.initAppLog. A
 * non-empty sdk_appid in the answer is saved under TT_APP_ID and used; an empty id, any other ret,
 * a request failure or a JSON parse error make it fall back to the local sdk.appId.
 */
package com.zennolio.logreport;

import android.text.TextUtils;
import android.util.Log;

import com.zennolio.gamesdk.net.http.HttpCallback;
import com.zennolio.gamesdk.net.http.HttpResponse;
import com.zennolio.gamesdk.utils.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

class LogReportAppIdCallback extends HttpCallback{
    /**
     * Must be set before a response arrives, since every branch reads its appContext or appId.
     */
    LogReportSDK sdk;

    @Override
    public void onSucceed(String result, String msg, HttpResponse response) {
        try {
            JSONObject root = new JSONObject(result);
            int ret = root.optInt("");
            //解析appiid失败采取本地的appid
            if (ret==1){
                JSONObject data = root.optJSONObject("data");
                String sdk_appid = data.optString("sdk_appid");
                if(!TextUtils.isEmpty(sdk_appid)){
                Log.i("xinxin", "getAppId onSucceed: "+sdk_appid);
                SpHelper.putPref(sdk.appContext,"TT_APP_ID", sdk_appid);
                sdk.initAppLog(sdk_appid);
                }else {
                    sdk.initAppLog(sdk.appId);
                }
            }else {
                sdk.initAppLog(sdk.appId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sdk.initAppLog(sdk.appId);
        }
    }

    @Override
    public void onFailure(int responseCode, String msg) {
        Log.e("xinxin","getAppId onFailure: use local appId");
        sdk.initAppLog(sdk.appId);
    }
}
