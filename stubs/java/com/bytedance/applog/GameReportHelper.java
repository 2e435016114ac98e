/*
 * Stand-in for the ByteDance AppLog SDK (ad attribution): game events are only logged.
 */
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
            String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.log("purchase " + contentId + " x" + contentNum + " " + paymentChannel + " success=" + isSuccess
                + " amount=" + currencyAmount);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.log("register " + method + " " + isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.log("login " + method + " " + isSuccess);
    }
}
