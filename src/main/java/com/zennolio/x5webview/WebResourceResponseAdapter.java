/*
 * Converts a platform WebResourceResponse into the X5 type by passing its MIME type, encoding,
 * status code, reason phrase, headers and data stream to the X5 constructor; a null response stays
 * null.
 */
package com.zennolio.x5webview;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * 把缓存拦截器返回的系统WebResourceResponse转成x5的WebResourceResponse，null表示走网络
 */
public class WebResourceResponseAdapter {
    public static WebResourceResponse from(android.webkit.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(),
            response.getStatusCode(), response.getReasonPhrase(), response.getResponseHeaders(),
            response.getData());
    }
}
