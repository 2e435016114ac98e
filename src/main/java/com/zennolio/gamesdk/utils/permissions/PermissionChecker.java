/*
 * Reports whether any permission in a fixed set is not granted, using PermissionManager's
 * per-permission results.
 */
package com.zennolio.gamesdk.utils.permissions;

import android.Manifest;
import com.zennolio.gamesdk.utils.permissions.bean.PermissionResult;

public class PermissionChecker {

    /**
     * Phone state plus both storage permissions; hasDeniedPermissions checks all three.
     */
    public static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static boolean hasDeniedPermissions() {
        // Returns true at the first result that is not granted. A null or empty result array
        // yields false, so getting no results counts as nothing denied.
        PermissionResult[] permissionsResult = PermissionManager.getInstance().checkPermissions(REQUIRED_PERMISSIONS);
        // 判断是否拥有权限
        if (permissionsResult != null) {
            for (int i = 0; i < permissionsResult.length; i++) {
                PermissionResult result = permissionsResult[i];
                if (!result.isGranted()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasDeniedStoragePermissions() {
        // Same scan restricted to the two storage permissions, so a missing phone-state grant does
        // not affect this result.
        PermissionResult[] permissionsResult = PermissionManager.getInstance().checkPermissions(STORAGE_PERMISSIONS);
        if (permissionsResult != null) {
            for (int i = 0; i < permissionsResult.length; i++) {
                PermissionResult result = permissionsResult[i];
                if (!result.isGranted()) {
                    return true;
                }
            }
        }
        return false;
    }
}
