/*
 * Asks for a code to be sent to an email address. No preferences are read, so login_type stays
 * null.
 */
package com.app.batterymon.net.bean.requst;

public class EmailCodeRequest extends BaseRequest {

    public EmailCodeRequest(String email) {
        this.email = email;
    }

}
