/*
 * Stand-in for the Alipay SDK's PayTask (billing). No payment is made here: payV2 always answers the
 * unpaid/cancelled result (resultStatus "6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and showLoading are ignored; Alipay's payV2 runs the checkout for orderInfo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "");
        Log.i("xinxin", "PayTask stand-in: " + result);
        return result;
    }
}
