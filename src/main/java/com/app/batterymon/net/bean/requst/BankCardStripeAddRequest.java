/*
 * Carries a token from Stripe for a new card, alongside the account identity from BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

public class BankCardStripeAddRequest extends BaseRequest {

    public String stripe_token;

    public BankCardStripeAddRequest(String token, String stripe_token) {
        super(token);
        this.stripe_token = stripe_token;
    }
}
