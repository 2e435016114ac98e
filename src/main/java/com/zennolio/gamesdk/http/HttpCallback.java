/*
 * Adapts OkHttp's callback, which runs on a background thread, to four abstract hooks that run on
 * the main thread. onFailure and onResponse each pack one outcome into a Message, with arg1 as a
 * status code and obj as a string, and post it to a main-looper handler that decodes it. An arg1
 * of 1 means success with the body text, and any other value is an error; 301 and 303 are locally
 * set codes that skip onServerError.
 */
package com.zennolio.gamesdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public abstract class HttpCallback implements Callback {

    /**
     * Bound to the main looper, so the subclass hooks run on the UI thread whichever OkHttp thread
     * posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.arg1 == 1) {
                onSuccess((String) msg.obj);
            } else {
                onException(new Exception((String) msg.obj));
                onErrorCode(new Exception((String) msg.obj), msg.arg1);

                // Every error calls onException and then onErrorCode. onServerError follows only
                // for other codes: a 500 response or a transport failure (arg1 0) reaches all
                // three hooks, while a body read failure (303) reaches only two.
                if (msg.arg1 != 301 && msg.arg1 != 303) {
                    onServerError(new Exception((String) msg.obj), msg.arg1);
                }
            }
        }
    };

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Message msg = Message.obtain();
        msg.obj = e.getMessage();
        // 0 marks a transport failure with no HTTP status. obj may be null if the exception has no
        // message, which gives the hooks an exception with a null message.
        msg.arg1 = 0;

        handler.sendMessage(msg);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        Message msg = Message.obtain();
        try {
            // Only status 200 counts as success. Other 2xx codes such as 204 take the else branch
            // and reach the error hooks with that status as arg1.
            if (response.code() == 200) {
                if (null != response.body() && response.isSuccessful()) {
                    msg.obj = response.body().string();
                    msg.arg1 = 1;
                } else {
                    // 301 is used here as a local marker for a 200 response with no usable body.
                    // An HTTP 301 status arriving in the else branch gets the same exclusion from
                    // onServerError.
                    msg.arg1 = 301;
                    msg.obj = "response.body 异常";
                }
            } else {
                if (null == response || null == response.body()) {
                    msg.obj = "网络异常";
                } else {
                    // For a non-200 status, the error body text becomes the exception message
                    // passed to the hooks.
                    msg.obj = response.body().string();
                }

                msg.arg1 = response.code();
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.i("xinxin", e.getMessage());
            }

            msg.obj = e.getMessage();
            msg.arg1 = 303;
        }

        // One message is posted per response, whichever branch set it.
        handler.sendMessage(msg);
    }

    public abstract void onSuccess(String response);

    public abstract void onException(Exception e);

    public abstract void onErrorCode(Exception e, int errorCode);

    public abstract void onServerError(Exception e, int errorCode);
}
