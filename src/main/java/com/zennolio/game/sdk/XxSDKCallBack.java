/*
 * Callback interface the game implements to get the init, login, logout, pay and exit results.
 */
package com.zennolio.game.sdk;

import com.zennolio.game.sdk.verify.XxUser;

/**
 * 游戏接入方收到的 SDK 结果
 */
public interface XxSDKCallBack {

    void onInitResult(int code);

    /**
     * @param user 登录用户，失败时为 null
     */
    void onLoginResult(XxUser user, boolean success);

    void onLogoutResult(int code);

    /**
     * @param code 10 成功，11 失败，33 取消
     */
    void onPayResult(int code);

    void onExitResult(boolean exit);
}
