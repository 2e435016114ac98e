/*
 * Immutable event whose tag, fixed at construction, lets subscribers tell notifications apart.
 */
package com.zennolio.mobile.eventbus;

/**
 * 按标签区分的通知，如 close_login_dialog
 */
public class EventString {
    private String tag;

    public EventString(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
