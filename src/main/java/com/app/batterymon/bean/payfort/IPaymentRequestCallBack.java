package com.app.batterymon.bean.payfort;

/**
 * Receives the outcome of a PayFort payment. Screens treat 111 (no token), 333 (cancelled) and
 * 555 (failed) as failures and anything else as success.
 */
public interface IPaymentRequestCallBack {
    void onPaymentRequestResponse(int responseType, PayFortData responseData);
}
