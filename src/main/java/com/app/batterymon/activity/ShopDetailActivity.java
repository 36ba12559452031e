/*
 * Shows one shop's details, taken from the launching Intent as either a full info object or a
 * lighter summary object. initData picks whichever extra is present, preferring the full info, and
 * initView fills the name, address, distance, hours and phone labels from it. When only the
 * summary arrived, initView also fetches the full info over the network, but only to show the
 * picture. Stock counts are always fetched by shop id. onClick handles back, call, QR scan and
 * route guidance, and a scan result is reduced to its last path segment before reaching
 * BorrowUtil. The user's own position is read from MainActivity's static instance for the distance
 * and the route start.
 */
package com.app.batterymon.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.apiUtil.BorrowUtil;
import com.app.batterymon.apiUtil.LoginUtil;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.GetSellerInfoRequest;
import com.app.batterymon.net.bean.requst.GetSellerStockRequest;
import com.app.batterymon.net.bean.response.GetSellerInfoResponse;
import com.app.batterymon.net.bean.response.GetSellerResponse;
import com.app.batterymon.net.bean.response.GetSellerStockResponose;
import com.app.batterymon.util.Helper;
import com.app.batterymon.util.NumberUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.wxh.zxinglibrary.android.CaptureActivity;

import java.net.URLEncoder;

public class ShopDetailActivity extends AppCompatActivity {

    /**
     * Full shop info, set only from the TAG_SHOP_INFO extra; when non-null it wins over
     * getSellerResponse in every branch below, and the response fetched by getDetail is never
     * stored here.
     */
    private GetSellerInfoResponse getSellerInfoResponse;
    /**
     * Shop summary from the "TAG_SHOP_DETAIL" extra; initData reads it only when the full info is
     * absent, so at most one of the two fields is non-null.
     */
    private GetSellerResponse getSellerResponse;
    private TextView text_shop_name;
    private ImageView img_shop_picture;
    private TextView text_shop_addr;
    private TextView text_shop_distance;
    private TextView text_shop_time;
    private TextView text_shop_phone;
    private TextView text_shop_cost;
    private TextView text_shop_borrow;
    private TextView text_shop_back;

