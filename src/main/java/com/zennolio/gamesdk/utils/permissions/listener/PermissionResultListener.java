/*
 * RequestFragment makes exactly one of these two calls per request. onAllGranted gets every
 * requested permission's state in request order.
 */
package com.zennolio.gamesdk.utils.permissions.listener;

import com.zennolio.gamesdk.utils.permissions.bean.PermissionState;

public interface PermissionResultListener {

    void onAllGranted(PermissionState[] permissionStates);

    // 只含被拒的权限
    void onDenied(PermissionState[] permissionStates);
}
