/*
 * Holds an integer status code, a message and a list of Leaseorder records.
 */
package com.app.batterymon.net.bean.response;

import java.util.List;

public class BorrowHistoryResponse {
    public int code;
    public String info;
    public List<Leaseorder> leaseorder;
}
