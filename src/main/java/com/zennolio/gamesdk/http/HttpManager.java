/*
 * Holds one shared OkHttp client that sends form-encoded POST or GET requests, either queued with
 * a caller's Callback or blocking with the Response returned. The constructor builds the client
 * and a base header set once, and every request takes a fresh copy of those headers. The
 * User-Agent comes from the WebView default agent, with any non-printable character escaped.
 * getInstance creates the single instance lazily, using double-checked locking over a volatile
 * field.
 */
package com.zennolio.gamesdk.http;

import android.os.Build;
import android.webkit.WebSettings;

import com.zennolio.gamesdk.net.session.GlobalState;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpManager {
    /**
     * Type codes for the request methods. sendAsync and execute compare only against postType, so
     * getType and any other value mean GET.
     */
    public static int postType = 1;
    public static int getType = 2;

    /**
     * Static but assigned in the constructor, so each construction replaces the client that every
     * instance uses.
     */
    private  static OkHttpClient client;

    /**
     * Each timeout is 10 * 1000 ms, which is 10 seconds.
     */
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private int writeTimeout = 10 * 1000;

    private static volatile HttpManager instance;

    public HttpManager() {
        // The pool keeps up to 10 idle connections, each for 10 seconds.
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 10, TimeUnit.SECONDS))
                .followRedirects(true).build();

        // Field initializers run before the constructor body, so charset is already "utf-8" here
        // even though it is declared further down. These headers, Content-Type included, go on GET
        // requests too.
        headersBuilder = new Headers.Builder().add("Accept-Charset", charset)
                .add("Accept-Encoding", charset)
                .add("Accept", charset)
                .add("Content-Type", "application/x-www-form-urlencoded")
                .add("Cache-Control", "no-cache")
                .add("Pragma", "no-cache")
                .add("User-Agent", buildUserAgent());
    }

    public static HttpManager getInstance() {
        // The volatile field and the second check inside the lock make sure only one instance is
        // built and that other threads see it fully constructed.
        if (null == instance) {
            synchronized (HttpManager.class) {
                if (null == instance) {
                    instance = new HttpManager();
                }
            }
        }

        return instance;
    }

    private Headers.Builder headersBuilder;
    private String content = "";
    private String charset = "utf-8";

    /**
     * method is chosen per call. Any type other than postType becomes GET. The return value
     * is always null, and the result arrives through the callback on a background thread.
     */
    public String sendAsync(String url, int type, String content, Callback callback) {
        String method;
        if (HttpManager.postType == type) {
            method = "POST";
        } else {
            method = "GET";
        }

        Request.Builder requestBuilder = new Request.Builder().url(url);

        // Builds a fresh Headers object for each request, so per-request changes never reach the
        // shared builder.
        requestBuilder.headers(headersBuilder.build());

        // Content is expected to be form-encoded already. It is sent verbatim with the form media
        // type; GET sends no body.
        RequestBody body = HttpManager.postType == type ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content) : null;

        // With no body the builder keeps its default method, GET.
        if (null != body) {
            requestBuilder.method(method, body);
        }

        // enqueue returns at once. The callback then runs on an OkHttp dispatcher thread, and
        // HttpCallback forwards it to the main thread.
        client.newCall(requestBuilder.build()).enqueue(callback);
        return null;
    }

    private String buildUserAgent() {
        StringBuffer sb = new StringBuffer();

        try {
            String agent = null;
            // getDefaultUserAgent exists from API 17 (JELLY_BEAN_MR1) on. Older releases and any
            // exception from it fall back to the http.agent system property.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    agent = WebSettings.getDefaultUserAgent(GlobalState.appContext) + "; JXTW";
                } catch (Exception e) {
                    agent = System.getProperty("http.agent") + "; JXTW";
                }
            } else {
                agent = System.getProperty("http.agent") + "; JXTW";
            }

            int len = agent.length();
            for (int i = 0; i < len; i++) {
                char c = agent.charAt(i);

                if (c > 31 && c < 127) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
        } catch (Exception e) {
            // On an exception the agent built so far is returned, which may be empty.
            e.printStackTrace();
        }

        return sb.toString();
    }

    public Response execute(String url, int type, String content) throws IOException {
        String method;
        if (HttpManager.postType == type) {
            method = "POST";
        } else {
            method = "GET";
        }

        Request.Builder requestBuilder = new Request.Builder().url(url);

        requestBuilder.headers(headersBuilder.build());

        RequestBody body = HttpManager.postType == type ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content) : null;
        // A GET with a null body is accepted here. A POST always has a non-null body from the line
        // above, as OkHttp requires.
        requestBuilder.method(method, body);
        // Blocks the calling thread, so it must not run on Android's main thread. The open
        // Response goes to the caller.
        return client.newCall(requestBuilder.build()).execute();

    }

    public String requestString(final String url, int type, String content) throws IOException {
        Response response = execute(url, type, content);
        // string() reads the whole body into memory and closes it.
        return response.body().string();
    }


}
