/*
 * Holds an integer status code, a message and a nested Data record for one saved card entry with
 * its owner's name, contact and address details.
 */
package com.app.batterymon.net.bean.response;

public class BankCardAddResponse {

    public int code;
    public String info;
    public Data data;

    /**
     * Non-static inner class, so each Data instance is tied to an enclosing BankCardAddResponse;
     * id is a String here, unlike the int id in BankCardListResponse.Card.
     */
    public class Data {

        public String id;
        public String country;
        public String first_name;
        public String last_name;
        public String email;
        public String mobile;
        public String zip;
        public String state;
        public String city;
        public String address;
        public String company;
        public String credit_card;
        public String identity;
        public String credit_email;
        public String remark;
        /**
         * Both timestamps are plain longs, so an unset value reads as 0.
         */
        public long create_time;
        public long update_time;
        public String facebook_id;
    }
}
