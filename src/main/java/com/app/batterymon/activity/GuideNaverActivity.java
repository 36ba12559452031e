/*
 * Shows a Naver map centred on one seller passed in the launching intent, with a marker at the
 * seller's coordinates, and tracks the device location without moving the camera. onCreate
 * forwards the saved state to the map view, and initView asks for the map asynchronously. Once
 * onMapReady fires, location permissions are checked; if both are granted, GPS and network updates
 * are registered and the seller marker is placed. If they are missing they are requested, and a
 * grant in onRequestPermissionsResult re-enters onMapReady with the stored map. Activity lifecycle
 * callbacks are passed on to the map view, and onStop also detaches the location listener.
 */
package com.app.batterymon.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.app.batterymon.R;
import com.app.batterymon.net.bean.response.GetSellerResponse;
import com.app.batterymon.uiPlugin.RoundImageViewNoBorder;
import com.google.gson.Gson;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.LocationTrackingMode;
import com.naver.maps.map.MapView;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;
import com.naver.maps.map.overlay.OverlayImage;
import com.naver.maps.map.util.FusedLocationSource;

public class GuideNaverActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback , Overlay.OnClickListener, LocationListener {
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    private MapView mMapView;
    private Location mLastLocation;
    private LocationManager lm;
    private Location curLocation;
    private TextView mFreArea;
    private NaverMap mNaverMap;
    private Marker sellerMarker;
    public static final String TAG_SELLER_INFO = "TAG_SELLER_INFO";
    private GetSellerResponse mGetSellerResponse;
    private RoundImageViewNoBorder user;
    private FusedLocationSource locationSource;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1000;
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_naver);
        ((MapView) findViewById(R.id.guide_map_view)).onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Sets up the custom action bar and the default title, then starts loading the map. onMapReady
     * fires later, so nothing here touches the map itself.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        mFreArea = findViewById(R.id.fre_area);
        mFreArea.setText(getResources().getString(R.string.lable_my_path));

        mMapView = findViewById(R.id.guide_map_view);
        mMapView.getMapAsync(this);
        // Uses the same request code, 1000, as the manual permission request in onMapReady, so
        // results from either arrive in onRequestPermissionsResult under that code.
        locationSource = new FusedLocationSource(this, LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Reads the seller from the intent extra, then centres the camera on the seller at zoom 16. It
     * then places a clickable marker there, using the seller's name as the title and the address
     * as the caption. Any exception, including one from a missing extra, is caught and logged, and
     * the map is left without a marker.
     */
    private void initData(NaverMap naverMap) {
        try {
            mGetSellerResponse = (GetSellerResponse) getIntent().getSerializableExtra(TAG_SELLER_INFO);

            if (mGetSellerResponse != null)
                mFreArea.setText(mGetSellerResponse.name);
            LatLng sellerPoint = new LatLng(mGetSellerResponse.latitude, mGetSellerResponse.longitude);

            // Reusing the one marker means a second pass through onMapReady moves it instead of
            // adding another to the map.
            if (sellerMarker == null)
                sellerMarker = new Marker();

            CameraPosition cameraPosition = new CameraPosition(sellerPoint, 16.0);
            naverMap.setCameraPosition(cameraPosition);

            sellerMarker.setPosition(sellerPoint);
            sellerMarker.setMap(naverMap);
            sellerMarker.setOnClickListener(this);
            sellerMarker.setIcon(OverlayImage.fromResource(R.drawable.map_marker));
            // Anchor (1,1) puts the bottom-right corner of the icon on the seller point.
            sellerMarker.setAnchor(new PointF(1,1));
            sellerMarker.setIconPerspectiveEnabled(true);
            sellerMarker.setCaptionText(mGetSellerResponse.addr);
        }catch (Exception e){
            Log.d("TAG_LOG", "GetSellerResponse err=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * NoFollow shows the device location from locationSource without moving the camera, so the
     * view stays on the seller.
     */
    @Override
    public void onMapReady(@NonNull NaverMap naverMap) {
        naverMap.setLocationSource(locationSource);
        naverMap.setLocationTrackingMode(LocationTrackingMode.NoFollow);
        mNaverMap = naverMap;

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            int fineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            // Both permissions must already be granted. Otherwise they are requested, and this runs
            // again from onRequestPermissionsResult once they are.
            if (fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                // Both providers report to onLocationChanged with a minimum interval of 1000 ms
                // and a minimum movement of 1 metre.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
                // May be null when GPS has no cached fix.
                curLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                initData(naverMap);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, is checked. onMapReady then re-checks both
        // permissions and asks again if coarse location is still missing. mNaverMap stays null
        // until the map has been ready once.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && mNaverMap != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(mNaverMap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
        }
    }

    /**
     * Handles marker clicks. The overlay's tag is cast to a seller if one is present, and both
     * that seller and the intent's seller are logged as JSON. Returning false leaves the click
     * unconsumed.
     */
    @Override
    public boolean onClick(@NonNull Overlay overlay) {
        GetSellerResponse getSellerResponse = null;
        try {
            getSellerResponse = (GetSellerResponse) overlay.getTag();
        }catch (Exception e){
            e.printStackTrace();
        }

        if (getSellerResponse!= null) {
            Log.d("TAG_LOG", "getSellerResponse ==" + new Gson().toJson(getSellerResponse));
        }

        Log.d("TAG_LOG", "getSellerResponse ==" + new Gson().toJson(mGetSellerResponse));

        return false;
    }

    /**
     * 위도와 경도의 위치가 변경될 때 호출됨
     */
    @Override
    public void onLocationChanged(Location location) {
        // Keeps only the newest fix, from whichever provider reported last.
        mLastLocation = location;
    }
    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Location updates are dropped when the activity is hidden. onStart restarts only the map
     * view, not the listener.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
        // lm is only set once the map is ready
        if (lm != null) {
            lm.removeUpdates(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }



}
