/*
 * Third-party login result: the logged-in XxUser, or error code and message.
 */
package com.zennolio.gamesdk.callback;

import com.zennolio.game.sdk.verify.XxUser;

/**
 * 第三方登录结果
 */
public interface LoginForResultListern {
    void onSucceed(XxUser user);

    void onError(int code, String msg);
}
