/*
 * Small helpers for the SDK: resource ids looked up by name, dp-to-px conversion and screen size
 * from display metrics, string and boolean values in one SharedPreferences file, and decoding of a
 * saved account list. Nothing is cached, and every call asks the Context again.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.zennolio.gamesdk.net.model.LoginInfo;

import java.util.List;

public class XxUtils {

    /**
     * Every preference helper opens this same file in private mode (0).
     */
    private static final String SP_NAME = "xinxinsdk.xml";

    /**
     * 按名字查资源 id（应用包内），没有时为 0
     */
    public static int addRInfo(String type, String name) {
        // Uses ContextHolder's context, so ContextHolder.init must have run.
        return addRInfo(ContextHolder.getInstance().getContext(), type, name);
    }

    public static int addRInfo(Context context, String type, String name) {
        // The lookup is by name, so a misspelled name returns 0 instead of failing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getStringKeyForValue(Context context, String key) {
        // A missing key reads back as "", and the boolean reader returns false.
        return context.getSharedPreferences(SP_NAME, 0).getString(key, "");
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, 0).getBoolean(key, false);
    }

    public static void setSharePreferences(Context context, String key, String value) {
        // apply writes to disk in the background, while the new value is visible to readers at
        // once.
        context.getSharedPreferences(SP_NAME, 0).edit().putString(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        context.getSharedPreferences(SP_NAME, 0).edit().putBoolean(key, value).apply();
    }

    /**
     * 旧版保存的账号列表（LoginInfo 的 json 数组）
     */
    @SuppressWarnings("unchecked")
    public static List<LoginInfo> getLoginInfo(Context context, String json) {
        // The anonymous TypeToken subclass keeps the generic List<LoginInfo> type, so the elements
        // decode as LoginInfo.
        return (List<LoginInfo>) JsonUtils.fromJson(json, new TypeToken<List<LoginInfo>>() {
        }.getType());
    }
}
