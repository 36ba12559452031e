/*
 * Holds code as a String, unlike BaseResponse's int, plus a message.
 */
package com.app.batterymon.net.bean.response;

public class FindPasswordResponse {
    public String code;
    public String info;

}
