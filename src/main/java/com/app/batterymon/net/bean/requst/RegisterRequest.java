/*
 * Registers a phone account with a password, code and prefix.
 */
package com.app.batterymon.net.bean.requst;

public class RegisterRequest extends BaseRequest {

    public RegisterRequest(String phone, String password, String code, String prefix) {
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
