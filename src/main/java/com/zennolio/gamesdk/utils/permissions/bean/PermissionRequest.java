/*
 * An immutable holder built only through from. The array is stored and returned as given, so later
 * changes by the caller show through getPermissions.
 */
package com.zennolio.gamesdk.utils.permissions.bean;

public class PermissionRequest {

    private final String[] permissions;

    private PermissionRequest(String[] permissions) {
        this.permissions = permissions;
    }

    public static PermissionRequest from(String[] permissions) {
        return new PermissionRequest(permissions);
    }

    public String[] getPermissions() {
        return permissions;
    }
}
