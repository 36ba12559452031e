/*
 * Holds the fields for adding a bank card; the constructor only fills the account identity through
 * BaseRequest, so the caller assigns every card field afterwards.
 */
package com.app.batterymon.net.bean.requst;

public class BankCardAddRequest extends BaseRequest {

    /**
     * first_name
     * last_name
     * credit_card
     * company
     * country
     * state
     * city
     * address
     * zip
     * credit_email
     */

    public BankCardAddRequest(String token) {
        super(token);
    }

    public String first_name;
    public String last_name;
    public String expiration_date;
    public String cvv;
    public String credit_card;
    public String identity;
    public String company;
    public String country;
    public String state;
    public String city;
    public String address;
    public String zip;
    public String credit_email;
    public String remark;
    /**
     * id and pay_mode stay 0 unless the caller assigns them.
     */
    public int id;
    public int pay_mode;

}
