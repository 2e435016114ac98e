/*
 * Builds form-encoded platform requests through a fluent Builder and sends them with HttpManager.
 * A factory picks the base URL from DomainConfig and the method type. Builder methods collect
 * parameters in insertion order and an optional loading Activity. build() freezes these into a
 * Request, whose execute() moves GET parameters into the URL, shows the dialog and turns
 * HttpManager results into the SDK's HttpCallback hooks.
 */
package com.zennolio.gamesdk.net.http;

import android.app.Activity;

import com.zennolio.gamesdk.http.HttpManager;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.widget.LoadingDialog;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台接口请求：默认 POST 表单到 index.php，get() 走 GET，支付和公告请求到 pm.php。
 * 工厂和参数方法的多个名字是同一个方法。
 */
public class HttpClient {

    /**
     * Created lazily on the first getInstance call; the client has no other fields, so each
     * request's state lives only in its own Builder.
     */
    private static HttpClient instance;

    public static HttpClient getInstance() {
        if (null == instance) {
            instance = new HttpClient();
        }
        return instance;
    }

    public Builder newRequest() {
        // Reads the index URL from DomainConfig on every call, so a domain change there affects
        // the next request built but not one already built.
        return new Builder(DomainConfig.getInstance().getFaceIndexUrl(), HttpManager.postType);
    }

    public Builder newBuilder() {
        return newRequest();
    }

    public Builder newApiRequest() {
        return newRequest();
    }

    public Builder request() {
        return newRequest();
    }

    public Builder post() {
        return newRequest();
    }

    public Builder urlRequest() {
        return newRequest();
    }

    public Builder newUrlRequest() {
        return newRequest();
    }

    public Builder url(String url) {
        // Starts from the index URL and replaces it, keeping the POST type.
        return newRequest().url(url);
    }

    public Builder get() {
        // Same base URL as newRequest but with HttpManager.getType, which makes execute put the
        // encoded parameters in the query string.
        return new Builder(DomainConfig.getInstance().getFaceIndexUrl(), HttpManager.getType);
    }

    public Builder payRequest() {
        return new Builder(DomainConfig.getInstance().getFacePmUrl(), HttpManager.postType);
    }

    public Builder newPayRequest() {
        return payRequest();
    }

    public Builder noticeRequest() {
        return payRequest();
    }

    public Builder newNoticeRequest() {
        return payRequest();
    }

