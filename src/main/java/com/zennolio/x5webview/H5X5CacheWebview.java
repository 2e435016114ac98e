/*
 * A Tencent X5 WebView that acts as a WebViewHost for game pages. At construction it gets the same
 * settings and xinAnd JsBridge as the platform variant, and its clients are installed at once. The
 * WebViewClient serves bundled asset streams with permissive CORS headers when the
 * XINXIN_LOADASSETS metadata flag is set. Otherwise it converts between X5 and platform
 * request/response types through adapter classes, so the shared WebViewCacheInterceptorInst can
 * answer. onPageFinished fires the page callback for real URLs, a chrome client drives the loading
 * dialog, and .apk downloads open through an ACTION_VIEW intent.
 */
package com.zennolio.x5webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.net.NetworkUtils;
import com.zennolio.gamesdk.utils.AssectsCaches;
import com.zennolio.gamesdk.webview.api.PageCallback;
import com.zennolio.gamesdk.webview.api.WebViewHost;
import com.zennolio.gamesdk.webview.js.JsBridge;
import com.zennolio.gamesdk.widget.LoadingDialog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

/**
 * 启用本地缓存的webview
 */
@SuppressLint("SetJavaScriptEnabled") public class H5X5CacheWebview extends WebView
    implements WebViewHost {
  /**
   * Set to this instance in both constructors and passed to JsBridge.
   */
  private WebViewHost bridge;//配合实现JavaScriptInterface
  private Context context;
  private PageCallback callback;

  @SuppressLint("JavascriptInterface") public H5X5CacheWebview(Context context) {
    super(context);
    this.context = context;
    bridge = this;
    configure();
  }

  @SuppressLint("JavascriptInterface") public H5X5CacheWebview(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    bridge = this;
    configure();
  }

  /**
   * Runs from both constructors after context is stored; context must be an Activity because
   * JsBridge and the loading dialog cast it.
   */
  private void configure() {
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
    // Cache mode is fixed from connectivity at construction time and is not revisited later.
    if (NetworkUtils.isNetworkConnected(context)) {
      //  根据cache-control决定是否从网络上取数据。
      getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      //  没网，则从本地获取，即离线加载
      getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
    getSettings().setJavaScriptEnabled(true);
    addJavascriptInterface(new JsBridge((Activity) context, bridge), "xinAnd");
    // The anonymous client reads the context and callback fields each time it runs, so setCallback
    // and onHostDestroy take effect without reinstalling it.
    setWebViewClient(new WebViewClient() {
      /**
       * 重写文件加载
       */
      @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Starts false: with no context (for example after onHostDestroy) or a failed metadata
        // read, the request goes to the cache interceptor.
        boolean isLoadAssets = false;
        try {
          if (context != null) {
            isLoadAssets = XXHttpUtils.getBooleanFromMateData(context, "XINXIN_LOADASSETS");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (isLoadAssets) {
          //重写加载本地资源资源
          InputStream inputStream = AssectsCaches.getInstance().getAssetStream(url);
          if (inputStream != null) {
            return createCorsResponse(url, inputStream);
          }
        }
        // Wraps the platform response from the interceptor in the X5 response type.
        return WebResourceResponseAdapter.from(
            WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
      }

      @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Unlike the string overload, this queries the interceptor before the asset check, so it
        // runs even for requests a bundled asset then answers; its result is used only when no
        // asset stream is found.
        android.webkit.WebResourceResponse response =
            WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.from(request));
        boolean isLoadAssets = false;
        try {
          if (context != null) {
            isLoadAssets = XXHttpUtils.getBooleanFromMateData(context, "XINXIN_LOADASSETS");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (isLoadAssets) {
          //重写加载本地资源资源
          String url = request.getUrl().toString();
          InputStream inputStream = AssectsCaches.getInstance().getAssetStream(url);
          if (inputStream != null) {
            return createCorsResponse(url, inputStream);
          }
        }
        return WebResourceResponseAdapter.from(response);
      }

      @Override public void onPageFinished(WebView webView, String url) {
        Log.i("xinxin", "webView.getUrl() is " + webView.getUrl());
        // Uses the view's current URL so loading about:blank does not fire the callback; the null
        // check covers pages finishing before setCallback or after onHostDestroy.
        if (!TextUtils.isEmpty(webView.getUrl()) && !webView.getUrl().equals("about:blank")) {
          if (callback != null)
            callback.onCall();
        }
        super.onPageFinished(webView, url);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request,
          WebResourceError error) {
        super.onReceivedError(view, request, error);
        // This overload logs only on Android M and later, while the legacy overload below logs on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Log.e("xinxin", "onReceivedError: "
              + error.getDescription().toString()
              + ">>>>"
              + error.getErrorCode()
              + ">>>>"
              + request.getUrl().toString());
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.e("xinxin", "onReceivedError2: "
            + description
            + ">>>>"
            + errorCode
            + ">>>>"
            + failingUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          return;
        }
      }
    });
    setWebChromeClient(new WebChromeClient() {
      @Override public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        try {
          // The dialog is re-shown for each progress value below 100 and dismissed at 100;
          // failures are printed and ignored.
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
    setDownloadListener(new DownloadListener() {

      @Override public void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {

        // Only URLs ending in .apk are handed to the system as ACTION_VIEW; other downloads are
        // ignored. context is used without a check, so it must still be set when a download
        // starts.
        if (url != null && url.endsWith(".apk")) {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          context.startActivity(intent);

        }
      }
    });
  }

  @Override public void onHostDestroy() {
    context = null;
    callback = null;
  }

  @Override public void setVisibility(int visibility) {
    super.setVisibility(visibility);
  }

  @Override public void setCallback(PageCallback callback) {
    // Only stores the field, which the client installed in configure reads on each finished page.
    this.callback = callback;
  }

  @Override public void loadGameUrl(String url) {
    // Both branches load the URL in this view; below Lollipop the URL is also passed to the cache
    // interceptor with this view's user-agent string.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      loadUrl(url);
    } else {
      loadUrl(url); // 让android5.0以下也能捕获到webview 的资源
      WebViewCacheInterceptorInst.getInstance().loadUrl(url, getSettings().getUserAgentString());
    }
  }

  @Override public void loadBlank() {
    Log.i("xinxin", "gameUrl is loadBlank");
    loadUrl("about:blank");
  }

  @Override public void setBackgroundResource(int id) {
    super.setBackgroundResource(id);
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

  /**
   * Builds an X5 response with a MIME type guessed from the URL extension and a fixed UTF-8
   * charset. Its headers allow any origin, the listed methods and the X-Requested-With header.
   */
  private WebResourceResponse createCorsResponse(String url, InputStream data) {
    WebResourceResponse response =
        new WebResourceResponse(MimeTypeMapUtils.getMimeTypeFromUrl(url), "UTF-8", data);

    Map<String, String> headers = new HashMap<>();
    headers.put("Access-Control-Allow-Headers", "X-Requested-With");
    headers.put("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS");
    headers.put("Access-Control-Allow-Origin", "*");
    response.setResponseHeaders(headers);
    return response;
  }
}
