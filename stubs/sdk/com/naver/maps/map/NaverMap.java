// Stand-in for the Naver Map SDK's com.naver.maps.map.NaverMap: keeps the camera, location settings
// and the markers put on the map; it draws nothing.
package com.naver.maps.map;

import androidx.annotation.NonNull;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.util.FusedLocationSource;

import java.util.ArrayList;
import java.util.List;

public class NaverMap {

    // The real SDK starts over Seoul City Hall at zoom 14.
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(37.5666102, 126.9783881), 14);
    private FusedLocationSource locationSource;
    private LocationTrackingMode locationTrackingMode;
    private final List<Marker> markers = new ArrayList<>();

    NaverMap() {
    }

    @NonNull
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(@NonNull CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    // Moves the target and keeps the zoom.
    public void moveCamera(@NonNull CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, cameraPosition.zoom);
    }

    public void setLocationSource(FusedLocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public void setLocationTrackingMode(@NonNull LocationTrackingMode locationTrackingMode) {
        this.locationTrackingMode = locationTrackingMode;
    }

    // The markers currently on the map; Marker.setMap adds and removes itself here.
    @NonNull
    public List<Marker> getMarkers() {
        return markers;
    }
}
