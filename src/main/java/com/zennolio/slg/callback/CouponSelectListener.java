/*
 * Single callback that receives the selected coupon's code and its amount.
 */
package com.zennolio.slg.callback;

/**
 * 代金券列表里选中一张券（支付页进入时）
 */
public interface CouponSelectListener {
    void onCouponSelected(String couponCode, float couponMoney);
}
