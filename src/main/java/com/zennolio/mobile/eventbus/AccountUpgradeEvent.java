/*
 * Carries the account name; the class exposes no getter for it.
 */
package com.zennolio.mobile.eventbus;

/**
 * 账号升级成功，带新账号名
 */
public class AccountUpgradeEvent {
    private String account;

    public AccountUpgradeEvent(String account) {
        this.account = account;
    }
}
