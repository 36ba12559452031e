/*
 * Carries a card authorisation for a store (sid) and card (creditid): an amount, a verification
 * code and a currency, sent with a fixed pay_mode.
 */
package com.app.batterymon.net.bean.requst;

public class BankCardAuthRequest extends BaseRequest {

    /**
     * creditid 信用卡ID
     * amount 认证金额
     * code 验证码
     * currency 货币
     */

    public BankCardAuthRequest(String token, int sid, int creditid, double amount, String code, String currency) {
        super(token);
        this.sid = sid;
        this.creditid = creditid;
        this.amount = amount;
        this.code = code;
        this.currency = currency;
    }

    public int sid;
    public int creditid;
    public double amount;
    public String code;
    /**
     * The "5" initializer never reaches a built object, because the constructor always replaces it
     * with its currency argument, even null.
     */
    public String currency = "5";

    /**
     * No constructor changes this, so every instance carries "5".
     */
    public String pay_mode = "5";

}
