// Stand-in for the Naver Map SDK's com.naver.maps.geometry.LatLng: a latitude/longitude pair.
package com.naver.maps.geometry;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
