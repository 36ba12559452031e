/*
 * Application-wide state and SDK setup: onCreate sets the static myApplication and instance
 * references and initializes the Kakao and Facebook SDKs. It holds the current user info, which
 * updateUserInfo refreshes with the saved token; when the user has no Stripe customer id,
 * createStripe asks the server to add one. Screens register themselves through setCurrentActivity,
 * and getCurrentActivity returns whatever was last set.
 */
package com.app.batterymon.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.bean.UserInfo;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.net.bean.response.StripeIdResponse;
import com.app.batterymon.util.SharePreferencesUtil;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.kakao.sdk.common.KakaoSdk;
import com.squareup.okhttp.Request;

public class MyApplication extends MultiDexApplication {
    public static MyApplication myApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // init sets myApplication first. getGlobalApplicationContext returns null until instance is
        // assigned after it.
        init();
        instance=this;

    }

    /**
     * Assigned only after init in onCreate.
     */
    private volatile static MyApplication instance = null;
    /**
     * Changed only through setCurrentActivity; it stays null until some screen sets it.
     */
    private volatile static Activity currentActivity;
    public static MyApplication getGlobalApplicationContext() {
        return instance;
    }
    public static Activity getCurrentActivity(){
        return currentActivity;
    }
    public static void setCurrentActivity(Activity currentActivity) {
        MyApplication.currentActivity = currentActivity;
    }
    private void init(){
        myApplication=this;
        // The Kakao app key is read from string resources.
        KakaoSdk.init(this, getString(R.string.kakao_app_key));
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

    }

    public UserInfo userInfo;
    public void setUserInfo(UserInfo userInfo){
        this.userInfo=userInfo;
    }
    /**
     * Posts the saved token and replaces userInfo with whatever comes back.
     */
    public void updateUserInfo(){
        Log.d("updateUserInfo","updateUserInfo START");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/getinfo"), new BaseRequest(token), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<UserInfo>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("updateUserInfo",""+e.getMessage());
            }

            @Override
            public void onResponse(UserInfo userInfo) {
                Log.d("USERINFO","USERINFO : "+new Gson().toJson(userInfo));
                // Runs even for a null response, which clears the held user info.
                setUserInfo(userInfo);
                try {
                    // users without a Stripe customer get one created
                    if (userInfo != null && userInfo.getUser() != null && TextUtils.isEmpty(userInfo.getUser().stripe_customer_id)) {
                        createStripe();
                    }
                }catch (Exception e){

                }
            }
        });
    }
    /**
     * The response is only logged and userInfo is not updated, so the empty customer id stays in
     * memory until the next updateUserInfo.
     */
    private void createStripe(){
        Log.d("TAG_LOG","createStripe start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Stripe/addCustomer"), new BaseRequest(token), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<StripeIdResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG","createStripe onError");
            }
            @Override
            public void onResponse(StripeIdResponse stripeIdResponse) {
                Log.d("TAG_LOG","createStripe onResponse");
            }
        });

    }
}
