/*
 * Auto-login wait dialog: countdown ran out, or user switched account.
 */
package com.zennolio.gamesdk.callback;

/**
 * 自动登录等待框：倒计时结束 / 切换账号
 */
public interface XxSwiAccountCallBack {
    void timeOutLogin();

    void swiAccount();
}
