/*
 * Callback with a single method that takes no arguments; PermissionCallback implements it through
 * PermissionDoneCallback.
 */
package com.zennolio.gamesdk.utils.permissions.callback;

public interface PermissionOkCallback {

    void onOk();
}
