/*
 * Tops up the balance either by app payment or by credit card, depending on which constructor is
 * used.
 */
package com.app.batterymon.net.bean.requst;

public class RechargeRequest extends BaseRequest {

    /**
     * pay_mode 充值方式
     * balance 充值金额
     * isAlipayAppPay 是否支付宝支付
     * creditid 信用卡id
     * code 验证码
     */

    public RechargeRequest(String token, int pay_mode, double balance, int isAlipayAppPay) {
        super(token);
        this.pay_mode = pay_mode;
        this.balance = balance;
        this.isAlipayAppPay = isAlipayAppPay;
    }

    /**
     * Card form: isAlipayAppPay stays 0, while the first form leaves creditid 0 and code and
     * currency null.
     */
    public RechargeRequest(String token, int pay_mode, double balance, int creditid, String code, String currency) {
        super(token);
        this.pay_mode = pay_mode;
        this.balance = balance;
        this.creditid = creditid;
        this.code = code;
        this.currency = currency;
    }

    public int pay_mode;
    public double balance;
    public int isAlipayAppPay;
    public int creditid;
    public String code;
    public String currency;

}
