/*
 * Posts the callback to the main looper after delayMs, so call() runs once on the main thread
 * whatever thread start is called from.
 */
package com.zennolio.x5webview.timer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zennolio.gamesdk.webview.api.ActionCallback;

/**
 * 超时后在主线程执行一次回调
 */
public class TimeoutWatcher {
    public void start(Activity activity, long delayMs, final ActionCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.call();
            }
        }, delayMs);
    }
}
