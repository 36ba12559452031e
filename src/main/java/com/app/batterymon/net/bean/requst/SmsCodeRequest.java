/*
 * Requests an SMS code; viewname is passed through as given.
 */
package com.app.batterymon.net.bean.requst;

public class SmsCodeRequest extends BaseRequest {

    public SmsCodeRequest(String phone, String prefix, String viewname) {
        this.phone = phone;
        this.prefix = prefix;
        this.viewname = viewname;
    }

    public String phone;
    public String prefix;
    public String viewname;

}
