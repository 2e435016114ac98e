/*
 * Holds the pay code and message. Only payCode has a getter, so subscribers cannot read msg.
 */
package com.zennolio.mobile.eventbus;

/**
 * 支付结果：10 成功，其它码（11、33、10032）由收到方再查单
 */
public class PayResultEvent {
    private int payCode;
    private String msg;

    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }
}
