/*
 * Holds three int counts, stock, devicenum and surplus, each 0 when unset.
 */
package com.app.batterymon.net.bean.response;

public class GetSellerStockResponose {
    public int stock;
    public int devicenum;
    public int surplus;
}
