/*
 * Integer status code and message only, matching BaseResponse's fields.
 */
package com.app.batterymon.net.bean.response;

public class WithdrawResponse {
    public int code;
    public String info;
}
