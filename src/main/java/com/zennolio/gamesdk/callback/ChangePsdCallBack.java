/*
 * Fired once a new password has been set during password recovery.
 */
package com.zennolio.gamesdk.callback;

/**
 * 找回密码：新密码设置成功
 */
public interface ChangePsdCallBack {
    void changePsdSucceed();
}
