/*
 * Names the credit card to delete by id, with the account identity from BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

public class CreditCardDeleteRequest extends BaseRequest {

    /**
     * id 信用卡ID
     * pg 修改或者删除
     */

    public CreditCardDeleteRequest(String token, int id) {
        super(token);
        this.id = id;
    }

    public int id;
    /**
     * No constructor sets pg, so it stays null unless the caller assigns it.
     */
    public String pg;

}
