/*
 * Fired when checking a third-party login fails on the server.
 */
package com.zennolio.gamesdk.callback;

/**
 * 第三方登录校验失败
 */
public interface XxTwiceLoginCallback {
    void onAuthFail();
}
