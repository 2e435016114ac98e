package com.zennolio.gamesdk.net.model;

/**
 * The fields are private and have no accessors, so only reflection reaches them.
 */
public class ExtensionDiscountBean {

    private String username;
    private int has_discount;
    private String after_discount_money;
    private String discount_label;
}
