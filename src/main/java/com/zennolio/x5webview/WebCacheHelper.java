/*
 * Sets up and uses the shared WebViewCacheInterceptorInst for the platform WebView. initCache must
 * run before any CacheWebViewClient intercepts a request. It picks the cache type by API level and
 * puts a gameCache directory under the app's external files directory. When the XINXIN_LOADASSETS
 * flag is set, it also initialises AssectsCaches and preloads static assets on a background
 * thread. loadCachedUrl and createWebViewClient route loading through the interceptor below
 * Lollipop.
 */
package com.zennolio.x5webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.utils.AssectsCaches;
import com.zennolio.gamesdk.webview.api.PageCallback;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebCacheHelper {
 public static void  initCache(Context context){
   //创建缓存拦截器Builder
   WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);

   // KITKAT_WATCH is API 20, so NORMAL applies below Lollipop and FORCE from API 21 on; the size
   // set below is 1024*1024*1000 = 1,048,576,000 bytes.
   if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
     builder.setCacheType(CacheType.NORMAL);
   } else {
     builder.setCacheType(CacheType.FORCE);
   }
   //初始化配置选项
   builder.setCachePath(new File(context.getExternalFilesDir(null),"gameCache"))
       .setCacheSize(1024 * 1024 * 1000);
   CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();

   boolean isLoadAssets = XXHttpUtils.getBooleanFromMateData(context,"XINXIN_LOADASSETS");
   // The preload thread is started and initCache returns without waiting for it to finish.
   if(isLoadAssets){
     Log.i("xinxin", "isLoadAssets");
     cacheExtensionConfig.addExtension("json")
         .addExtension("");
     builder.setAssetsDir("static");
     AssectsCaches.getInstance().init(context);
     new Thread(new Runnable() {

       @Override
       public void run() {
         AssectsCaches.getInstance().preloadAssets("static");
       }
     }).start();
   }
   // The empty extension is removed from this config and from the global config whether or not it
   // was added above, so these removals win over the addExtension call.
   cacheExtensionConfig.removeExtension("");
   CacheExtensionConfig.removeGlobalExtension("");
   builder.setCacheExtensionConfig(cacheExtensionConfig);//把配置文件设置给缓存拦截器

   WebViewCacheInterceptorInst.getInstance().init(builder);

   Log.i("xinxin","WebViewCacheInterceptorInst初始化完成");
 }

  /**
   * From Lollipop on the view loads directly and its CacheWebViewClient intercepts resources;
   * below that the interceptor loads the page into the view.
   */
  public static void loadCachedUrl(WebView webView,String url){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.loadUrl(url);
    } else {
      WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
    }
  }

  public static WebViewClient createWebViewClient(final WebView webView, PageCallback callback,
      Context context){
    WebViewClient client = null;
    // Below Lollipop the subclass also sends every in-page navigation through the interceptor into
    // the given webView and returns true, so the WebView does not load it itself.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      client = new CacheWebViewClient(callback,context);
    }else {
      client = new CacheWebViewClient(callback,context) {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          WebViewCacheInterceptorInst.getInstance().loadUrl(webView, request.getUrl().toString());
          return true;
        }

        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
          WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
          return true;
        }
      };
    }
    return client;
  }
}
