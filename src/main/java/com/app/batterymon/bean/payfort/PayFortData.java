package com.app.batterymon.bean.payfort;

/**
 * Payment request data for PayFort. amount is in minor currency units, e.g. "1250" for 12.50.
 */
public class PayFortData {
    public String amount;
    public String command;
    public String currency;
    public String customerEmail;
    public String language;
    public String merchantReference;
    /** Saved card token; null when paying without a saved card. */
    public String token_name;
}
