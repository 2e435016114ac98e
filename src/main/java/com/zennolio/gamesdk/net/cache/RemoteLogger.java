/*
 * Sends log lines to the SDK error-log endpoint as fire-and-forget HTTP requests. logEvent,
 * logTrace and logMessage all route to sendLog, so the level sent is always "info" whichever is
 * called. Each request carries the message, a timestamp in seconds, and app and device details
 * read through GlobalState and AppUtils. GlobalState.appContext must therefore be set before
 * anything is logged.
 */
package com.zennolio.gamesdk.net.cache;

import android.os.Build;

import com.zennolio.gamesdk.net.http.HttpCallback;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.HttpResponse;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.AppUtils;

public class RemoteLogger {

    /**
     * Created lazily by getInstance on first use.
     */
    private static RemoteLogger instance;

    public static RemoteLogger getInstance() {
        if (null == instance) {
            instance = new RemoteLogger();
        }
        return instance;
    }

    public void logEvent(String className, String msg) {
        sendLog(className, msg);
    }

    public void logTrace(String className, String msg) {
        sendLog(className, msg);
    }

    public void logMessage(String className, String msg) {
        sendLog(className, msg);
    }


    private void sendLog(String className, String log) {
        try {
            // Whole seconds since the epoch; 12345 ms becomes 12.
            long time = System.currentTimeMillis() / 1000;
            // Commas are rewritten to hyphens, so "a,b" is sent as "a-b".
            log = log.replace(",", "-");

            // The URL is resolved on every call, so a change to DomainConfig.domain applies from
            // the next log onward.
            HttpClient.getInstance().request()
                    .url(DomainConfig.getInstance().getSdkErrorLogUrl())
                    .addParams("packagename", GlobalState.appContext.getPackageName())
                    .addParams("log", log)
                    .addParams("time", time + "")
                    .addParams("loglevel", "info")//等级
                    .addParams("appid", GlobalState.appKey)
                    .addParams("class", className)
                    .addParams("mtype", GlobalState.deviceId)
                    .addParams("placeid", AppUtils.getPlaceId(GlobalState.appContext))
                    .addParams("versionname", AppUtils.getVersionName(GlobalState.appContext))
                    .addParams("versioncode", AppUtils.getVersionCode(GlobalState.appContext) + "")
                    .addParams("agentid", AppUtils.getAgentId(GlobalState.appContext))
                    .addParams("androidversion", Build.VERSION.RELEASE)
                    .addParams("phonebrand", Build.BRAND)
                    .addParams("phonemodel", Build.MODEL)
                    .build()
                    .execute(new HttpCallback() {
                        // Both outcomes are ignored and no retry is made.
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess(String url, String returnContent, HttpResponse response) {


                        }
                    });

        } catch (Exception e) {
            // Any exception while building or sending, including one from a null log argument, is
            // printed and swallowed, so logging never throws to the caller.
            e.printStackTrace();
        }
    }

}
