// Stand-in for the Naver Map SDK's com.naver.maps.map.overlay.OverlayImage: a marker icon by resource id.
package com.naver.maps.map.overlay;

import androidx.annotation.NonNull;

public class OverlayImage {

    private final int resourceId;

    private OverlayImage(int resourceId) {
        this.resourceId = resourceId;
    }

    @NonNull
    public static OverlayImage fromResource(int resourceId) {
        return new OverlayImage(resourceId);
    }
}