    /**
     * Intent extra key under which callers pass a serialized GetSellerInfoResponse.
     */
    public static final String TAG_SHOP_INFO = "TAG_SHOP_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail_new);
        // Must run before initView, which branches on which of the two shop fields initData set.
        initData();
        // initData finishes the screen when neither shop extra is present.
        if (isFinishing()) return;
        initView();
    }

    /**
     * Dispatches by view id; ids not listed here do nothing, and the call action dials the full
     * info's phone before the summary's.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.ll_guide:
                if (!openGuide()) {
                    Toast.makeText(this, getResources().getString(R.string.toast_open_map_fail), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_phone:
                if (getSellerInfoResponse != null) {
                    Helper.callPhone(this, getSellerInfoResponse.phone);
                } else if (getSellerResponse != null) {
                    Helper.callPhone(this, getSellerResponse.phone);
                }
                break;
            // An unlogged user is sent to the login screen instead, and the scan is not started,
            // so they must tap scan again afterwards.
            case R.id.sacn_code:
                if (LoginUtil.isLogined()) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), MainActivity.REQUEST_CODE_SCAN);
                } else {
                    startActivity(new Intent(this, PhoneLoginActivity.class));
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful scans launched from here with non-null data are handled; cancelled scans
        // are ignored silently.
        if (requestCode == MainActivity.REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // A missing "codedContent" extra leaves result null, so the split throws and
                    // the catch below shows the parse-failure toast.
                    String result = data.getStringExtra("codedContent");
                    Log.d("TAG_LOG", "RESULT=========" + result);
                    // the device id is the last path segment of the scanned code
                    String segments[] = result.split("/");
                    String id = segments[segments.length - 1];
                    Log.d("TAG_LOG", "id==" + id);
                    if (!TextUtils.isEmpty(id)) {
                        BorrowUtil.getPriceInfo(this, id);
                    } else {
                        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.toast_qr_code_data_parse_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.toast_qr_code_data_parse_fail), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Takes the full info if present, otherwise the summary; with neither it shows a toast and
     * finishes, and onCreate then skips initView.
     */
    private void initData() {
        getSellerInfoResponse = (GetSellerInfoResponse) getIntent().getSerializableExtra(TAG_SHOP_INFO);
        if (getSellerInfoResponse != null) {
            return;
        }
        getSellerResponse = (GetSellerResponse) getIntent().getSerializableExtra("TAG_SHOP_DETAIL");
        if (getSellerResponse != null) {
            return;
        }
        if (getSellerInfoResponse == null && getSellerResponse == null) {
            // Reached only when both extras are absent or not of the expected types.
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Fills every label from whichever shop field initData set, then starts the picture and stock
     * requests.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // The elevation reset runs only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        // The custom action bar layout supplies fre_area, which shows the shop name as the title.
        TextView fre_area = (TextView) findViewById(R.id.fre_area);
        if (getSellerInfoResponse != null) {
            fre_area.setText(getSellerInfoResponse.name);
        } else if (getSellerResponse != null) {
            fre_area.setText(getSellerResponse.name);
        }
        img_shop_picture = (ImageView) findViewById(R.id.img_shop_picture);
        text_shop_name = (TextView) findViewById(R.id.text_shop_name);
        if (getSellerInfoResponse != null) {
            text_shop_name.setText(getSellerInfoResponse.name);
        } else if (getSellerResponse != null) {
            text_shop_name.setText(getSellerResponse.name);
        }
        text_shop_addr = (TextView) findViewById(R.id.text_shop_addr);
        if (getSellerInfoResponse != null) {
            text_shop_addr.setText(getSellerInfoResponse.addr);
        } else if (getSellerResponse != null) {
            text_shop_addr.setText(getSellerResponse.addr);
        }
        text_shop_distance = (TextView) findViewById(R.id.text_shop_distance);
        // Only a missing string resource or a missing or unparsable coordinate is swallowed here.
        // The distance text then keeps its layout value.
        try {
            if (getSellerInfoResponse != null) {
                // A null MainActivity.mainActivity or request throws a NullPointerException here,
                // which the catch absorbs, leaving the distance label unset.
                Location mCurrentLocation = new Location("MyPosition");
                mCurrentLocation.setLatitude(MainActivity.mainActivity.getSellerRequest.latitude);
                mCurrentLocation.setLongitude(MainActivity.mainActivity.getSellerRequest.longitude);

                Location location = new Location("YourPosition");
                // In this type latitude and longitude are strings and must be present and parse, or
                // the exception caught below skips the distance line.
                location.setLatitude(Double.parseDouble(getSellerInfoResponse.latitude));
                location.setLongitude(Double.parseDouble(getSellerInfoResponse.longitude));

                String distance = NumberUtil.checkDistanceNew(this, mCurrentLocation, location);
                // The label text is prefixed directly to the formatted distance, with no separator
                // added.
                String text_distance = getResources().getString(R.string.lable_name_shop_distance) + distance;
                text_shop_distance.setText(text_distance);
            } else if (getSellerResponse != null) {
                Location mCurrentLocation = new Location("MyPosition");
                mCurrentLocation.setLatitude(MainActivity.mainActivity.getSellerRequest.latitude);
                mCurrentLocation.setLongitude(MainActivity.mainActivity.getSellerRequest.longitude);

                Location location = new Location("YourPosition");
                // The summary stores coordinates as numbers, so no parsing can fail on this
                // branch.
                location.setLatitude(getSellerResponse.latitude);
                location.setLongitude(getSellerResponse.longitude);

                String distance = NumberUtil.checkDistanceNew(this, mCurrentLocation, location);
                String text_distance = getResources().getString(R.string.lable_name_shop_distance) + distance;
                text_shop_distance.setText(text_distance);
            }
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (NumberFormatException | NullPointerException e1) {
            e1.printStackTrace();
        }

        text_shop_time = (TextView) findViewById(R.id.text_shop_time);
        if (getSellerInfoResponse != null) {
            // The full info's hours go through String.valueOf before formatTime, while the
            // summary's are passed as they are; both render as "label start~end".
            text_shop_time.setText(getResources().getString(R.string.lable_name_shop_time) + " " + NumberUtil.formatTime(String.valueOf(getSellerInfoResponse.shopstart)) + "~"
                    + NumberUtil.formatTime(String.valueOf(getSellerInfoResponse.shopend)));
        } else if (getSellerResponse != null) {
            text_shop_time.setText(getResources().getString(R.string.lable_name_shop_time) + " " + NumberUtil.formatTime(getSellerResponse.shopstart) + "~"
                    + NumberUtil.formatTime(getSellerResponse.shopend));
        }
        text_shop_phone = (TextView) findViewById(R.id.text_shop_phone);
        if (getSellerInfoResponse != null) {
            text_shop_phone.setText(getResources().getString(R.string.lable_name_shop_phone) + getSellerInfoResponse.phone);
        } else if (getSellerResponse != null) {
            text_shop_phone.setText(getResources().getString(R.string.lable_name_shop_phone) + getSellerResponse.phone);
        }
        text_shop_cost = (TextView) findViewById(R.id.text_shop_cost);
        text_shop_borrow = (TextView) findViewById(R.id.text_shop_borrow);
        text_shop_back = (TextView) findViewById(R.id.text_shop_back);
        // The full info already holds the picture URL, so it is shown at once without a request.
        if (getSellerInfoResponse != null) {
            updateInfoView(getSellerInfoResponse);
        }
        // Only the summary path fetches full info, which supplies the picture the summary lacks.
        if (getSellerInfoResponse == null) {
            getDetail();
        }
        // Stock is requested for either source, using that source's id.
        if (getSellerInfoResponse != null) {
            getSellerStock(getSellerInfoResponse.id);
        } else if (getSellerResponse != null) {
            getSellerStock(getSellerResponse.id);
        }
    }

    /**
     * Precondition: getSellerResponse is non-null; initView calls this only when the full info is
     * absent, and initData guarantees one of the two is set.
     */
    private void getDetail() {
        Log.d("TAG_LOG", "API_GET_SELLER_INFO start");
        String url = "user/getseller/info";
        GetSellerInfoRequest request = new GetSellerInfoRequest(getSellerResponse.id);
        // Posts the request as JSON to the path resolved by ApiUrlUtIL.getFullUrl; the result
        // arrives through the callback below.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(url), request, OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<GetSellerInfoResponse>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_SELLER_INFO e ==" + e.getMessage());
                        // On failure only a toast appears, and the labels keep the summary's
                        // values.
                        Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(GetSellerInfoResponse response) {
                        Log.d("TAG_LOG", "API_GET_SELLER_INFO response");
                        if (response != null) {
                            Log.d("TAG_LOG",
                                    "API_GET_SELLER_INFO response ==" + new Gson().toJson(response));
                            // Only the picture is taken from the fetched info; the text labels
                            // already set from the summary are not refreshed.
                            updateInfoView(response);
                        }
                    }
                });
    }

    /**
     * Shows and loads the picture only when a URL is present; otherwise the image view keeps its
     * layout visibility, and any exception thrown by Glide is only logged.
     */
    private void updateInfoView(GetSellerInfoResponse response) {
        if (!TextUtils.isEmpty(response.picture)) {
            try {
                Log.d("TAG_LOG", "updateInfoView imageview==" + response.picture);
                img_shop_picture.setVisibility(View.VISIBLE);
                Glide.with(this).load(response.picture).into(img_shop_picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the borrowable and returnable counts for a shop id; errors are only logged, so the
     * count labels keep their layout text.
     */
    private void getSellerStock(int id) {
        Log.d("TAG_LOG", "API_GET_SELLER_STOCK start");
        String url = "user/getseller/stock";
        GetSellerStockRequest request = new GetSellerStockRequest(id);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(url), request, OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_SELLER_STOCK e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(GetSellerStockResponose response) {
                        Log.d("TAG_LOG", "API_GET_SELLER_STOCK response");
                        if (response != null) {
                            Log.d("TAG_LOG", "API_GET_SELLER_STOCK response ==" + new Gson().toJson(response));
                            updateStock(response);
                        }
                    }
                });
    }

    /**
     * stock feeds the borrow label and surplus feeds the return label.
     */
    private void updateStock(GetSellerStockResponose response) {
        text_shop_borrow.setText(String.valueOf(response.stock));
        text_shop_back.setText(String.valueOf(response.surplus));
    }

    /**
     * Returns true once a route screen has been started. Returns false when coordinates or the map
     * key are missing, or when any exception occurs, and onClick then shows the open-map failure
     * toast.
     */
    private boolean openGuide() {
        try {
            // The one-argument URLEncoder.encode uses the platform default charset.
            String url = "qqmap://map/routeplan?type=walk&from=" + URLEncoder.encode(getResources().getString(R.string.lable_my_location));
            url += "&fromcoord=" + MainActivity.mainActivity.getSellerRequest.latitude + "," + MainActivity.mainActivity.getSellerRequest.longitude;
            if (Helper.checkApkExist(this, "com.tencent.maps")) {
                if (getSellerInfoResponse != null) {
                    // The destination name is optional, but the coordinates below are required.
                    if (!TextUtils.isEmpty(getSellerInfoResponse.addr)) {
                        url += "&to=" + URLEncoder.encode(getSellerInfoResponse.addr);
                    }
                    if (TextUtils.isEmpty(getSellerInfoResponse.latitude)
                            || TextUtils.isEmpty(getSellerInfoResponse.longitude)) {
                        return false;
                    }
                    url += "&tocoord=" + getSellerInfoResponse.latitude + "," + getSellerInfoResponse.longitude;

                } else if (getSellerResponse != null) {
                    if (!TextUtils.isEmpty(getSellerResponse.addr)) {
                        url += "&to=" + URLEncoder.encode(getSellerResponse.addr);
                    }

                    // Both summary coordinates must be strictly greater than zero, or no route is
                    // opened.
                    if (getSellerResponse.latitude > 0 && getSellerResponse.longitude > 0) {
                        url += "&tocoord=" + getSellerResponse.latitude + "," + getSellerResponse.longitude;
                    } else {
                        return false;

                    }
                } else {
                    return false;
                }

                ApplicationInfo appInfo = this.getPackageManager()
                        .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                // The referer key comes from the app's manifest meta-data; null meta-data throws
                // here and the catch makes this return false.
                String key = appInfo.metaData.getString("TencentMapSDK");
                if (TextUtils.isEmpty(key)) {
                    return false;
                }
                url += "&referer=" + key;
                Log.d("TAG_LOG", "openGuide url=" + url);
                // If no app handles the URI, startActivity throws and the catch returns false.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Fallback path: the guide screen takes a GetSellerResponse, so the full info is
            // converted into one first.
            Intent intent = new Intent(this, GuideNaverActivity.class);
            if (getSellerInfoResponse != null) {
                GetSellerResponse sellerFromInfo = new GetSellerResponse();
                sellerFromInfo.addr = getSellerInfoResponse.addr;
                if (TextUtils.isEmpty(getSellerInfoResponse.latitude)
                        || TextUtils.isEmpty(getSellerInfoResponse.longitude)) {
                    return false;
                }
                // Double.valueOf throws on non-numeric strings, and the catch then returns false.
                sellerFromInfo.latitude = Double.valueOf(getSellerInfoResponse.latitude);
                sellerFromInfo.longitude = Double.valueOf(getSellerInfoResponse.longitude);
                sellerFromInfo.addr = getSellerInfoResponse.addr;
                sellerFromInfo.name = getSellerInfoResponse.name;
                intent.putExtra("TAG_SELLER_INFO", sellerFromInfo);
            } else if (getSellerResponse != null) {
                // The summary already has the expected type and is passed unchanged.
                intent.putExtra("TAG_SELLER_INFO", getSellerResponse);
            } else {
                return false;
            }
            startActivity(intent);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

}
