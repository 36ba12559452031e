/*
 * Holds an integer status code and message plus device, cabinet and order identifiers as strings.
 */
package com.app.batterymon.net.bean.response;

public class BorrowResponse {
    public int code;
    public String info;
    public String deviceid;
    public String cabinetid;
    public String orderid;

}
