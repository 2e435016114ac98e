/*
 * Static helpers that read app metadata and local state: channel ids from manifest meta-data or
 * SpHelper prefs, version and label from PackageManager, install and network checks, and a small
 * reader for files in the external files directory. Most lookups that can fail return a fallback
 * such as "", 0, false or null instead of throwing.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.toast.DeviceUtil;

import java.io.File;
import java.io.FileInputStream;

public class AppUtils {

    /**
     * 渠道代理 id，取 meta-data XINXIN_AGENT_ID
     */
    public static String getAgentId(Context context) {
        return XXHttpUtils.getStringFromMateData(context, "XINXIN_AGENT_ID");
    }

    /**
     * 媒体 site id，LogReportSDK 存入的渠道号
     */
    public static String getSiteId(Context context) {
        // Returns "" when the pref was never written; the cast requires the stored value to be a
        // String.
        return (String) SpHelper.getPref(context, SpHelper.siteIdKey, "");
    }

    // placeid 与 siteid 同值（见 GameParam）
    public static String getPlaceId(Context context) {
        return getSiteId(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that becomes false; flag 0 asks for no extra data.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtil.isNetworkAvailable(context);
    }

    /**
     * 读应用外部文件目录下的文件，没有时为 ""
     */
    public static String readFileContent(Context context, String fileName) {
        try {
            File file = new File(context.getExternalFilesDir(null), fileName);
            // The buffer is sized from file.length(); a missing file has length 0, FileInputStream
            // then throws, and the catch returns "".
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                // A single read fills at most the buffer; an empty existing file gives n = 0 and
                // end of stream gives -1, and both return "".
                int n = in.read(data);
                return n <= 0 ? "" : new String(data, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers turn null into "" or 0.
            return null;
        }
    }
}
