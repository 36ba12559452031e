package com.app.batterymon.net.bean.requst;

public class CreditCardAddRequest extends BaseRequest {

    /**
     * uid 用户ID
     * credit_card 信用卡号
     * expiration_mm 信用卡月份
     * expiration_yy 信用卡年份
     * pwd_2digit 交易密码
     * birth 出生日期
     */

    public CreditCardAddRequest(String token) {
        // The caller assigns the card fields afterwards. uid, id and pay_mode stay 0 if not set.
        super(token);
    }

    public int uid;

    public String credit_card;
    public String expiration_mm;
    public String expiration_yy;
    public String pwd_2digit;
    public String birth;
    public String mobile;
    public int id;
    public int pay_mode;

}
