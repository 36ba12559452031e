/*
 * Carries only an integer status code and a message, the same two fields BaseResponse declares,
 * without extending it.
 */
package com.app.batterymon.net.bean.response;

public class BankCardDeleteResponse {
    public int code;
    public String info;
}
