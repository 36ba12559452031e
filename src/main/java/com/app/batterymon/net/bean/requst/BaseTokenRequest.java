/*
 * Builds the same identity as BaseRequest from a token, then logs with the token masked.
 */
package com.app.batterymon.net.bean.requst;

import android.util.Log;

public class BaseTokenRequest extends BaseRequest {

    public BaseTokenRequest(String token) {
        super(token);
        Log.d(getClass().getName(), "token : " + (token != null ? "***" : null));
    }
}
