/*
 * Email and password sign-in, built without reading stored preferences.
 */
package com.app.batterymon.net.bean.requst;

public class LoginEmailRequest extends BaseRequest {

    public LoginEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public LoginEmailRequest() {
    }


    public String password;
}
