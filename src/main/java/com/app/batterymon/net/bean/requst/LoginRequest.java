/*
 * Phone and password sign-in with a dialling prefix, without stored identity.
 */
package com.app.batterymon.net.bean.requst;

public class LoginRequest extends BaseRequest {


    public LoginRequest() {
    }

    public LoginRequest(String phone, String password, String prefix) {
        this.phone = phone;
        this.password = password;
        this.prefix = prefix;
    }

    public String phone;
    public String password;
    public String prefix;
}
