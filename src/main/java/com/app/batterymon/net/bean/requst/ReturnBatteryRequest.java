/*
 * Reports a returned battery with cabinet, battery, user and order. No identity is derived from
 * preferences.
 */
package com.app.batterymon.net.bean.requst;

public class ReturnBatteryRequest extends BaseRequest {

    public ReturnBatteryRequest(String cabinetid, String batteryid, int uid, String order_no) {
        this.batteryid = batteryid;
        this.cabinetid = cabinetid;
        this.order_no = order_no;
        this.uid = uid;
    }

    /**
     * These fields are package-private, unlike most fields in these request classes.
     */
    String batteryid;
    String cabinetid;
    int uid;
    String order_no;
}
