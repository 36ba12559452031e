/*
 * Shows a map with two markers: the user's position and one seller passed in the intent. The
 * MapView gets the activity's lifecycle calls and reports back through onMapReady. That callback
 * stores the map, then initData places the position marker at coordinates held by MainActivity and
 * adds the seller marker. In parallel, requestLocation connects a GoogleApiClient, and onConnected
 * feeds the last known fix and later fixes to updateLocation, which moves the same position
 * marker. The locationInited flag, shared by both paths, lets the camera be centred only once.
 */
package com.app.batterymon.activity;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.net.bean.response.GetSellerResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

public class GuideActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap
        .OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{


    /**
     * Intent extra key whose value must be a serializable GetSellerResponse for the seller marker
     * to appear.
     */
    public static final String TAG_SELLER_INFO = "TAG_SELLER_INFO";

    private MapView mMapView;
    private GoogleMap googleMap;
    private Marker markerMyLocation;

    /**
     * Set once the camera has been centred, by initData or updateLocation; after that only markers
     * move.
     */
    private boolean locationInited = false;



    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        // Starts the location connection while the map is still loading, so a fix may arrive
        // before googleMap is set.
        requestLocation();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {


        // Initializes the Maps classes before BitmapDescriptorFactory is used for the marker
        // icons.
        MapsInitializer.initialize(getApplicationContext());

        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(this);


        //add marker
        initData();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try{
            Log.d("TAG_LOG","onConnected err="+connectionResult.getErrorMessage());
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        try{
            Log.d("TAG_LOG","onConnectionSuspended="+i);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void
    onConnected(Bundle connectionHint) {
        // Without location permission the fused API throws SecurityException; it is caught
        // silently and no updates are requested.
        try{

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(mLastLocation!=null){
                Log.d("TAG_LOG","mLastLocation  getLatitude=="+mLastLocation.getLatitude()+"   "+mLastLocation
                        .getLongitude());
                updateLocation();
            }

            // Asks for balanced-power fixes about every 10 seconds and accepts them as often as
            // every 3 seconds, delivered on the main looper.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(3000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationCallback(){
                @Override
                public void onLocationResult (final LocationResult locationResult){
                    super.onLocationResult(locationResult);
                    Location location = locationResult.getLastLocation();
                    if(location!=null){
                        mLastLocation = location;
                        updateLocation();
                    }
                }
            }, Looper.getMainLooper());

        }catch(SecurityException se){

        }catch (Exception ex){
            Log.d("TAG_LOG","onConnected err="+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Centres at zoom 15 with no tilt or bearing. If googleMap is not set yet, the exception is
     * caught and this fix is skipped, and a later update places the marker.
     */
    private void updateLocation(){
        try{
            CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng
                    (mLastLocation
                    .getLatitude(), mLastLocation.getLongitude()), 15.0f, 0f, 0f));
            // The camera moves only once, on whichever of initData or updateLocation first has the
            // map. Later fixes move only the marker.
            if(!locationInited){
                googleMap.moveCamera(center);
                locationInited = true;
            }

            LatLng myPosition = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());


            // There is a single position marker: it is created on first use by this method or
            // initData, and after that it is only moved.
            if (markerMyLocation==null){
                MarkerOptions options = new MarkerOptions().position(myPosition).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.core));
                markerMyLocation = googleMap.addMarker(options);
            }else {
                markerMyLocation.setPosition(myPosition);
            }



        }catch (Exception ex){
            ex.printStackTrace();
        }
    }




    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        ((TextView)findViewById(R.id.fre_area)).setText(getResources().getString(R.string.lable_my_path));


        // 获取地图控件引用
        mMapView = (MapView)findViewById(R.id.map);
        // Passes no saved state to the MapView. The map arrives asynchronously in onMapReady.
        mMapView.onCreate(null);
        mMapView.getMapAsync(this);


    }

    /**
     * Called only from onMapReady, so googleMap is set here. The two blocks have separate catch
     * clauses, so a failure in the first does not stop the seller marker.
     */
    private void initData() {

        try{
            // Reads coordinates held by MainActivity.mainActivity. If it or getSellerRequest
            // is null, this block is skipped via the catch.
            LatLng myPosition = new LatLng(MainActivity.mainActivity.getSellerRequest.latitude,
                    MainActivity.mainActivity.getSellerRequest.longitude);
            if (markerMyLocation==null){
                MarkerOptions options = new MarkerOptions().position(myPosition).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.core));
                markerMyLocation = googleMap.addMarker(options);
            }else {
                markerMyLocation.setPosition(myPosition);
            }
            CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng
                    (MainActivity.mainActivity.getSellerRequest.latitude,
                    MainActivity.mainActivity.getSellerRequest.longitude),
                    15.0f, 0f, 0f));
            if(!locationInited){
                locationInited = true;
                googleMap.moveCamera(center);
            }



        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{

            // A missing or wrong extra gives null or a cast failure; it is logged and no seller
            // marker is added.
            GetSellerResponse inGetSellerResponse = (GetSellerResponse) getIntent().getSerializableExtra
                    (TAG_SELLER_INFO);

                    LatLng latLng = new LatLng(inGetSellerResponse.latitude, inGetSellerResponse.longitude);
                    MarkerOptions markerOp = new MarkerOptions().position(latLng).title(inGetSellerResponse.name)
                            .snippet(inGetSellerResponse.addr).icon(BitmapDescriptorFactory.fromResource(R
                                    .drawable.icon));
                    Marker marker =  googleMap.addMarker(markerOp);
                    // Stores the seller object on the marker so that onMarkerClick can read it
                    // back.
                    marker.setTag(inGetSellerResponse);
        }catch (Exception ex){
            Log.d("TAG_LOG","GetSellerResponse err="+ex.getMessage());
            ex.printStackTrace();
        }






    }

    /**
     * Clears the camera flag so the first fix or initData will centre the map.
     */
    private void requestLocation() {
        locationInited = false;

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
        Log.d("TAG_LOG","requestLocation");
    }



    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Disconnects the location client when the screen is destroyed.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }



    @Override
    public boolean onMarkerClick(Marker marker) {

        GetSellerResponse getSellerResponse = null;
        try{
            getSellerResponse =(GetSellerResponse) marker.getTag();
        } catch (Exception ex){
            ex.printStackTrace();
        }


        if(getSellerResponse != null){
            String jsonResp = new Gson().toJson(getSellerResponse);
            Log.d("TAG_LOG","getSellerResponse =="+jsonResp);
        }


        // Returning false keeps the map's default click behaviour, which shows the marker's title
        // and snippet and moves the camera to it.
        return false;
    }



    public void onClick(View v){

        switch (v.getId()){
            case R.id.arrow_finish:
                finish();
                break;
        }


    }
}
