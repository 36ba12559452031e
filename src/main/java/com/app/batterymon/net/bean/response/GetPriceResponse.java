/*
 * Serializable holder of code, message, one Price and an int seller; it serializes only because
 * Price also implements Serializable.
 */
package com.app.batterymon.net.bean.response;

import com.app.batterymon.net.bean.response.price.Price;

import java.io.Serializable;

public class GetPriceResponse implements Serializable{

    public int code;
    public String info;
    public Price price;
    public int seller;


}
