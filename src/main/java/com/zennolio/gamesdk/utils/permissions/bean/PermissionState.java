/*
 * Adds a rationale flag to the grant flag. RequestFragment builds these and passes false for every
 * granted permission.
 */
package com.zennolio.gamesdk.utils.permissions.bean;

/**
 * 一次申请后的权限状态；被拒且系统还会再弹框时 shouldShowRationale 为 true
 */
public class PermissionState extends PermissionResult {

    private final boolean shouldShowRationale;

    public PermissionState(boolean granted, boolean shouldShowRationale) {
        super(granted);
        this.shouldShowRationale = shouldShowRationale;
    }

    public boolean shouldShowRationale() {
        return shouldShowRationale;
    }
}
