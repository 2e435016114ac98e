/*
 * Hosts a WebView that loads the url extra, runs the js extra after each page finishes and exposes
 * a RedPacketJsBridge to the page as xinAnd. start and startForced put url, js and isForce into
 * the Intent. The back key goes to the bridge instead of finishing the activity directly.
 */
package com.zennolio.gamesdk.redpacket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.gamesdk.redpacket.webbridge.RedPacketJsBridge;

/**
 * 混合 SDK 页（红包、绑定手机、实名、公告等网页版）：打开 url，页面加载完后执行 js 指定的页面函数。
 * isForce：强制绑定/实名，未完成时不能关闭，放弃则登出（见 RedPacketJsBridge）
 */
public class XxWebActivity_redpacket extends Activity {
    private RedPacketJsBridge bridge;

    public static void start(Context context, String url, String js) {
        startForced(context, url, js, false);
    }

    public static void startForced(Context context, String url, String js, boolean isForce) {
        Intent intent = new Intent(context, XxWebActivity_redpacket.class)
                .putExtra("url", url).putExtra("js", js).putExtra("isForce", isForce);
        // A context that is not an Activity has no task to join, so startActivity needs NEW_TASK
        // there or it throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String js = getIntent().getStringExtra("js");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every page that finishes loading, so the js runs again
                // on each navigation; an empty or missing js is skipped.
                if (!TextUtils.isEmpty(js)) {
                    view.loadUrl("javascript:" + js);
                }
            }
        });
        // The bridge is created and registered before loadUrl, so the page can reach it from its
        // first script.
        bridge = new RedPacketJsBridge(this, webView, getIntent().getBooleanExtra("isForce", false));
        webView.addJavascriptInterface(bridge, "xinAnd");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // 强制模式下未完成不关闭
        bridge.closeWebView();
    }
}
