/*
 * Serializable holder for a status code, a message and a list of Card records, so the whole result
 * can be written with Java serialization.
 */
package com.app.batterymon.net.bean.response;

import java.io.Serializable;
import java.util.List;

public class BankCardListResponse implements Serializable {

    public int code;
    public String info;
    /**
     * Stays null until assigned, since no default list is created, so callers must check before
     * iterating.
     */
    public List<Card> list;

    /**
     * Card is a non-static inner class, so serializing a Card also writes its enclosing
     * BankCardListResponse through the hidden outer reference; both classes implement Serializable
     * for that reason.
     */
    public class Card implements Serializable{

        /**
         * id and oid are ints here, while BankCardAddResponse.Data keeps id as a String.
         */
        public int id;
        public int oid;
        public int pay_mode;
        public String address;
        public String mobile;
        public String company;
        public String first_name;
        public String last_name;
        public String birthday;
        public String zip;
        public String identity;
        public String state;
        public String city;
        public String pg;
        public String token_name;
        public String password;
        public String active;
        public String remark;
        public String bank;
        public String expiration_date;
        public String credit_card;
        public String credit_email;
        public String country;
        public long create_time;
        public long update_time;
    }
}
