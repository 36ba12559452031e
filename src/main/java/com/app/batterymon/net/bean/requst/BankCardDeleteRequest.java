/*
 * Names the bank card to delete by id, with the account identity set by BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

public class BankCardDeleteRequest extends BaseRequest {

    /**
     * id 银行卡ID
     */

    public BankCardDeleteRequest(String token, int id) {
        super(token);
        this.id = id;
    }

    public int id;

}