    public static class Builder {
        private String url;
        private final int type;
        /**
         * LinkedHashMap keeps first-insertion order, so the body lists keys in the order they were
         * first added; adding a key again replaces its value but keeps its original position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private Activity activity;
        private String loadingMsg;

        Builder(String url, int type) {
            this.url = url;
            this.type = type;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder setUrl(String url) {
            return url(url);
        }

        public Builder action(String action) {
            return param("action", action);
        }

        public Builder setAction(String action) {
            return action(action);
        }

        public Builder api(String action) {
            return action(action);
        }

        public Builder setApi(String action) {
            return action(action);
        }

        public Builder path(String action) {
            return action(action);
        }

        public Builder setOp(String op) {
            return param("op", op);
        }

        public Builder sign(String sign) {
            return param("sign", sign);
        }

        public Builder time(String time) {
            return param("time", time);
        }

        public Builder option(String key, boolean on) {
            // Booleans go out as "1" or "0", so option("debug", true) adds debug=1.
            return param(key, on ? "1" : "0");
        }

        public Builder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addParam(String key, String value) {
            return param(key, value);
        }

        public Builder addParams(String key, String value) {
            return param(key, value);
        }

        public Builder putParam(String key, String value) {
            return param(key, value);
        }

        public Builder extraParam(String key, String value) {
            return param(key, value);
        }

        public Builder addBodyParam(String key, String value) {
            return param(key, value);
        }

        public Builder params(Map<String, String> map) {
            // putAll overwrites keys that are already set, and a later param call overwrites them
            // in turn.
            params.putAll(map);
            return this;
        }

        // 请求期间显示 LoadingDialog
        public Builder showLoading(boolean show, Activity activity, String msg) {
            // Passing false drops the Activity, and that alone stops the dialog from being shown
            // or dismissed; the message is kept either way but is used only when an Activity is
            // set.
            this.activity = show ? activity : null;
            this.loadingMsg = msg;
            return this;
        }

        public Builder showLoading(boolean show, Activity activity) {
            return showLoading(show, activity, "正在加载");
        }

        public Builder withLoading(boolean show, Activity activity, String msg) {
            return showLoading(show, activity, msg);
        }

        public Builder withLoading(boolean show, Activity activity) {
            return showLoading(show, activity);
        }

        public Builder withLoadingText(boolean show, Activity activity, String msg) {
            return showLoading(show, activity, msg);
        }

        public Builder showLoadingWithMessage(boolean show, Activity activity, String msg) {
            return showLoading(show, activity, msg);
        }

        public Builder showLoadingMessage(boolean show, Activity activity, String msg) {
            return showLoading(show, activity, msg);
        }

        public Builder showProgress(boolean show, Activity activity, String msg) {
            return showLoading(show, activity, msg);
        }

        public Builder showProgress(boolean show, Activity activity) {
            return showLoading(show, activity);
        }

        public Builder loading(boolean show, Activity activity) {
            return showLoading(show, activity);
        }

        public Builder withActivity(boolean show, Activity activity) {
            return showLoading(show, activity);
        }

        public Request build() {
            // Encodes each key and value as UTF-8 with URLEncoder and joins the pairs with & in
            // map order; a null value is sent empty, so param("cpc", null) yields cpc=. For
            // example, action=login plus name "a b" gives action=login&name=a+b.
            StringBuilder content = new StringBuilder();
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (content.length() > 0) {
                        content.append('&');
                    }
                    String value = e.getValue() == null ? "" : e.getValue();
                    content.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            } catch (Exception e) {
                // An exception ends the loop early, and the Request is still built from the pairs
                // encoded before it.
                e.printStackTrace();
            }
            return new Request(url, type, content.toString(), activity, loadingMsg);
        }
    }

    public static class Request {
        private final String url;
        private final int type;
        private final String content;
        private final Activity activity;
        private final String loadingMsg;

        Request(String url, int type, String content, Activity activity, String loadingMsg) {
            this.url = url;
            this.type = type;
            this.content = content;
            this.activity = activity;
            this.loadingMsg = loadingMsg;
        }

        public void execute() {
            // The callback has no class, so onSucceed returns at once and the body is ignored;
            // errors still reach onError, whose default forwards to an empty onFailure.
            execute(new HttpCallback());
        }

        public void enqueue(HttpCallback<?> callback) {
            execute(callback);
        }

        public void execute(final HttpCallback<?> callback) {
            // GET 的参数放在查询串里
            String target = url;
            if (type == HttpManager.getType && content.length() > 0) {
                // Example: a url ending in index.php with content a=1&b=2 becomes
                // index.php?a=1&b=2, while index.php?x=0 becomes index.php?x=0&a=1&b=2; the
                // content is still passed to sendAsync as well.
                target = url + (url.contains("?") ? "&" : "?") + content;
            }
            HttpManager.getInstance().sendAsync(target, type, content, new com.zennolio.gamesdk.http.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    dismissLoading();
                    // The callback gets the base url, not the one with the query appended,
                    // together with a fresh empty HttpResponse.
                    callback.onSuccess(url, response, new HttpResponse());
                }

                @Override
                public void onException(Exception e) {
                }

                @Override
                public void onErrorCode(Exception e, int errorCode) {
                    dismissLoading();
                    // Sends the HTTP error code to onError with a fixed message, so an onError
                    // override sees this code here rather than a server ret.
                    callback.onError(errorCode, "请求失败");
                }

                @Override
                public void onServerError(Exception e, int errorCode) {
                }
            });
            // The dialog is shown after sendAsync returns and only when showLoading(true, ...)
            // stored an Activity.
            if (activity != null) {
                LoadingDialog.show(activity, loadingMsg, false);
            }
        }

        private void dismissLoading() {
            // Checks the same Activity field, so a request that never showed a dialog does not
            // close one shown by another caller.
            if (activity != null) {
                LoadingDialog.dismiss();
            }
        }
    }
}
