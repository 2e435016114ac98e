/*
 * Stand-in for the WeChat sign-in library "com.zennolio.thirdlogin": WeChat is not installed here, so a
 * sign-in request is only logged and nothing comes back.
 */
package com.zennolio.thirdlogin;

import android.app.Activity;
import android.util.Log;

public class OauthApi {

    private static final OauthApi instance = new OauthApi();

    public static OauthApi getInstance() {
        return instance;
    }

    public void sendReqToWx(Activity activity, OauthAPICallback callback) {
        Log.i("xinxin", "OauthApi stand-in: WeChat is not installed, no sign-in");
    }
}
