/*
 * Holds a single platform string, null when absent; PaySwtichBean inherits it unchanged.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 登录方式：platform 为渠道
 */
public class WxPlatform {
    private String platform;

    public String getPlatform() {
        return platform;
    }
}
