/*
 * Carries an amount of money alongside the account identity.
 */
package com.app.batterymon.net.bean.requst;

public class ReferenceRequest extends BaseRequest {

    public ReferenceRequest(String token, double money) {
        super(token);
        this.money = money;
    }


    public double money;
}
