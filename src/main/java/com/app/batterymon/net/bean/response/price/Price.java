/*
 * Serializable price and account snapshot: amount and ceiling as strings, balance and deposit as
 * doubles, an enough flag and int billing settings named like those in LeaseNoticeResponse.
 */
package com.app.batterymon.net.bean.response.price;

import java.io.Serializable;

public class Price implements Serializable{
    public int id;
    public String amount;
    public String currency;
    //注意,这里是平台使用的货币符号
    public String currency_symbol;
    public boolean enough;
    //账户余额
    public double balance;
    public double deposit;
    public int freetime;
    public int billingtime;
    public int billingunit;
    //最大的限制金额
    public String ceiling;
}
