/*
 * Turns onOk into the abstract onGranted, so subclasses implement only onGranted.
 */
package com.zennolio.gamesdk.utils.permissions.callback;

public abstract class PermissionCallback implements PermissionDoneCallback {

    public abstract void onGranted();

    @Override
    public void onOk() {
        onGranted();
    }
}
