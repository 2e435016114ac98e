/*
 * Static helpers that read device and app facts, one value per call, through the context held by
 * AppContextHolder. They are only usable after ReportManager.init has set that context. Most
 * return text, and some fall back to an empty string when the read fails.
 */
package com.zennolio.bus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

/**
 * 上报用的设备和应用信息
 */
public class DeviceInfo {

    /**
     * Every helper that needs a context goes through here, so calling one before init fails
     * because the context is null.
     */
    private static Context context() {
        return AppContextHolder.getInstance().getContext();
    }

    /**
     * Any failure gives null, and the version getters below turn null into an empty string.
     */
    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo pi = packageInfo();
        return pi == null ? "" : pi.versionName;
    }

    public static String getAppVersionCode() {
        PackageInfo pi = packageInfo();
        return pi == null ? "" : String.valueOf(pi.versionCode);
    }

    public static String getSystemModel() {
        return Build.DEVICE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Any exception, including a missing telephony service, gives an empty string.
     */
    public static String getOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 安装后首次生成，之后不变
     */
    public static synchronized String getUuid() {
        // The id lives under key "uuid" in the private "report_bus" preferences. The method is
        // synchronized so two first calls at once cannot make two ids. apply writes in the
        // background, and later calls in this process still read the stored id.
        SharedPreferences sp = context().getSharedPreferences("report_bus", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Total RAM in bytes. Unlike getOperator, a failure here is not caught and goes up to the
        // caller.
        return String.valueOf(info.totalMem);
    }

    public static String getCpuName() {
        return Build.HARDWARE;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuMaxFrequency() {
        // Reads the first line of the sysfs file for cpu0. A missing file, or an empty file where
        // readLine returns null, is caught and gives an empty string.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return reader.readLine().trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDiskSize() {
        // Counts bytes on the data partition. getRemainDiskSize measures the same partition with
        // the bytes still available.
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(fs.getTotalBytes());
    }

    public static String getRemainDiskSize() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(fs.getAvailableBytes());
    }

    public static String getResolution() {
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        // Width comes first, as the current display metrics report it, for example "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
