/*
 * Runs five independent checks on the device and the process, and getRootState packs their
 * outcomes into one bit mask that detect reduces to a single flag. Every check reads fresh state
 * from files, build properties, the class loader or the package manager, and nothing is cached.
 * isVirtualEnvironment takes its Context from ContextHolder, so ContextHolder.init must run before
 * getRootState. The is...CheckEnabled switches all return true, and getRootState does not consult
 * them.
 */
package com.zennolio.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Process;

import java.io.File;

/**
 * 运行环境检测：root、模拟器、hook、调试、多开
 */
public class RootDetector {

    /**
     * If any one of these paths exists, the device counts as rooted.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public static int dp2px(Context context, int dp) {
        return XxUtils.dip2px(context, dp);
    }

    public static boolean isRootCheckEnabled() {
        return true;
    }

    public static boolean isEmulatorCheckEnabled() {
        return true;
    }

    public static boolean isHookCheckEnabled() {
        return true;
    }

    public static boolean isDebugCheckEnabled() {
        return true;
    }

    public static boolean isVirtualCheckEnabled() {
        return true;
    }

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRooted(Context context) {
        return isRooted();
    }

    public static boolean isEmulator(Context context) {
        // A match on any one of the fingerprint prefix, model or hardware strings marks an
        // emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isHooked(Context context) {
        try {
            // Returns true only when the named class can be loaded by this class's loader.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isDebugged(Context context) {
        return Debug.isDebuggerConnected();
    }

    // 多开：本进程的 uid 下有多个包
    public static boolean isVirtualEnvironment() {
        Context context = ContextHolder.getInstance().getContext();
        // More than one package sharing this process's uid counts as a positive result.
        String[] packages = context.getPackageManager().getPackagesForUid(Process.myUid());
        return packages != null && packages.length > 1;
    }

    /**
     * 检测结果位：1 root，2 模拟器，4 hook，8 调试，16 多开
     */
    public static int getRootState(Context context) {
        // Example: a rooted device with a debugger attached gives 1 | 8 = 9. detect returns true
        // for any non-zero mask.
        int state = 0;
        if (isRooted(context)) state |= 1;
        if (isEmulator(context)) state |= 2;
        if (isHooked(context)) state |= 4;
        if (isDebugged(context)) state |= 8;
        if (isVirtualEnvironment()) state |= 16;
        return state;
    }

    public static boolean detect(Activity activity) {
        return getRootState(activity) != 0;
    }
}
