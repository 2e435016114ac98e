/*
 * Returns what QbSdk.canLoadX5 reports for the context on every call, with nothing cached.
 */
package com.zennolio.mobile.config;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public class WebViewConfig {
    /**
     * x5内核能加载时用x5 webview，否则用系统webview
     */
    public static boolean useX5(Context context) {
        return QbSdk.canLoadX5(context);
    }
}
