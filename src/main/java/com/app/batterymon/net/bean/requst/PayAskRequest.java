/*
 * Queries a payment by its Moid, with the account identity from BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

public class PayAskRequest extends BaseRequest {

    /**
     * Moid 订单ID
     */

    public PayAskRequest(String token, String Moid) {
        super(token);
        this.Moid = Moid;
    }

    public String Moid;



}
