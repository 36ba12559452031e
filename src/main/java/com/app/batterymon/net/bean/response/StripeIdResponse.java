/*
 * Holds an int code, a msg text and a Stripe customer id string.
 */
package com.app.batterymon.net.bean.response;

public class StripeIdResponse {


    public int code;
    public String msg;
    public String stripe_customer_id;
}
