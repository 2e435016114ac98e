/*
 * Copies the two keys from the raw map. A null map or a missing key leaves that field null, so
 * callers must handle a null status or info; getResultInfo returns the result entry.
 */
package com.zennolio.gamesdk.widget.view;

import java.util.Map;

/**
 * 支付宝 payV2 的结果：resultStatus 和 result
 */
public class XxPayResult {
    private String resultStatus;
    private String result;

    public XxPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultInfo() {
        return result;
    }
}
