/*
 * Holds a string code, an error message under errmsg rather than info, and an int time.
 */
package com.app.batterymon.net.bean.response;

public class SmsCodeResponse {
    public String code;
    public String errmsg;
    public int time;
}
