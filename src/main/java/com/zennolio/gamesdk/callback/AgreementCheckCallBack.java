/*
 * Single callback fired when the user accepts the user agreement.
 */
package com.zennolio.gamesdk.callback;

/**
 * 用户协议：点击同意
 */
public interface AgreementCheckCallBack {
    void agreeClick();
}
