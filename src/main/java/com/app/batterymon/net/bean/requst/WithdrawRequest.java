/*
 * Withdraws an amount from the account identified through BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

public class WithdrawRequest extends BaseRequest {

    public WithdrawRequest(String token, double amount) {
        super(token);
        this.amount = amount;
    }


    public double amount;
}
