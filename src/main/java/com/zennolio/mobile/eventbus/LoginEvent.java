/*
 * Immutable event carrying one integer code fixed at construction.
 */
package com.zennolio.mobile.eventbus;

/**
 * 登录框通知：1 关闭，2 换回手机号登录
 */
public class LoginEvent {
    private int code;

    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
