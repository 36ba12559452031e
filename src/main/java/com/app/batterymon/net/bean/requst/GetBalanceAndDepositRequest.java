/*
 * Carries only the account identity that BaseRequest derives from the token.
 */
package com.app.batterymon.net.bean.requst;

public class GetBalanceAndDepositRequest extends BaseRequest {
    public GetBalanceAndDepositRequest(String token) {
        super(token);
    }
}
