/*
 * Abstracts the web view that shows the game page. JsBridge hands replies to postTask, and each
 * queued task calls loadGameUrl with a javascript: URL. The remaining methods cover lifecycle,
 * content, background and visibility.
 */
package com.zennolio.gamesdk.webview.api;

public interface WebViewHost {
    void postTask(Runnable runnable);

    void loadGameUrl(String url);

    void reload();

    void pauseView();

    void resumeView();

    void onHostDestroy();

    void loadBlank();

    void destroy();

    /**
     * 设置背景
     */
    void setBackgroundResource(int resId);

    void setCallback(PageCallback callback);


    /**
     * 控制其显示
     *
     * @param visibility {@link android.view.View#VISIBLE} {@link android.view.View#INVISIBLE} {@link android.view.View#GONE}
     */
    void setVisibility(int visibility);
}
