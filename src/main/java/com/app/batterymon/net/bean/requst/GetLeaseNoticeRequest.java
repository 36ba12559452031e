/*
 * Carries the account identity; sid stays 0 until the caller assigns it.
 */
package com.app.batterymon.net.bean.requst;

public class GetLeaseNoticeRequest extends BaseRequest {

    public GetLeaseNoticeRequest(String token) {
        super(token);
    }


    public int sid;

}
