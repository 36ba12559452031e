/*
 * Asks for one seller, whose id is taken from the sid argument; the no-arg form leaves id 0.
 */
package com.app.batterymon.net.bean.requst;

public class GetSellerInfoRequest extends BaseRequest {


    public GetSellerInfoRequest() {

    }

    public GetSellerInfoRequest(int sid) {
        this.id = sid;
    }

    public int id;


}
