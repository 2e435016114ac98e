/*
 * Payment-retention choice: abandon the payment, or keep the payment open.
 */
package com.zennolio.gamesdk.callback;

/**
 * 支付挽留框：放弃支付 / 继续支付
 */
public interface PayOptionCallback {
    void onDisMiss();

    void onNotDismiss();
}
