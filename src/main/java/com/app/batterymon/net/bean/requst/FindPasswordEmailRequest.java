/*
 * Request carrying an email, password and code; the email field is inherited from BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

public class FindPasswordEmailRequest extends BaseRequest {

    /**
     * Implicitly calls BaseRequest() and passes no stored token.
     */
    public FindPasswordEmailRequest(String email, String password, String code) {
        this.email = email;
        this.password = password;
        this.code = code;
    }

    public String password;
    public String code;

}
