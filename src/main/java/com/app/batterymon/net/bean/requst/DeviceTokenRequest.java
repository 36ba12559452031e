/*
 * Registers a device token for the account identified through BaseRequest.
 */
package com.app.batterymon.net.bean.requst;

public class DeviceTokenRequest extends BaseRequest {
    public String deviceToken;

    public DeviceTokenRequest(String token, String deviceToken) {
        super(token);
        this.deviceToken = deviceToken;
    }
}
