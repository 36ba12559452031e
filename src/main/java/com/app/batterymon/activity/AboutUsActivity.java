/*
 * Shows an about screen with the app version, a logo and an introduction text, and lets the user
 * withdraw their membership. The logo URL and text are first shown from values cached in shared
 * preferences, then refreshed by an asynchronous platform-info request whose response overwrites
 * both the cache and the views. Withdrawal runs as a chain: a confirm dialog, then the withdraw
 * request, then, when the reply code is 1, a second dialog whose OK clears the stored login values
 * and closes the screen after a short delay. The terms and privacy links both open
 * TermOfUseActivity, told apart by an "order" extra.
 */
package com.app.batterymon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.net.bean.requst.WithdrawMemberRequest;
import com.app.batterymon.net.bean.response.AboutPlatformResponse;
import com.app.batterymon.net.bean.response.BaseResponse;
import com.app.batterymon.util.SharePreferencesUtil;
import com.app.batterymon.util.Utility;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Timer;
import java.util.TimerTask;

public class AboutUsActivity extends AppCompatActivity {
    private ImageView img_logo;

    private TextView tv_introduce;
    private TextView tv_app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_about_us);
        initView();
        // initView runs first so that img_logo and tv_introduce are assigned before the
        // asynchronous response reaches updateLogo.
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Elevation 0 removes the shadow under the custom action bar, and it is applied only on
        // API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView title = (TextView) findViewById(R.id.fre_area);
        title.setText(getResources().getText(R.string.lable_name_about_us));

        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        // For example, a versionName of 1.0.8 is shown as "V1.0.8".
        tv_app_version.setText("V" + versionName(AboutUsActivity.this));

        img_logo = (ImageView) findViewById(R.id.img_logo);
        // The cached URL is shown at once, before the request finishes. A missing or empty value
        // leaves the image view as the layout set it.
        String strUrl = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_LOGO);
        if (!TextUtils.isEmpty(strUrl)) {
            // Any exception from starting the Glide load is ignored here, and the view keeps its
            // current image.
            try {
                Glide.with(this).load(strUrl).into(img_logo);
            } catch (Exception e) {

            }
        }
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        String strIntroduce = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_INTRODUCE);
        if (!TextUtils.isEmpty(strIntroduce)) {
            tv_introduce.setText(strIntroduce);
        }
    }

    private void initData() {
        Log.d("TAG_LOG","API_ABOUT_PLATFORM start");
        // A plain BaseRequest is posted, with no user-specific fields set.
        BaseRequest req = new BaseRequest();
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/getabout"),
                req,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<AboutPlatformResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG","API_ABOUT_PLATFORM e =="+e.getMessage());
                    }

                    @Override
                    public void onResponse(AboutPlatformResponse response) {
                        Log.d("TAG_LOG","API_ABOUT_PLATFORM response");
                        // A null response changes nothing, so the cached logo and text stay on
                        // screen.
                        if (response != null) {
                            Log.d("TAG_LOG","API_ABOUT_PLATFORM response =="+new Gson().toJson(response));
                            updateLogo(response);
                        }
                    }
                });
    }

    /**
     * The logo and the introduction are handled independently, and each one is saved and shown
     * only when it is non-empty. A missing operator or an empty field keeps the value cached from
     * earlier.
     */
    private void updateLogo(AboutPlatformResponse response) {
        // ロゴ画像の保存
        if (response.operator != null && !TextUtils.isEmpty(response.operator.logo)) {
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_LOGO, response.operator.logo);
            try {
                // The response can arrive after the activity has been destroyed, and Glide.with
                // throws in that case. The catch stops a crash, and the URL has already been
                // cached for the next visit.
                Glide.with(this).load(response.operator.logo).into(img_logo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // 紹介文の保存
        if (response.operator != null && !TextUtils.isEmpty(response.operator.introduce)) {
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_INTRODUCE, response.operator.introduce);
            tv_introduce.setText(response.operator.introduce);
        }

    }

    /**
     * Handles clicks by view id. Any id not listed here does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_service_close:
                // This click only asks for confirmation. The withdraw request runs from the
                // dialog's OK button.
                showDialog(getResources().getString(R.string.lable_name_close_service_message));
                break;
            case R.id.tv_user:
                Intent userIntent = new Intent(AboutUsActivity.this, TermOfUseActivity.class);
                // Both the terms and the privacy links open the same activity, and the "order"
                // extra picks which document it shows.
                userIntent.putExtra("order", TermOfUseActivity.ORDER_TERM);
                startActivity(userIntent);
                break;
            case R.id.tv_pravicy:
                Intent pravicyIntent = new Intent(AboutUsActivity.this, TermOfUseActivity.class);
                pravicyIntent.putExtra("order", TermOfUseActivity.ORDER_PRIVACY);
                startActivity(pravicyIntent);
                break;
        }
    }

    /**
     * Returns the app's versionName. Returns null if the lookup throws.
     */
    public static String versionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = null;
        try {
            version = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * OK starts withdrawMember. Cancel has an empty listener, so it only dismisses the dialog.
     */
    public void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                withdrawMember();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setTitle(R.string.lable_name_close_service);
        builder.show();
    }

    /**
     * The only button is OK, so logout runs only from it. Dismissing the dialog any other way
     * leaves the stored login data in place.
     */
    public void showLogoutDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                logout();
            }
        });
        builder.setTitle(R.string.lable_name_close_service);
        builder.show();
    }

    /**
     * 退会API
     */
    public void withdrawMember() {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // This requires MyApplication's userInfo and its user to be set when the request is made.
        int user_id = MyApplication.myApplication.userInfo.getUser().getId();
        WithdrawMemberRequest req = new WithdrawMemberRequest(token, user_id);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/withdrawMember"),
                req,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG","API_WITHDRAW_MEMBER e =="+e.getMessage());
                        // Any exception while building or showing the alert is logged rather than
                        // thrown out of the callback.
                        try{
                            Utility.AlertDialog(getResources().getString(R.string.lable_name_close_service), e.getMessage(), AboutUsActivity.this);
                        }catch(Exception ex){
                            Log.e(getClass().getName(), ex.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        Log.d("TAG_LOG","API_WITHDRAW_MEMBER response =="+new Gson().toJson(response));
                        if (response != null) {
                            // A code of 1 means the withdrawal went through, and the server's info
                            // text is shown in the logout dialog. Any other code shows that text
                            // in a plain alert, and the user stays logged in.
                            if (response.code == 1) {
                                showLogoutDialog(response.info);
                            } else {
                                Utility.AlertDialog(getResources().getString(R.string.lable_name_close_service), response.info, AboutUsActivity.this);
                            }
                        }
                    }
                });
    }

    public void logout() {
        // A failure in the Facebook logout does not stop the local login data from being cleared.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each login-related key is overwritten with null. Other preference keys, such as the
        // cached logo and introduction, are kept.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, null);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_SOCIAL_ID, null);

        // finish is delayed by 500 ms. The TimerTask runs on the Timer's own background thread, so
        // finish is posted back to the UI thread through runOnUiThread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }

                });
            }
        }, 500);
    }

}
