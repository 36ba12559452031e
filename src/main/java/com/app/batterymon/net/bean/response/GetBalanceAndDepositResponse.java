/*
 * Holds balance and deposit as strings alongside an integer code and message.
 */
package com.app.batterymon.net.bean.response;

public class GetBalanceAndDepositResponse {
    public String balance;
    public String deposit;
    public int code;
    public String info;
}
