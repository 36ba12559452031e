/*
 * Searches for sellers by keyword, by position, or both. Constructors that omit a field leave
 * search null or the coordinates 0.0.
 */
package com.app.batterymon.net.bean.requst;

public class GetSellerRequest extends BaseRequest {

    /**
     * longitude 经度
     * latitude 纬度
     * search 搜索关键字
     */

    public GetSellerRequest() {
    }

    public GetSellerRequest(String search) {
        this.search = search;
    }

    public GetSellerRequest(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * The float coordinates are widened to double, so float rounding carries into the stored
     * values.
     */
    public GetSellerRequest(String search, float longitude, float latitude) {
        this.search = search;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double longitude;
    public double latitude;
    public String search;


}
