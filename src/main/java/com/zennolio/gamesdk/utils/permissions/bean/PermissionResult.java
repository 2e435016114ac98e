/*
 * Grant flag for one permission; checkPermissions builds one per input, in order.
 */
package com.zennolio.gamesdk.utils.permissions.bean;

public class PermissionResult {

    private final boolean granted;

    public PermissionResult(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
