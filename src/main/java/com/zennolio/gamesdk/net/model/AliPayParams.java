package com.zennolio.gamesdk.net.model;

/**
 * 支付宝 SDK 支付：data 为订单串
 */
public class AliPayParams extends WebPlayJavaBean {
}
