/*
 * Single no-argument callback with no data or result, fired through call().
 */
package com.zennolio.gamesdk.webview.api;

public interface ActionCallback {
    public void call();
}
