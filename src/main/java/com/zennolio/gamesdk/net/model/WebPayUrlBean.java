package com.zennolio.gamesdk.net.model;

/**
 * 扫码支付：data 为二维码内容
 */
public class WebPayUrlBean extends WebPlayJavaBean {
}
