// Stand-in for the Naver Map SDK's com.naver.maps.map.util.FusedLocationSource: the map's location
// source, which owns one permission request code.
package com.naver.maps.map.util;

import android.app.Activity;

import androidx.annotation.NonNull;

public class FusedLocationSource {

    private final int permissionRequestCode;

    public FusedLocationSource(@NonNull Activity activity, int permissionRequestCode) {
        this.permissionRequestCode = permissionRequestCode;
    }

    // True when the result belongs to this source's own request code.
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return requestCode == permissionRequestCode;
    }
}
