/*
 * Serializable seller record like GetSellerInfoResponse, but with coordinates as doubles, opening
 * fields as strings and an extra shopimg field.
 */
package com.app.batterymon.net.bean.response;

import java.io.Serializable;

public class GetSellerResponse implements Serializable {

    public int id;
    public String name;
    public String logo;
    public String picture;
    public String phone;
    public String addr;
    /**
     * As primitives, both coordinates read 0.0 when unset, which looks the same as a real zero.
     */
    public double longitude;
    public double latitude;
    public String shopstart;
    public String shopend;
    public String averageprice;
    public String shopimg;
    public String area;
}
