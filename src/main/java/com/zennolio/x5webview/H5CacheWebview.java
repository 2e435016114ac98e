/*
 * A platform WebView that acts as a WebViewHost for game pages. At construction it is set up for
 * JavaScript, DOM storage, zoom and caching, and a JsBridge is exposed to page scripts as xinAnd.
 * Its WebViewClient is installed only when setCallback runs, through
 * WebCacheHelper.createWebViewClient, so asset/cache interception and the finished-page callback
 * are absent until then. A chrome client shows a loading dialog below 100% progress and dismisses
 * it at 100. Loading goes through WebCacheHelper.loadCachedUrl.
 */
package com.zennolio.x5webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zennolio.gamesdk.net.NetworkUtils;
import com.zennolio.gamesdk.webview.api.PageCallback;
import com.zennolio.gamesdk.webview.api.WebViewHost;
import com.zennolio.gamesdk.webview.js.JsBridge;
import com.zennolio.gamesdk.widget.LoadingDialog;

/**
 * 启用本地缓存的webview
 */
@SuppressLint("SetJavaScriptEnabled") public class H5CacheWebview extends WebView
    implements WebViewHost {
  /**
   * Set to this instance in both constructors and handed to JsBridge, so calls from page scripts
   * reach this host.
   */
  private WebViewHost bridge;//配合实现JavaScriptInterface
  private Context context;
  private PageCallback callback;

  @SuppressLint("JavascriptInterface") public H5CacheWebview(Context context) {
    super(context);
    Log.i("xinxin", "");
    this.context = context;
    bridge = this;
    configure();
  }

  @SuppressLint("JavascriptInterface") public H5CacheWebview(Context context, AttributeSet attrs) {
    super(context, attrs);
    Log.i("xinxin", "");
    this.context = context;
    bridge = this;
    configure();
  }

  /**
   * Both constructors call this only after storing context, because the network check and the
   * Activity casts below read it; context must be an Activity or the cast for JsBridge throws.
   */
  private H5CacheWebview configure() {
    setLayerType(View.LAYER_TYPE_HARDWARE, null);
    getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    getSettings().setDomStorageEnabled(true);
    getSettings().setAllowFileAccess(true);
    //支持缩放
    getSettings().setSupportZoom(true);
    getSettings().setBuiltInZoomControls(true);
    //设置自适应屏幕
    getSettings().setLoadWithOverviewMode(true);
    // 开启Application Caches功能
    getSettings().setAppCacheEnabled(true);
    getSettings().setDatabaseEnabled(true);
    // Cache mode is chosen once here, so a view created offline keeps LOAD_CACHE_ELSE_NETWORK
    // after the network returns.
    if (NetworkUtils.isNetworkConnected(context)) {
      //  根据cache-control决定是否从网络上取数据。
      getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      //  没网，则从本地获取，即离线加载
      getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
    getSettings().setJavaScriptEnabled(true);
    addJavascriptInterface(new JsBridge((Activity) context, bridge), "xinAnd");
    setWebChromeClient(new WebChromeClient() {
      @Override public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        try {
          // The dialog is shown again on every progress update below 100; any exception from
          // showing or dismissing it is printed and ignored.
          if (newProgress == 100) {
            LoadingDialog.dismissForActivity((Activity) context);
          } else {
            LoadingDialog.show((Activity) context, "", true);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    return this;
  }

  @Override public void setCallback(PageCallback callback) {
    this.callback = callback;
    // Installs a fresh client each time, so the client always carries the latest callback and
    // context.
    setWebViewClient(WebCacheHelper.createWebViewClient(this, this.callback, context));
  }

  @Override public void setVisibility(int visibility) {
    super.setVisibility(visibility);
  }

  @Override public void loadGameUrl(String url) {
    WebCacheHelper.loadCachedUrl(this, url);
  }

  @Override public void loadBlank() {
    Log.i("xinxin", "gameUrl is loadBlank");
    loadUrl("about:blank");
  }

  @Override public void setBackgroundResource(int id) {
    super.setBackgroundResource(id);
  }

  @Override public void onHostDestroy() {
    // After this, the client created earlier still holds its own references; only this view's
    // fields are cleared.
    context = null;
    callback = null;
  }

  @Override public void postTask(Runnable action) {
    post(action);
  }

  @Override public void resumeView() {
    onResume();
  }

  @Override public void pauseView() {
    onPause();
  }
}
