/*
 * Uses only the no-arg base constructor, so login_type and token stay null.
 */
package com.app.batterymon.net.bean.requst;

public class RechargeReferenceRequest extends BaseRequest {
}
