/*
 * Single entry point for reporting: each IReport call is passed, after a null check, to a
 * LogReportAdapter filled at construction with the AppLog and bus reporters loaded by class name.
 * onSdkInit also uploads a stored crash log before passing on. getInstance returns a lazily built
 * shared instance, though the public constructor allows separate ones.
 */
package com.zennolio.logreport;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.utils.CrashLogReader;
import com.zennolio.gamesdk.utils.SpHelper;

import org.json.JSONObject;

/**
 * 上报工具
 */
public class LogReportUtils implements IReport {

    /**
     * Set in the constructor and never reassigned in this class, so the null checks below pass for
     * any instance built here.
     */
    private LogReportAdapter adapter;
    private static LogReportUtils instance;

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static LogReportUtils getInstance() {
        if (null == instance) {
            synchronized (LogReportUtils.class) {
                if (null == instance) {
                    instance = new LogReportUtils();
                }
            }
        }
        return instance;
    }

    public LogReportUtils() {
        adapter = new LogReportAdapter();
        // Reporters are built by reflection with no-argument constructors; any failure to load,
        // create or cast a class is caught and that reporter is skipped without notice, leaving
        // the rest in place.
        String[] reportClazz = new String[]{
                "com.zennolio.logreport.LogReportSDK",
                "com.zennolio.logreport.BusReporter",
        };
        for (String clazzName : reportClazz) {
            try {
                Class reporterClass = Class.forName(clazzName);
                adapter.add((IReport) reporterClass.newInstance());
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onAppCreate(Application application) {
        if (null != adapter) {
            adapter.onAppCreate(application);
        }

    }

    @Override
    public void onSdkInit(final Context context, Bundle args) {
        try {
            // The crash upload is attempted only when XXHttpUtils finds this metadata key;
            // otherwise the reporters are initialised directly.
            if (XXHttpUtils.getObjectFromMateData(context, "XINXIN_CHANNELID") != null) {
                String errorLog = CrashLogReader.readCrashLog(context);
                if (!TextUtils.isEmpty(errorLog)) {
                    // The upload is asynchronous and sends type 3 with the stored ERRORLOGTIME, an
                    // empty string when none was saved.
                    HttpClient.getInstance().newBuilder().url(DomainConfig.getInstance().getBdlogsUpLogUrl())
                            .addParam("msg", errorLog)
                            .addParam("type", "3")
                            .addParam("error_time", SpHelper.getPref(context, "ERRORLOGTIME", "").toString()).build()
                            .enqueue(new JsonCallback2<BaseData>(BaseData.class) {
                                @Override
                                protected void onSuccess(BaseData data) {
                                    Log.i("xinxin", "错误日志上报");
                                    // The local crash log is deleted only after a successful
                                    // upload, so a failed one is tried again at the next init.
                                    CrashLogReader.deleteCrashLog(context);
                                }

                                @Override
                                protected void onError(int code, String msg) {

                                }
                            });
                }
            }
        } catch (Exception e) {
            // Catching here keeps a crash-log failure from stopping the reporter initialisation
            // below.
            e.printStackTrace();
        }
        if (null == adapter)
            return;
        adapter.onSdkInit(context, args);
    }

    @Override
    public void onResume() {
        if (null == adapter)
            return;
        adapter.onResume();
    }

    @Override
    public void onPause() {
        if (null == adapter) {
            return;
        }
        adapter.onPause();
    }

    @Override
    public void onRegister(LoginReturn loginReturn) {
        if (null == adapter)
            return;
        adapter.onRegister(loginReturn);
    }

    @Override
    public void onLogin(LoginReturn loginReturn) {
        if (null == adapter)
            return;
        adapter.onLogin(loginReturn);
    }

    @Override
    public void onPay(final XXPayParams info, final boolean completed) {
        if (null == adapter)
            return;
        adapter.onPay(info, completed);
    }

    @Override
    public void simulatePay (String thirdOrder, boolean completed){
        if (null == adapter)
            return;
        adapter.simulatePay(thirdOrder, completed);
    }

    @Override
    public void onEvent(String event, JSONObject data) {
        if (null != adapter) {
            adapter.onEvent(event, data);
        }
    }

    @Override
    public void onCustomEvent(String event, JSONObject data) {
        if (null != adapter) {
            adapter.onCustomEvent(event, data);
        }
    }

    public void sendEvent(String eventName) {
        // Shorthand for a custom event without data, so each reporter receives a null JSONObject.
        onCustomEvent(eventName, null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (null == adapter)
            return;
        adapter.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        if (null == adapter)
            return;
        adapter.onStart();
    }

    @Override
    public void onDestroy() {
        if (null == adapter)
            return;
        adapter.onDestroy();
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null != adapter) {
            adapter.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStop() {
        if (null == adapter)
            return;
        adapter.onStop();
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        if (null == adapter)
            return;
        adapter.onConfigChanged(newConfig);
    }

    @Override
    public void onSaveState(Bundle outState) {
        if (null == adapter)
            return;
        adapter.onSaveState(outState);
    }

    @Override
    public void reportUserExtraData(XXUserExtraData data) {
        if (null == adapter)
            return;
        adapter.reportUserExtraData(data);
    }

    @Override
    public void endSession() {
        if (adapter != null) {
            adapter.endSession();
        }
    }
}
