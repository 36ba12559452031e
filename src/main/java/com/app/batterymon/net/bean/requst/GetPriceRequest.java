/*
 * Asks for a price by cid, along with the account identity from BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

public class GetPriceRequest extends BaseRequest {

    public GetPriceRequest(String token, String cid) {
        super(token);
        this.cid = cid;
    }

    public String cid;
}
