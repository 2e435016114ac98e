/*
 * A platform WebViewClient that reports finished page loads and answers intercepted resource
 * requests. Answers come either from bundled asset streams wrapped with permissive CORS headers,
 * or from the shared cache interceptor. Both shouldInterceptRequest overloads read the
 * XINXIN_LOADASSETS metadata flag on every request. When the flag is set and AssectsCaches returns
 * a stream for the URL, createCorsResponse builds the answer; otherwise the request goes to
 * WebViewCacheInterceptorInst, which WebCacheHelper.initCache sets up.
 */
package com.zennolio.x5webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.utils.AssectsCaches;
import com.zennolio.gamesdk.webview.api.PageCallback;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

public class CacheWebViewClient extends WebViewClient {

  public CacheWebViewClient(PageCallback callback,Context context){
    this.callback = callback;
    this.context = context;
  }
  @Override public void onPageFinished(WebView webView, String url) {
    // Tests the view's current URL rather than the url argument, so loading about:blank to clear
    // the view does not fire the callback; callback is called without a null check, so it must be
    // non-null here.
    if(!TextUtils.isEmpty(webView.getUrl()) && !webView.getUrl().equals("about:blank")){
      Log.i("xinxin","url isn't blank");
      callback.onCall();
    }
    super.onPageFinished(webView, url);
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    // Starts false, so a missing context or a failed metadata read falls through to the cache
    // interceptor.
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
    // Whatever the interceptor returns is passed back unchanged; by WebViewClient rules a null
    // result lets the WebView fetch the resource itself.
    return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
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
    // Same flow as the request overload above, keyed by the raw URL string.
    return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
  }
  private Context context;
  private PageCallback callback;

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private WebResourceResponse createCorsResponse(String url, InputStream data) {
    // The MIME type is guessed from the URL's extension and the charset is fixed at UTF-8; the
    // headers allow any origin, so page scripts can read these local responses cross-origin.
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
