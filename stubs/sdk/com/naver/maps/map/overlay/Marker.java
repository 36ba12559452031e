// Stand-in for the Naver Map SDK's com.naver.maps.map.overlay.Marker: a marker kept on a NaverMap.
package com.naver.maps.map.overlay;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.NaverMap;

/**
 * Icon, anchor, perspective and caption are only stored here and nothing is shown, whereas the
 * SDK's Marker draws them on the map.
 */
public class Marker extends Overlay {

    private LatLng position;
    private OverlayImage icon;
    private NaverMap map;
    private PointF anchor;
    private boolean iconPerspectiveEnabled;
    private String captionText;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(@NonNull LatLng position) {
        this.position = position;
    }

    public void setIcon(@NonNull OverlayImage icon) {
        this.icon = icon;
    }

    // Moves the marker onto the given map (off the previous one); null removes it.
    public void setMap(NaverMap map) {
        if (this.map == map) {
            return;
        }
        if (this.map != null) {
            this.map.getMarkers().remove(this);
        }
        this.map = map;
        if (map != null) {
            map.getMarkers().add(this);
        }
    }

    public void setAnchor(@NonNull PointF anchor) {
        this.anchor = anchor;
    }

    public void setIconPerspectiveEnabled(boolean iconPerspectiveEnabled) {
        this.iconPerspectiveEnabled = iconPerspectiveEnabled;
    }

    public String getCaptionText() {
        return captionText;
    }

    public void setCaptionText(@NonNull String captionText) {
        this.captionText = captionText;
    }
}
