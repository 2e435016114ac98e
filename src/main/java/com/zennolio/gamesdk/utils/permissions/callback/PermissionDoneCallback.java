/*
 * Declares no methods of its own and carries only PermissionOkCallback's onOk.
 */
package com.zennolio.gamesdk.utils.permissions.callback;

public interface PermissionDoneCallback extends PermissionOkCallback {
}
