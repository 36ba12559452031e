// Stand-in for the Naver Map SDK's com.naver.maps.map.MapView: an empty view holding one NaverMap.
package com.naver.maps.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MapView extends FrameLayout {

    private final NaverMap naverMap = new NaverMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Delivered later on the main thread, as with the real SDK.
    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(naverMap));
    }

    // Nothing is rendered, so the lifecycle calls have nothing to do.
    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
