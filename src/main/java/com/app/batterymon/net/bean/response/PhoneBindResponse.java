/*
 * Holds code and message, both as strings.
 */
package com.app.batterymon.net.bean.response;

public class PhoneBindResponse {
    public String code;
    public String info;
}
