/*
 * Asks for a policy text by its numeric types value.
 */
package com.app.batterymon.net.bean.requst;

public class PolicyRequest extends BaseRequest {

    public PolicyRequest(int types) {
        this.types = types;
    }

    public int types;
}
