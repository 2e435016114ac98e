/*
 * Lets an X5 web request be passed where the platform android.webkit.WebResourceRequest is
 * expected. Every getter forwards straight to the wrapped object with no conversion, so each value
 * is read from it at call time. The constructor is private, so instances come only from from.
 */
package com.zennolio.x5webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * 把x5的WebResourceRequest转成系统的WebResourceRequest，交给缓存拦截器
 */
public class WebResourceRequestAdapter implements WebResourceRequest {
    /**
     * The wrapped X5 request that every method below delegates to.
     */
    private final com.tencent.smtt.export.external.interfaces.WebResourceRequest request;

    private WebResourceRequestAdapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        this.request = request;
    }

    public static WebResourceRequestAdapter from(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        return new WebResourceRequestAdapter(request);
    }

    @Override public Uri getUrl() {
        return request.getUrl();
    }

    @Override public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override public boolean isRedirect() {
        return request.isRedirect();
    }

    @Override public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override public String getMethod() {
        return request.getMethod();
    }

    @Override public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }
}
