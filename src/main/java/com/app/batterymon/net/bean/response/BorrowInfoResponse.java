/*
 * Wraps a single Leaseorder, with no code or message fields of its own.
 */
package com.app.batterymon.net.bean.response;

public class BorrowInfoResponse {
    public Leaseorder leaseorder;
}
