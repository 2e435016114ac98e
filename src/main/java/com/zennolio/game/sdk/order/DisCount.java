/*
 * Serializable discount data with only getters, so each field keeps its default (0 or null) unless
 * it is filled from outside this class.
 */
package com.zennolio.game.sdk.order;

import java.io.Serializable;

/**
 * 订单折扣：has_discount 为 1 时显示折扣标签和折后价
 */
public class DisCount implements Serializable {
    /**
     * The default 0 means no discount is shown.
     */
    private int has_discount;
    private String discount_label;
    private String after_discount_money;

    public int getHas_discount() {
        return has_discount;
    }

    public String getDiscount_label() {
        return discount_label;
    }

    public String getAfter_discount_money() {
        return after_discount_money;
    }
}
