/*
 * Adds an int code to ret and msg; code stays 0 when the reply lacks it.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 是否已绑定手机：code 1 已绑定，-16 未绑定
 */
public class CheckBindPhonesBean extends BaseData {
    private int code;

    public int getCode() {
        return code;
    }
}
