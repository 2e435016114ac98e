/*
 * Feeds SDK lifecycle, login and analytics events into ReportManager. onSdkInit sets ReportManager
 * up with the bus host and path from DomainConfig, makes GameParam the common parameter source,
 * hooks heartbeat callbacks that may raise a tips dialog, and reports a launch. onEvent intercepts
 * one event id to retune session reporting and forwards every other id, while onLogin attaches the
 * user to later reports.
 */
package com.zennolio.logreport;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zennolio.bus.ReportConfig;
import com.zennolio.bus.ReportManager;
import com.zennolio.bus.core.callback.ReportListener;
import com.zennolio.bus.util.ReportHeaders;
import com.zennolio.bus.util.ReportLogger;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.model.HeartArrivedBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.logreport.impl.AbstractReporter;

import org.json.JSONException;
import org.json.JSONObject;

public final class BusReporter extends AbstractReporter {
    /**
     * 是否提交session报告
     */
    private boolean sessionSwitch = true;

    /**
     * session多久提交一次
     */
    private long sessionTime = 60000;

    @Override
    public void onSdkInit(final Context context, Bundle args) {
        ReportManager.init(context, new ReportConfig.Builder()
                        .setDebug(true).setLogEnabled(true).setUploadEnabled(true)
                        .setHeaders(ReportHeaders.of(DomainConfig.getInstance().getBusHost(), DomainConfig.getInstance().getBusPath()))
                        .build()
                , new ReportManager.LogListener() {
                    @Override
                    public void onLog(String msg) {
                        Logger.logInfo(msg);
                    }
                });
        ReportManager.setParamProvider(new GameParam());
        ReportManager.setSdkParams(GlobalState.sdkVersion);
        ReportManager.setReportListener(new ReportListener() {

            @Override
            public void onHeartArrived(String json) {
                try {
                    // The dialog opens against the context given to onSdkInit; any failure, from
                    // bad JSON to a missing info object, is caught and printed, and no dialog is
                    // shown.
                    HeartArrivedBean m =
                            (HeartArrivedBean) JsonUtils.fromJson(json, HeartArrivedBean.class);
                    if (1 == m.getInfo().getIs_sm_pop()) {
                        DialogManager.getInstance().showPreventIndulgenceTips(context, m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onInstruction(String instruction) {
                Logger.logInfo("ReportBus :"+instruction);
            }
        });
        /** 首次打开app上报激活*/
        if ((boolean)SpHelper.getPref(context, "active_app", true)) {
            ReportManager.reportLaunch("9");
            SpHelper.putPref(context, "active_app", false);
        } else {
            ReportManager.reportLaunch("10");
        }
    }

    @Override
    public void endSession() {
        ReportManager.endSession();
    }

    @Override
    public void onEvent(String eventId, JSONObject p) {
        // This id is a control message: it is consumed here and never reaches
        // ReportManager.onEvent.
        if (eventId != null && eventId.equals("SDK_SESSION_SWITCH")) {
            try {
                // If either key is missing or of the wrong type, the JSONException skips both
                // ReportManager calls, though sessionTime may already hold the new unclamped
                // value.
                sessionTime = p.getLong("SDK_SESSION_TIME");
                sessionSwitch = p.getBoolean("SDK_SESSION_SWITCH");
                Log.i("xinxin","SDK_SESSION_TIME: "+sessionTime);
                // Intervals under 5000 are raised to it: 3000 becomes 5000, while 60000 is kept.
                if (sessionTime < 5000) {
                    sessionTime = 5000;
                }
                ReportManager.setSessionEnabled(sessionSwitch);
                ReportManager.setSessionInterval(sessionTime);
            } catch (JSONException e) {
                ReportLogger.log("ReportBus :"+e.getMessage());
            }
        } else {
            ReportManager.onEvent(eventId, p);
        }

    }

    @Override
    public void onCustomEvent(String eventId, JSONObject p) {
        ReportManager.onCustomEvent(eventId, p);
    }

    @Override
    public void onLogin(LoginReturn m) {
        if (null == m) {
            return;
        }
        ReportManager.setUser(m.getUid(), m.getUname());
        // The extra is set only when the login carries sm_s, and its login value is turned into a
        // string by concatenation.
        if (null != m.getSm_s()) {
            ReportManager.setUserExtra("sm_login", m.getSm_s().getLogin() + "");
        }
        // flush runs after the user fields are set, so it runs with the new user already in place.
        ReportManager.flush();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onAppCreate(Application application) {
    }
}
