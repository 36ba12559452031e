/*
 * Carries only the account identity that BaseRequest derives from the token.
 */
package com.app.batterymon.net.bean.requst;

public class GetRechargeInfoRequest extends BaseRequest {
    public GetRechargeInfoRequest(String token) {
        super(token);
    }
}
