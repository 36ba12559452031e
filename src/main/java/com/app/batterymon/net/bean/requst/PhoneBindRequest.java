/*
 * Binds a phone number to the account, using a prefix and verification code.
 */
package com.app.batterymon.net.bean.requst;

public class PhoneBindRequest extends BaseRequest {

    /**
     * prefix 手机号前缀
     * phone 手机号
     * code 验证码
     *
     */

    public PhoneBindRequest(String token, String phone, String code, String prefix) {
        super(token);
        this.phone = phone;
        this.code = code;
        this.prefix = prefix;
    }

    public String phone;
    public String code;
    public String prefix;

}
