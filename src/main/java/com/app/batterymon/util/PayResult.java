/*
 * Reads the status and result strings from a raw payment result map; a null map or a missing key
 * leaves that field null.
 */
package com.app.batterymon.util;

import java.util.Map;

/**
 * Alipay-style payment result. resultStatus "9000" means the payment succeeded.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
