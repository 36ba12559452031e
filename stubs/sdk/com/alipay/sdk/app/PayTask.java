// Stand-in for the Alipay payment SDK (com.alipay.sdk:alipaysdk-android): a billing stand-in that answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's PayTask pays an order string from the server through the Alipay app or its payment
 * gateway, neither of which can be had here. This one answers every order unpaid: resultStatus
 * "4000" (order payment failed), never "9000" (paid).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The SDK's payV2 blocks until the payment ends and must not run on the main thread; nor may this. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("payV2 must not be called on the main thread");
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Unpaid: the billing stand-in did not pay order " + orderInfo);
        return result;
    }
}
