/*
 * Checks an SMS code for a phone number, using package-private fields.
 */
package com.app.batterymon.net.bean.requst;

public class SnsCheckCodeRequest extends BaseRequest {

    public SnsCheckCodeRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    String phone;
    String code;
}
