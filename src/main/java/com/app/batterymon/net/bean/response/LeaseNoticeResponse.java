/*
 * Holds notice text plus int billing settings: free time, billing time and unit, basic fare and
 * time, per price and max billing time.
 */
package com.app.batterymon.net.bean.response;

public class LeaseNoticeResponse {

    public String str_notice;
    public int max_billing_time;
    public int freetime;
    public int billingtime;
    public int billingunit;
    public String str_billingunit;
    public int basic_fare;
    public int per_price;
    public int basic_time;

}
