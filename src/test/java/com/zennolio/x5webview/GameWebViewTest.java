/*
 * Inflates both game layouts in turn in one plain activity and checks the web view that holds the
 * page. The JS bridge must be registered under "xinAnd". The WebViewClient must serve a PNG
 * through the cache interceptor while leaving a page URL to the web view. Requests are fed
 * straight to shouldInterceptRequest as hand-built WebResourceRequest objects, so no page is ever
 * loaded. The backend stub is started before the views are created.
 */
package com.zennolio.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.webview.api.WebViewHost;
import com.zennolio.gamesdk.webview.js.JsBridge;
import com.zennolio.testutil.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

/**
 * 两种游戏 web view（game_cache、game_x5_cache）：JS 接口和经缓存拦截器取资源
 */
@RunWith(RobolectricTestRunner.class)
public class GameWebViewTest {

    /** 系统 WebView 发来的 GET 请求 */
    private static WebResourceRequest get(final String url) {
        // Every request built here is a GET that is not for the main frame, not a redirect, has no
        // gesture and carries no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void bothViewsAnswerThePageAndFetchResourcesThroughTheCache() throws Exception {
        TestUtil.startBackend();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String layout : new String[]{"game_cache", "game_x5_cache"}) {
            // Each pass sets a new content view, replacing the previous layout, so the lookup
            // under xx_game_webview finds only that pass's view.
            activity.setContentView(XxUtils.addRInfo(activity, "layout", layout));
            WebViewHost host = (WebViewHost) activity.findViewById(XxUtils.addRInfo(activity, "id", "xx_game_webview"));
            host.setCallback(() -> { });
            // 没有 X5 内核时 X5 的 WebView 里是系统 WebView，请求和 JS 接口都经它（经两个适配器）
            WebView web = host instanceof H5X5CacheWebview ? (WebView) ((H5X5CacheWebview) host).getView() : (WebView) host;
            // The shadow records the interfaces added to this inner system WebView, so the bridge
            // must have been registered on it rather than only on the wrapper.
            assertTrue(shadowOf(web).getJavascriptInterface("xinAnd") instanceof JsBridge);
            WebViewClient client = shadowOf(web).getWebViewClient();

            // The response must be typed image/png, and its body must start with 0x89, the first
            // byte of the PNG signature.
            WebResourceResponse png = client.shouldInterceptRequest(web, get("https://image.sdk-main.example/img/logo.png"));
            assertEquals("image/png", png.getMimeType());
            assertEquals(0x89, png.getData().read());
            // 不缓存的类型交给 web view 自己加载
            assertNull(client.shouldInterceptRequest(web, get("https://face.sdk-h5.example/h5InGame/?appid=1")));
        }
    }
}
