/*
 * Integer status code and message only, the same shape as BaseResponse.
 */
package com.app.batterymon.net.bean.response;

public class ReturnBatteryResponse {
    public int code;
    public String info;

}
