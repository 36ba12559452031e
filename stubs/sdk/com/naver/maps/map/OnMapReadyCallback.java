// Stand-in for the Naver Map SDK's com.naver.maps.map.OnMapReadyCallback: told when the map can be used.
package com.naver.maps.map;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull NaverMap naverMap);
}
