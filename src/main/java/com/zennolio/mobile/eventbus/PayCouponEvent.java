/*
 * Immutable event carrying the coupon amount as a float and its code, both fixed at construction.
 */
package com.zennolio.mobile.eventbus;

/**
 * 支付时选中的代金券：金额和券码
 */
public class PayCouponEvent {
    private float price;
    private String code;

    public PayCouponEvent(float price, String code) {
        this.price = price;
        this.code = code;
    }

    public float getPrice() {
        return price;
    }

    public String getCode() {
        return code;
    }
}
