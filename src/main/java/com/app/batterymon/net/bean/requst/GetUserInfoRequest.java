/*
 * Carries only the account identity that BaseRequest derives from the token.
 */
package com.app.batterymon.net.bean.requst;

public class GetUserInfoRequest extends BaseRequest {

    public GetUserInfoRequest(String token) {
        super(token);
    }
}
