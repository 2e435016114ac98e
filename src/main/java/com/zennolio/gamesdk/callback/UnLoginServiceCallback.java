/*
 * Deregistration request result: onNext to continue, or error code and message.
 */
package com.zennolio.gamesdk.callback;

/**
 * 注销请求结果
 */
public interface UnLoginServiceCallback {
    void onNext();

    void onError(int code, String msg);
}
