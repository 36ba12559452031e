/*
 * Holds a string code and message, a transaction id, and a Data record of the charged order whose
 * ids and amount are strings and whose timestamps are longs.
 */
package com.app.batterymon.net.bean.response;

public class RechargeResponse {

    public String code;
    public String info;
    public String transaction_id;
    public Data data;

    /**
     * Non-static inner class, so each Data keeps a reference to its enclosing RechargeResponse.
     */
    public class Data {

        public String oid;
        public String sid;
        public String amount;
        public String mobile;
        public String credit_card;
        public String expiration_date;
        public String order_title;
        public String transaction_ref_id;
        public String auth_transaction_id;
        public String invoice_number;
        public long create_time;
        public long update_time;
    }
}
