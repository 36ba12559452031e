// Stand-in for the Naver Map SDK's com.naver.maps.map.LocationTrackingMode: how the map follows the user.
package com.naver.maps.map;

public enum LocationTrackingMode {
    NoFollow
}
