/*
 * Immutable event with one flag; isBindPhone returns the value given to the constructor.
 */
package com.zennolio.mobile.eventbus;

/**
 * 绑定手机结果
 */
public class BindPhoneEvent {
    private boolean bindPhone;

    public BindPhoneEvent(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }
}
