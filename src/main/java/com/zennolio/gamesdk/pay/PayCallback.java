/*
 * Listener for failures only; err is the message that the AliSdkPayDecorator callback receives in
 * onError.
 */
package com.zennolio.gamesdk.pay;

/**
 * 支付宝 SDK 下单失败的回调（成功的结果走 PayResultEvent）
 */
public interface PayCallback {
    void onFail(String err);
}
