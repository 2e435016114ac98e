/*
 * Holds a single data string, which the subclasses reuse for their own payloads.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 支付下单的应答：data 为支付页地址（或二维码内容、支付宝订单串）
 */
public class WebPlayJavaBean {
    private String data;

    public String getData() {
        return data;
    }
}
