/*
 * Serializable seller record with no code or message; coordinates are strings and shopstart and
 * shopend are ints.
 */
package com.app.batterymon.net.bean.response;

import java.io.Serializable;

public class GetSellerInfoResponse implements Serializable {

    public int id;
    public String name;
    public String logo;
    public String picture;
    public String phone;
    public String addr;
    public String longitude;
    public String latitude;
    public int shopstart;
    public int shopend;
    public String averageprice;
    public String area;
}
