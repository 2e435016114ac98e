/*
 * Turns a raw response string into typed hooks: onSuccess(url, content, response) forwards to
 * onSucceed, which reads ret and msg, builds T with Gson and picks a hook by ret. onError falls
 * through to onFailure, and the ret 2 hooks run in a chain, so a later link fires only if the
 * override of an earlier link calls super.
 */
package com.zennolio.gamesdk.net.http;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 请求回调，都在主线程调用。给了 Class 时按应答的 ret 分发：1 和 -16 到 onSuccess(T)，
 * 2 到 onResponse(T)，其余和网络、解析错误到 onError，默认转给 onFailure。
 */
public class HttpCallback<T> {

    /**
     * Stays null with the no-arg constructor, and then onSucceed returns at once and no typed hook
     * fires.
     */
    private Class<T> clazz;

    public HttpCallback() {
    }

    public HttpCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    // 原始应答
    public void onSuccess(String url, String content, HttpResponse response) {
        onSucceed(content, url, response);
    }

    public void onSucceed(String result, String url, HttpResponse response) {
        if (clazz == null) {
            return;
        }
        int ret;
        String msg;
        T data;
        // Parses twice, once as a JSONObject for ret and msg and once with Gson into clazz;
        // malformed text or a type mismatch in either ends in onError(-1, "数据异常").
        try {
            JSONObject root = new JSONObject(result);
            // optInt gives 0 when ret is missing, which falls through to onError.
            ret = root.optInt("ret");
            msg = root.optString("msg");
            data = new Gson().fromJson(result, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            onError(-1, "数据异常");
            return;
        }
        if (ret == 1 || ret == -16) {
            onSuccess(data);
        } else if (ret == 2) {
            onResponse(data);
        } else {
            onError(ret, msg);
        }
    }

    protected void onSuccess(T data) {
    }

    protected void onError(int errorCode, String message) {
        onFailure(errorCode, message);
    }

    protected void onFailure(int errorCode, String message) {
    }

    // ret 2 的提示应答（实名弹窗、挂起订单、礼包提示），一个钩子的几个名字
    public void onResponse(T data) {
        showSmPopup(data);
    }

    public void showSmPopup(T data) {
        onPending(data);
    }

    public void onPending(T data) {
        onNotice(data);
    }

    public void onNotice(T data) {
    }
}
