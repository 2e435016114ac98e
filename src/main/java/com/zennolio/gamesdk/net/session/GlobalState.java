/*
 * Shared public static state for the SDK that any code may overwrite. deviceId and imeiList start
 * as null, while most strings start empty.
 */
package com.zennolio.gamesdk.net.session;

import android.content.Context;

import com.zennolio.gamesdk.net.model.LoginReturn;

public class GlobalState {
    public static String sdkVersion = "3.5.7";
    public static int screenOrientation  = 1;

    public static String appKey = "";
    public static String channel = "";
    public static String deviceId;
    public static String[] imeiList;
    public static String uiStyle = "";
    public static String oaid = "";
    public static String safeVerifyResult = "";

    //应用上下文
    public static Context appContext;

    public static int accountUpgradeState;

    public static String mixedSdkUrl = "";
    /**
     * Volatile, so a result written on one thread is seen by later reads on other threads.
     */
    public static volatile LoginReturn loginResult;

    public static int floatViewMode;
    public static int agreementChecked = 1;
    public static boolean enterByUrl = false;
}
