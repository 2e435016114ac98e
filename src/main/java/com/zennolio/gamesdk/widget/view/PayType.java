/*
 * Holds the two channel codes with getters only. Nothing in the class assigns them, so an unset
 * field reads as null.
 */
package com.zennolio.gamesdk.widget.view;

/**
 * ali_switch 的应答：支付宝和花呗各走 SDK（alipay_aop / ym_hb_aop）还是 H5（ali_wap / ym_hb_wap）
 */
public class PayType {
    private String pay_do;
    private String hb_pay_do;

    public String getPay_do() {
        return pay_do;
    }

    public String getHb_pay_do() {
        return hb_pay_do;
    }
}
