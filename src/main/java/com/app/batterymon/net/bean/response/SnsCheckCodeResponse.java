/*
 * Holds an int code with both info and msg message strings.
 */
package com.app.batterymon.net.bean.response;

public class SnsCheckCodeResponse {
    public int code;
    public String info;
    public String msg;
}
