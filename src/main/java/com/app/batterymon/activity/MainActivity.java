/*
 * Main map screen: it applies the saved language, asks for permissions, shows the Naver map and
 * keeps a "my location" marker moving with device fixes. Each location fix goes through
 * updateLocation, which moves the camera and reloads nearby sellers from the server when the
 * position has moved far enough. Each seller becomes a tagged marker; tapping one fetches that
 * seller's stock. A background check compares the installed version with the latest and offers a
 * store link, and back must be pressed twice to quit. The static mainActivity and helpListResponse
 * fields expose state to other screens.
 */
package com.app.batterymon.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.batterymon.BuildConfig;
import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.apiUtil.BorrowUtil;
import com.app.batterymon.apiUtil.LoginUtil;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.GetSellerRequest;
import com.app.batterymon.net.bean.requst.GetSellerStockRequest;
import com.app.batterymon.net.bean.response.GetSellerResponse;
import com.app.batterymon.net.bean.response.GetSellerStockResponose;
import com.app.batterymon.net.bean.response.HelpListResponse;
import com.app.batterymon.uiPlugin.RoundImageViewNoBorder;
import com.app.batterymon.util.ApiCallback;
import com.app.batterymon.util.CommonDialog;
import com.app.batterymon.util.LanguageConfig;
import com.app.batterymon.util.NumberUtil;
import com.app.batterymon.util.VersionChecker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraAnimation;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.LocationTrackingMode;
import com.naver.maps.map.MapView;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;
import com.naver.maps.map.overlay.OverlayImage;
import com.naver.maps.map.util.FusedLocationSource;
import com.squareup.okhttp.Request;
import com.wxh.zxinglibrary.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click listener for views, map ready callback, marker click listener and
 * LocationManager listener, so each of those callbacks below is reached through this instance.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener , OnMapReadyCallback, Overlay.OnClickListener ,LocationListener {

    public static final String MAIN_TAG="TAG_LOG";
    private static final int PERMISSIONS_REQUEST_CODE = 6001;
    /**
     * Request code for the QR scanner; onActivityResult acts only on results carrying this code
     * and RESULT_OK.
     */
    public static int REQUEST_CODE_SCAN = 111;

    private RoundImageViewNoBorder user;
    private MapView mapView;
    private NaverMap naverMap;
    private FusedLocationSource locationSource;
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final int EXIT_CODE = 0x76;
    private boolean isExit=false;
    /**
     * Seller markers currently on the map; updateSeller detaches and clears them before adding the
     * markers of a new response.
     */
    private ArrayList<Marker> markerList = new ArrayList<>();
    /**
     * Set in initView and reset to null in finish, so it is null before the screen is built and
     * after it finishes.
     */
    public static MainActivity mainActivity;
    private LocationManager lm;
    private Marker markerMyLocation;
    /**
     * Filled by the customer service request in initData; it stays null until that request
     * answers, and an error leaves it unchanged.
     */
    public static HelpListResponse helpListResponse;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The locale is set before super.onCreate and setContentView so the inflated layout
        // already uses it: "zh" maps to Locale.CHINA, "korean" to Locale.KOREA, and any other
        // value such as "en" becomes new Locale("en"); an empty setting keeps the device locale.
        Configuration configuration = getResources().getConfiguration();
        String setLanguage = LanguageConfig.getUserLanguage(this);
        if (!setLanguage.isEmpty()) {
            if (setLanguage.equals("zh")) {
                configuration.setLocale(Locale.CHINA);
            }else if (setLanguage.equals("korean")) {
                configuration.setLocale(Locale.KOREA);
            }else{
                configuration.setLocale(new Locale(setLanguage));
            }
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        Log.d(MAIN_TAG,"Environment.getExternalStorageDirectory()=="+ Environment.getExternalStorageDirectory().getAbsolutePath());
        setContentView(R.layout.activity_main);
        ((MapView) findViewById(R.id.map_view)).onCreate(savedInstanceState);
        // The permission request returns at once, so reLoad runs now with whatever is granted, and
        // onRequestPermissionsResult runs reLoad again once the user grants.
        checkPermission();
        reLoad();
        appCheckUpdate();

    }

    /**
     * Runs the checker on a new thread and only switches to the UI thread to show the dialog; any
     * failure is only logged, so no dialog appears.
     */
    private void appCheckUpdate() {
        VersionChecker versionChecker = new VersionChecker();
        try {
            Log.d(MAIN_TAG,"appCheckUpdate start");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The result is awaited on this worker thread; a null result skips the
                        // comparison.
                        String mLatestVersionName = versionChecker.execute().get();
                        Log.d(MAIN_TAG,"versionChecker mLatestVersionName="+mLatestVersionName+"   current="+BuildConfig.VERSION_NAME);
                        if (mLatestVersionName != null) {
                            // versions are compared segment by segment as numbers, a missing one counting as 0
                            String[] currentVersion = BuildConfig.VERSION_NAME.split("\\."), newestVersion = mLatestVersionName.split("\\.");
                            int order = 0;
                            // The loop stops at the first unequal segment: current "1.2" against
                            // latest "1.10" gives 1 = 1, then 10 > 2, so order is 1 and the dialog
                            // shows; "1.2" against "1.2.0" ends at 0. A non-numeric segment throws
                            // and lands in the catch below.
                            for (int i = 0; order == 0 && i < Math.max(currentVersion.length, newestVersion.length); i++)
                                order = Integer.compare(i < newestVersion.length ? Integer.parseInt(newestVersion[i]) : 0, i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0);
                            if (order > 0) {
                                // Dialogs must be built on the UI thread, and this code runs on
                                // the worker thread.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            new CommonDialog.Builder(MainActivity.this)
                                                    .setMessage(getString(R.string.label_upgrade_tip)+" "+mLatestVersionName+"?")
                                                    .setRightTextView(new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            // The market URI opens the store app; when no
                                                            // activity can handle it, the same intent is
                                                            // retargeted at the store web page.
                                                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                                startActivity(intent);
                                                            }else {
                                                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    }).create().show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }catch (Exception e ){
                        Log.d(MAIN_TAG,"test ee="+e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }catch (Exception e){
            Log.d(MAIN_TAG,"test e="+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Can run twice, from onCreate and after permissions are granted; each run re-wires the views,
     * creates a new FusedLocationSource, asks for the map again (so onMapReady repeats) and
     * re-fetches customer service data.
     */
    private void reLoad() {
        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_main);
        user = (RoundImageViewNoBorder) findViewById(R.id.user);
        user.setOnClickListener(this);
        findViewById(R.id.btnLanguage).setOnClickListener(this);
        mapView = (MapView)findViewById(R.id.map_view);
        mapView.getMapAsync(this);

        locationSource =
                new FusedLocationSource(this, LOCATION_PERMISSION_REQUEST_CODE);
        mainActivity = this;
    }

    private void initData() {

        // Fetches customer service data once per reLoad and keeps it in the static
        // helpListResponse for other screens.
        ApiUrlUtIL.getCustomerService(this, new ApiCallback<HelpListResponse>() {
            @Override
            public void onError(int code, String message) {
                Log.d(MAIN_TAG,"getCustomerService fail="+message);
            }

            @Override
            public void onResponse(HelpListResponse response) {
                helpListResponse = response;
            }
        });

    }

    /**
     * All three permissions are requested together as soon as any one of them is missing, with
     * PERMISSIONS_REQUEST_CODE so the result is routed to reLoad.
     */
    private void checkPermission() {
        try {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE
                }, PERMISSIONS_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the location source reports the result as its own (it was created with
        // LOCATION_PERMISSION_REQUEST_CODE), nothing else here runs for it.
        if (locationSource.onRequestPermissionsResult(
                requestCode, permissions, grantResults)) {
            return;
        }
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // Only the first entry, fine location, decides whether reLoad runs; camera or
                // phone state may still be denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    reLoad();
                } else {
                    Toast.makeText(this, "please check the permissions", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
        // Updates removed in onStop are registered again once onMapReady has set lm.
        if (lm != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // User info is fetched again on every resume, so returning from login or wallet screens
        // refreshes it.
        MyApplication.myApplication.updateUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
        // This stops the GPS and network updates registered in onMapReady (lm is set there).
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
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty bundle is stored under MAPVIEW_BUNDLE_KEY when none exists, and the map view
        // then writes its own state into outState.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // With content "a/b/ABC123" the id is "ABC123"; empty content yields an empty
                    // id and the toast, while null content or "/" (which splits to no elements)
                    // throws and reaches the same toast in the catch.
                    String contents = data.getStringExtra("codedContent");
                    Log.d("TAG_LOG", "RESULT=========" + contents);
                    // the device id is the last path segment of the scanned code
                    String[] strList = contents.split("/");
                    String id = strList[strList.length -1];
                    Log.d("TAG_LOG","id=="+id);
                    if (!TextUtils.isEmpty(id)){
                        BorrowUtil.getPriceInfo(this,id);
                    }else{
                        Toast.makeText(this,getResources().getString(R.string.toast_qr_code_data_parse_fail),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this,getResources().getString(R.string.toast_qr_code_data_parse_fail),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the static reference so other code no longer reaches a finishing screen.
        mainActivity = null;
    }

    @Override
    public void onClick(View v) {
        // User, wallet and scan actions depend on LoginUtil.isLogined(): the user icon goes to the
        // user center or phone login, while wallet and scan fall back to RegisterActivity;
        // scanning is started for a result handled in onActivityResult.
        switch (v.getId()) {
            case R.id.user:
                if (LoginUtil.isLogined()){
                    startActivity(new Intent(MainActivity.this,UserCenterActivity.class));
                }else{
                    startActivity(new Intent(MainActivity.this,PhoneLoginActivity.class));
                }
                break;
            case R.id.service:
                Intent serviceIntent =new Intent(MainActivity.this,CustomerServiceActivity.class);
                startActivity(serviceIntent);
                break;
            case R.id.wallet:
                if (LoginUtil.isLogined()){
                    startActivity(new Intent(MainActivity.this,WalletActivity.class));
                }else{
                    startActivity(new Intent(MainActivity.this,RegisterActivity.class));
                }
                break;
            case R.id.list:
                Intent shopListIntent = new Intent(MainActivity.this, ShopListActivity.class);
                startActivity(shopListIntent);
                break;
            case R.id.sacn_code:
                if (LoginUtil.isLogined()){
                    Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }else{
                    startActivity(new Intent(MainActivity.this,RegisterActivity.class));
                }
                break;
            case R.id.position:
                try {
                    updateLocation(true);
                }catch (Exception e){

                }
                break;
            case R.id.btnLanguage:
                ChooseLanguageActivity.start(MainActivity.this);
                break;
        }
    }

    /**
     * This holds the position of the last seller request. It is created on the first fix and sent
     * as the body of the seller request.
     */
    public GetSellerRequest getSellerRequest;
    /**
     * Sends getSellerRequest as the JSON body, so callers must fill its latitude and longitude
     * first; updateLocation is the only caller.
     */
    private void getSeller(){
        Log.d(MAIN_TAG,"API_GET_SELLER start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/getseller"), getSellerRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<List<GetSellerResponse>>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(MAIN_TAG,"API_GET_SELLER e =="+e.getMessage());
            }

            @Override
            public void onResponse(List<GetSellerResponse> getSellerResponses) {
                Log.d(MAIN_TAG,"API_GET_SELLER response");
                // A null list is only logged as a bare response and leaves the current markers
                // untouched.
                if (getSellerResponses != null){
                    Log.d(MAIN_TAG,"API_GET_SELLER response =="+ new Gson().toJson(getSellerResponses));
                    updateSeller(getSellerResponses);
                }
            }
        });
    }

    /**
     * Each seller becomes a marker with the app marker icon, tagged with its response so
     * onClick(Overlay) can read it back; an exception part-way keeps the markers added so far and
     * is swallowed.
     */
    private void updateSeller(List<GetSellerResponse> getSellerResponses) {
        try {
            // The markers of the previous response are taken off the map first.
            for (Marker old : markerList) old.setMap(null);
            markerList.clear();
            for (int i=0;i<getSellerResponses.size();i++){
                GetSellerResponse item = getSellerResponses.get(i);
                LatLng sellerPostion = new LatLng(item.latitude,item.longitude);
                Marker marker = new Marker();
                marker.setPosition(sellerPostion);
                marker.setIcon(OverlayImage.fromResource(R.drawable.ic_app_map_markup));
                // A marker attached while naverMap is still null is not shown on the map.
                marker.setMap(naverMap);
                marker.setTag(item);
                marker.setOnClickListener(this);
                markerList.add(marker);
            }
        }catch (Exception e){

        }
    }

    private void getSellerInfo(GetSellerResponse getSellerResponse) {
        Log.d(MAIN_TAG,"API_GET_SELLER_STOCK start");

        // Requests stock for the tapped seller by id; the response is only logged, nothing on
        // screen changes.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/getseller/stock"), new GetSellerStockRequest(getSellerResponse.id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(MAIN_TAG,"API_GET_SELLER_STOCK e =="+e.getMessage());
            }

            @Override
            public void onResponse(GetSellerStockResponose getSellerStockResponose) {
                Log.d(MAIN_TAG,"API_GET_SELLER_STOCK response");
                if (getSellerStockResponose != null){
                    Log.d(MAIN_TAG,"API_GET_SELLER_STOCK response =="+new Gson().toJson(getSellerStockResponose));
                }
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default finish never runs and exit decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Runs on the main looper; the delayed EXIT_CODE message clears isExit, closing the window for
     * the second back press.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == EXIT_CODE) {
                isExit = false;
            }
        }
    };
    // a second back press within two seconds closes the app
    private void exit() {

        try {
            // First press sets isExit, shows the tip and schedules the reset after 2000 ms; a
            // press while the flag is set finishes the activity and ends the process.
            if (!isExit) {
                isExit = true;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_exit_tip), Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(EXIT_CODE, 2000);
            } else {
                finish();
                System.exit(0);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onMapReady(@NonNull NaverMap naverMap) {
        // The Naver location source is attached with NoFollow tracking, so the camera is moved by
        // this class's own code rather than by the tracking mode.
        naverMap.setLocationSource(locationSource);
        naverMap.setLocationTrackingMode(LocationTrackingMode.NoFollow);
        this.naverMap = naverMap;
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            // Updates start only when both fine and coarse location are granted; otherwise both
            // are requested with the location source's request code.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Both providers report to onLocationChanged at most every 1000 ms and after at
                // least 1 metre of movement.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
                curLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (curLocation != null) {
                    LatLng location = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
                    CameraUpdate camera = CameraUpdate.scrollTo(location);
                    // Centres on the last GPS fix at zoom 17 before any live update; with no
                    // stored fix the camera keeps its default until updateLocation runs.
                    naverMap.setCameraPosition(new CameraPosition(location, 17));
                    // Reused when onMapReady runs again after reLoad.
                    if (markerMyLocation == null) markerMyLocation = new Marker();
                    markerMyLocation.setPosition(location);
                    markerMyLocation.setIcon(OverlayImage.fromResource(R.drawable.ic_app_map_markup));
                    markerMyLocation.setMap(naverMap);
                }
            }else{

                // location permission 이 없는 상태
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }

        }
    }


    /**
     * Shared by the FusedLocationSource and the request in onMapReady, so
     * onRequestPermissionsResult hands those results to the location source.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1000;
    private Location curLocation;
    /**
     * False until the camera has moved to the first live fix; after that only the position button
     * moves it.
     */
    private boolean locationInited=false;

    @Override
    public boolean onClick(@NonNull Overlay overlay) {
        GetSellerResponse getSellerResponse=null;
        // Only seller markers carry a GetSellerResponse tag; the user's own marker has no tag and
        // is ignored.
        if ((overlay.getTag() instanceof GetSellerResponse)){
           getSellerResponse = (GetSellerResponse) overlay.getTag();
        }
        if (getSellerResponse!=null) {
            Log.d(MAIN_TAG,"getSellerResponse =="+ new Gson().toJson(getSellerResponse));

           getSellerInfo(getSellerResponse);
        }
        // Returning false leaves the click unconsumed.
        return false;
    }


    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Each fix from either provider moves the user's marker and runs updateLocation without
        // forcing the camera.
        mLastLocation = location;
        if (mLastLocation != null) {
            LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
            if (markerMyLocation != null) {
                markerMyLocation.setPosition(myLocation);
            }
            Log.d(MAIN_TAG,"mLastLocation  getLatitude=="+mLastLocation.getLatitude()+"   "+mLastLocation.getLongitude());
            updateLocation(false);
        }
    }
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Provider status and on/off changes need no handling; only position updates drive the screen.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {

    }

    private void setMapLocation() {

    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {

    }

    public void onStatusUpdate(String cookie, int status, String message){
    }


    // sellers are reloaded only when the position moved more than 100 since the last request
    private void updateLocation(boolean isUser){
        try {
            // Before the first fix mLastLocation is null, so the position button only prints a
            // stack trace from the catch below.
            LatLng location = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            CameraUpdate camera = CameraUpdate.scrollTo(location);
            camera.animate(CameraAnimation.Fly,1000);
            // The camera follows only the first fix and the position button, so the map can be browsed.
            if (isUser || !locationInited) {
                naverMap.moveCamera(camera);
                locationInited = true;
            }
            // When onMapReady found no stored fix, the marker is created here on the first live
            // update with the default icon and this class as click listener.
            if (markerMyLocation==null){
                markerMyLocation = new Marker();
                markerMyLocation.setPosition(location);
                markerMyLocation.setMap(naverMap);
                markerMyLocation.setOnClickListener(this);
            }else{
                markerMyLocation.setPosition(location);
            }
            // The first fix always triggers a seller request and records its position.
            if (getSellerRequest==null){
                getSellerRequest = new GetSellerRequest();
                getSellerRequest.latitude=mLastLocation.getLatitude();
                getSellerRequest.longitude=mLastLocation.getLongitude();
                getSeller();
            }else{
                // Small moves accumulate against the stored point: fixes at 40, 80 and 120 from it
                // leave the first two without a request, and only the third reloads and moves the
                // stored point.
                double distance = NumberUtil.algorithm(mLastLocation.getLongitude(),mLastLocation.getLatitude(),getSellerRequest.longitude,getSellerRequest.latitude);
                // The stored position is the one of the last request, so the threshold compares
                // against it.
                if (distance>100){
                    getSellerRequest.latitude=mLastLocation.getLatitude();
                    getSellerRequest.longitude=mLastLocation.getLongitude();
                    getSeller();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
