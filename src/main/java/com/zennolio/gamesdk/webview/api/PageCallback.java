/*
 * Single no-argument hook; WebViewHost.setCallback accepts one as its page callback.
 */
package com.zennolio.gamesdk.webview.api;

public interface PageCallback {
    void onCall();
}
