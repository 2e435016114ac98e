/*
 * Keeps the Activity given at construction and, on each startPay, passes it with the order string
 * and order id to a new XxMobileSecurePayer.
 */
package com.zennolio.gamesdk.widget.view;

import android.app.Activity;

/**
 * 用支付宝 SDK 支付一个订单串，结果以 PayResultEvent 发出
 */
public class XxControlAllPay {
    private Activity activity;

    public XxControlAllPay(Activity activity) {
        this.activity = activity;
    }

    public void startPay(String orderInfo, String orderId) {
        new XxMobileSecurePayer().payWithAlipay(orderInfo, activity, orderId);
    }
}
