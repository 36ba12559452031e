/*
 * Asks for a seller's stock by sid; the no-arg form leaves sid 0.
 */
package com.app.batterymon.net.bean.requst;

public class GetSellerStockRequest extends BaseRequest {

    public GetSellerStockRequest() {

    }

    public GetSellerStockRequest(int sid) {
        this.sid = sid;
    }

    public int sid;
}
