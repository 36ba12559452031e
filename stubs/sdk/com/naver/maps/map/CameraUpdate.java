// Stand-in for the Naver Map SDK's com.naver.maps.map.CameraUpdate: a camera move for NaverMap.moveCamera.
package com.naver.maps.map;

import androidx.annotation.NonNull;

import com.naver.maps.geometry.LatLng;

public class CameraUpdate {

    final LatLng target;

    private CameraUpdate(LatLng target) {
        this.target = target;
    }

    @NonNull
    public static CameraUpdate scrollTo(@NonNull LatLng target) {
        return new CameraUpdate(target);
    }

    // Nothing is drawn, so the camera simply jumps to the target.
    @NonNull
    public CameraUpdate animate(@NonNull CameraAnimation animation, long durationMs) {
        return this;
    }
}
