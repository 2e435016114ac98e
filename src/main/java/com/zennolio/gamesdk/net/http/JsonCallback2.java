/*
 * Closes the LoadingDialog as soon as a raw response arrives, then parses and dispatches it like
 * JsonCallback, so the dialog is already gone when any hook runs.
 */
package com.zennolio.gamesdk.net.http;

import com.zennolio.gamesdk.widget.LoadingDialog;

public abstract class JsonCallback2<T> extends JsonCallback<T> {

    public JsonCallback2(Class<T> clazz) {
        super(clazz);
    }

    @Override
    public void onSuccess(String url, String content, HttpResponse response) {
        // 调用方在请求前自己显示的 LoadingDialog 随应答关闭
        LoadingDialog.dismiss();
        super.onSuccess(url, content, response);
    }
}
