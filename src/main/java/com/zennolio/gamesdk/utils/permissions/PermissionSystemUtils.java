/*
 * Treats the app as using install-time permissions when the device runs below API 23 or the app
 * targets below it. Either condition alone is enough.
 */
package com.zennolio.gamesdk.utils.permissions;

import android.content.Context;
import android.os.Build;

public class PermissionSystemUtils {

    // 6.0 以前（或 targetSdk < 23）安装时即授予，无运行时申请
    public static boolean isOldPermissionSystem(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M;
    }
}
