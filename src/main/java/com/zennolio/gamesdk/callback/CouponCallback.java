/*
 * Hands back the chosen coupon's code together with its price value.
 */
package com.zennolio.gamesdk.callback;

/**
 * 选中的代金券
 */
public interface CouponCallback {
    void finish(String code, float price);
}
