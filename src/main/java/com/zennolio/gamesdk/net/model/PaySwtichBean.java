package com.zennolio.gamesdk.net.model;

/**
 * 支付方式：platform 为 "0" 时走渠道支付
 */
public class PaySwtichBean extends WxPlatform {
}
