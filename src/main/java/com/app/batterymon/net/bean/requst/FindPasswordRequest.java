/*
 * Resets a password from a phone number, its prefix and a verification code, without any stored
 * account identity.
 */
package com.app.batterymon.net.bean.requst;

public class FindPasswordRequest extends BaseRequest {

    public FindPasswordRequest(String phone, String password, String code, String prefix) {
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.prefix = prefix;
    }

    public String phone;
    public String password;
    public String code;
    public String prefix;

}
