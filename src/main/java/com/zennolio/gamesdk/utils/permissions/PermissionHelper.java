/*
 * Answers whether runtime permission requests can be skipped, leaving the API-level and targetSdk
 * test to PermissionSystemUtils.
 */
package com.zennolio.gamesdk.utils.permissions;

import android.app.Activity;

public class PermissionHelper {

    // 旧权限体系下不用申请
    public static boolean isSkipPermission(Activity activity) {
        return PermissionSystemUtils.isOldPermissionSystem(activity);
    }
}
