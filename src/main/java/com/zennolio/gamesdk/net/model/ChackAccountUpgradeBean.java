/*
 * Holds a single int state, which is 0 when the reply lacks the field.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 账号升级状态
 */
public class ChackAccountUpgradeBean {
    private int state;

    public int getState() {
        return state;
    }
}
