/*
 * Holds code and message as strings; the trailing notes show sample values.
 */
package com.app.batterymon.net.bean.response;

public class RegisterResponse {
    public String code;	// 200
    public String info;	// ok

}
