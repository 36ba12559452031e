/*
 * Asks for one borrow order by id and uses no stored account identity.
 */
package com.app.batterymon.net.bean.requst;

public class BorrowInfoRequest extends BaseRequest {

    /**
     * orderid 订单ID
     */

    public BorrowInfoRequest(String orderid) {
        this.orderid = orderid;
    }

    public String orderid;
}
