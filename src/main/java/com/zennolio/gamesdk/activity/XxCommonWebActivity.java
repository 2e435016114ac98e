/*
 * Activity that shows one web page full-screen in a WebView built in code, with JavaScript and DOM
 * storage on. Both values come from the launching Intent's extras.
 */
package com.zennolio.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.logreport.LogReportUtils;

/**
 * 打开一个网页（协议、公告链接、客服、社区）。extra "url"：页面；"action"：非空时作为打开事件上报
 */
public class XxCommonWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("action");
        // The event is sent before the page loads, even if the page later fails to load.
        if (!TextUtils.isEmpty(action)) {
            LogReportUtils.getInstance().sendEvent(action);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
