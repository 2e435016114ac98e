/*
 * Reads values from the app's manifest meta-data through PackageManager. Each typed getter
 * converts or defaults the raw object, so a missing key never throws.
 */
package com.zennolio.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读 AndroidManifest 的 meta-data；数字样的值在 Bundle 里是数字
 */
public class XXHttpUtils {

    public static Object getObjectFromMateData(Context context, String key) {
        return getObject(context.getPackageName(), context.getPackageManager(), key);
    }

    public static String getStringFromMateData(Context context, String key) {
        Object value = getObjectFromMateData(context, key);
        // A missing key gives "", and other values become their text, for example an int 123 gives
        // "123".
        return value == null ? "" : String.valueOf(value);
    }

    public static int getIntFromMateData(Context context, String key) {
        return getIntFromMateData(context.getPackageName(), context.getPackageManager(), key);
    }

    public static int getIntFromMateData(String packageName, PackageManager pm, String key) {
        Object value = getObject(packageName, pm, key);
        // Only an Integer counts: a missing key, a String or a Float gives 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static boolean getBooleanFromMateData(Context context, String key) {
        Object value = getObjectFromMateData(context, key);
        // Only a Boolean true gives true. A string "true" or a missing key gives false.
        return Boolean.TRUE.equals(value);
    }

    private static Object getObject(String packageName, PackageManager pm, String key) {
        try {
            // metaData is null when the app declares no meta-data, and an unknown package also
            // gives null.
            Bundle metaData = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
