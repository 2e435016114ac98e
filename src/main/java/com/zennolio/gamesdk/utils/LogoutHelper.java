/*
 * Sends the "unlogin" request through the shared HttpClient while showing a loading indicator, and
 * reports the outcome to an optional callback.
 */
package com.zennolio.gamesdk.utils;

import android.app.Activity;

import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.toast.ToastUtil;

public class LogoutHelper {
    /**
     * Without a network connection the user only sees a toast, and the callback is never called.
     */
    public static void requestLogout(Activity context, UnLoginServiceCallback callback){
        if (!AppUtils.isNetworkAvailable(context)){
            ToastUtil.show(context, "网络错误");
            return;
        }
        // The response is parsed as LoginReturn, but only success or failure is passed on. onNext
        // carries no data.
        HttpClient.getInstance().newRequest().path("unlogin")
                .showLoading(true, context, "正在注销")
                .build().execute(new JsonCallback<LoginReturn>(LoginReturn.class) {
            @Override
            protected void onSuccess(LoginReturn logOutObj) {
                if (callback != null){
                    callback.onNext();
                }
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                if (callback != null){
                    callback.onError(errorCode, message);
                }
            }
        });
    }
}
