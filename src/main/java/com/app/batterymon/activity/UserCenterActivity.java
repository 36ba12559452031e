/*
 * Runs the signed-in user's account screen. On creation it fills the title, name, avatar, currency
 * and service phone from values cached in shared preferences, then posts the stored token to fetch
 * user info and recharge info. Both requests are asynchronous: user info updates the balance and
 * deposit views, caches the bound phone and is kept in a field for the click handlers, while
 * recharge info is only written to preferences. The static needRefresh flag asks for a user-info
 * reload on the next resume. Logging out clears the Google and Facebook sessions and the cached
 * credentials, then closes the screen after a short delay.
 */
package com.app.batterymon.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.GetRechargeInfoRequest;
import com.app.batterymon.net.bean.requst.GetUserInfoRequest;
import com.app.batterymon.net.bean.response.GetRechargeInfoResponse;
import com.app.batterymon.net.bean.response.GetUserInfoResponse;
import com.app.batterymon.net.bean.response.HelpListResponse;
import com.app.batterymon.uiPlugin.CircleButton;
import com.app.batterymon.util.ApiCallback;
import com.app.batterymon.util.Helper;
import com.app.batterymon.util.SharePreferencesUtil;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Timer;
import java.util.TimerTask;

public class UserCenterActivity extends AppCompatActivity {
    private TextView tv_my_balance, tv_my_deposit;
    private TextView user_name;
    private CircleButton user_icon;
    private TextView tv_tel;
    /**
     * Null until a response passes the checks in handleUserInfo. onClick reads it for the balance
     * and operator extras, so those entries behave differently before the first successful load.
     */
    private GetUserInfoResponse getUserInfoResponse;

    /**
     * Static, so it is shared by every instance and can be set from outside. onResume reloads user
     * info whenever it is true; nothing in this class sets it back to true.
     */
    public static boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        initView();
        initData();
        // Cleared after initData has already requested user info, so the onResume that follows
        // onCreate does not send the same request a second time.
        needRefresh = false;
        getRechargeInfo();
    }

    /**
     * Does nothing when there is no token, and failures are only logged. A non-null reply goes to
     * handleDepositInfo, which caches values in preferences without touching any view.
     */
    private void getRechargeInfo() {
        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return;
        }

        GetRechargeInfoRequest getRechargeInfoRequest = new GetRechargeInfoRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/rechargeinfo"), getRechargeInfoRequest,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<GetRechargeInfoResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(GetRechargeInfoResponse getRechargeInfoResponse) {
                        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response");
                        if (getRechargeInfoResponse != null) {
                            Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response ==" + (new Gson()).toJson(getRechargeInfoResponse));
                            handleDepositInfo(getRechargeInfoResponse);
                        }
                    }
                });
    }

    /**
     * The currency symbol is saved only inside the prepaid-amount branch, so a reply with a symbol
     * but an empty amount stores nothing. initView read the currency before this reply arrives, so
     * a newly saved symbol shows only when the screen is next built.
     */
    private void handleDepositInfo(GetRechargeInfoResponse getRechargeInfoResponse) {
        if (getRechargeInfoResponse.operator != null) {
            if (!TextUtils.isEmpty(getRechargeInfoResponse.operator.prepaidamount)) {
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_RECHARGE, getRechargeInfoResponse.operator.prepaidamount.trim());
                if (!TextUtils.isEmpty(getRechargeInfoResponse.operator.currency_symbol)) {
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CURRENCY, getRechargeInfoResponse.operator.currency_symbol.trim());
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            getUserInfo();
        }
    }

    /**
     * Fills views from preferences so the last known name, avatar and currency appear before any
     * network reply. Expects the custom action-bar layout to contain fre_area and the content
     * layout to hold the other ids.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_user_center);
        // The elevation call, which removes the bar's shadow, is made only on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(this.getResources().getText(R.string.app_name));

        tv_my_balance = findViewById(R.id.tv_my_balance);
        tv_my_deposit = findViewById(R.id.tv_my_deposit);
        user_name = findViewById(R.id.user_name);
        String userName = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_NAME);
        Log.d("TAG_LOG", "userPhone==" + userName);
        if (!TextUtils.isEmpty(userName)) {
            user_name.setText(userName);
        }

        user_icon = findViewById(R.id.user_icon);
        String tokenPicUrl = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PICTURE);
        if (!TextUtils.isEmpty(tokenPicUrl)) {
            // Exceptions thrown while starting the image load are printed and the icon is left as
            // it was.
            try {
                Glide.with(this).load(tokenPicUrl).into(user_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView tv_currency_symbol = findViewById(R.id.tv_currency_symbol);
        String currency = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (!TextUtils.isEmpty(currency)) {
            tv_currency_symbol.setText(currency);
        }

        tv_tel = findViewById(R.id.tv_tel);
        if (MainActivity.helpListResponse != null && !TextUtils.isEmpty(MainActivity.helpListResponse.servicephone)) {
            tv_tel.setText(MainActivity.helpListResponse.servicephone);
        } else {
            // Fallback when no service phone is cached. A reply with a phone is stored in
            // MainActivity's static field so later screens reuse it; errors are ignored, the phone
            // text stays empty and the call entry in onClick then does nothing.
            ApiUrlUtIL.getCustomerService(this, new ApiCallback<HelpListResponse>() {
                @Override
                public void onResponse(HelpListResponse response) {
                    if (response != null && !TextUtils.isEmpty(response.servicephone)) {
                        MainActivity.helpListResponse = response;
                        tv_tel.setText(MainActivity.helpListResponse.servicephone);
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
    }

    private void initData() {
        getUserInfo();
    }

    /**
     * Dispatches on the clicked view's id. Most cases open another activity; the ones that need
     * loaded user info either check getUserInfoResponse for null or catch the exception raised
     * when data is missing.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.arrow_finish:
                this.finish();
                break;
            case R.id.btn_lougout:
                showDialog(getResources().getString(R.string.lable_name_confirm),
                        getResources().getString(R.string.lable_name_cancel),
                        getResources().getString(R.string.lable_name_confirm_logout));
                break;
            case R.id.ll_binding:
                intent.setClass(this, BindingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_houtai:
                try {
                    intent = new Intent(this, WebViewActivity.class);
                    // Any exception while reading the URL from the application's user info is
                    // printed, and no screen opens.
                    intent.putExtra("TAG_URL", MyApplication.myApplication.userInfo.getUser().getHoutai_url());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_borrow_history:
                intent.setClass(this, BorrowHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_how_to_use:
                intent.setClass(this, AppInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_about_us:
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_contack_us:
                try {
                    intent = new Intent(this, ContactUsActivity.class);
                    // Before user info has loaded, getUserInfoResponse is null; the exception that
                    // follows is caught, so the tap opens nothing.
                    intent.putExtra("TAG_CONTACTS", getUserInfoResponse.operator);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_deposit:
                intent.setClass(this, DepositActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_cards:
                startActivity(new Intent(this, BankCardListActivity.class));
                break;
            case R.id.ll_remaining:
                intent.setClass(this, RemainingActivity.class);
                // Without loaded user info this screen still opens, only without the
                // TAG_MY_BALANCE extra.
                if (getUserInfoResponse != null) {
                    intent.putExtra("TAG_MY_BALANCE", getUserInfoResponse.user.balance);
                }
                startActivity(intent);
                break;
            case R.id.btn_recharge:
                intent.setClass(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_withdrad:
                // Unlike the balance entry, withdrawal does not open without loaded user info and
                // shows a toast instead.
                if (getUserInfoResponse == null) {
                    Toast.makeText(this, this.getResources().getString(R.string.toast_balance_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setClass(this, WithdrawActivity.class);
                intent.putExtra("TAG_MY_BALANCE", getUserInfoResponse.user.balance);
                startActivity(intent);
                break;
            case R.id.ll_help:
                intent.setClass(this, CustomerServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_tel:
                // Dials only after initView has filled in a service phone.
                if (!TextUtils.isEmpty(tv_tel.getText().toString())) {
                    Helper.callPhone(this, tv_tel.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without a token it shows the not-logged-in toast and returns. Otherwise it posts the token;
     * a network error or a null reply both show the network-failure toast, and a non-null reply
     * goes to handleUserInfo. Called from initData on create and from onResume while needRefresh
     * is true.
     */
    private void getUserInfo() {
        Log.d("TAG_LOG", "API_GET_USER_INFO start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            try {
                Toast.makeText(this, this.getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return;
        }

        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/getinfo"), getUserInfoRequest,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<GetUserInfoResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO e ==" + e.getMessage());
                        try {
                            Toast.makeText(UserCenterActivity.this,
                                    UserCenterActivity.this.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception E) {

                        }
                    }

                    @Override
                    public void onResponse(GetUserInfoResponse getUserInfoResponse) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO response");
                        if (getUserInfoResponse != null) {
                            Log.d("TAG_LOG", "API_GET_USER_INFO response ==" + (new Gson()).toJson(getUserInfoResponse));
                            handleUserInfo(getUserInfoResponse);
                        } else {
                            try {
                                Toast.makeText(UserCenterActivity.this,
                                        UserCenterActivity.this.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
    }

    /**
     * A reply counts as valid only when it has a user with a non-empty deposit; otherwise a
     * parse-failure toast is shown and the stored response and view texts stay as they were. A
     * missing resource string is caught and printed.
     */
    private void handleUserInfo(GetUserInfoResponse getUserInfoResponse) {
        try {
            if (getUserInfoResponse.user == null || TextUtils.isEmpty(getUserInfoResponse.user.deposit)) {
                Toast.makeText(this, this.getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            this.getUserInfoResponse = getUserInfoResponse;
            tv_my_balance.setText(getUserInfoResponse.user.balance);
            tv_my_deposit.setText(getUserInfoResponse.user.deposit);

            // The server may send the literal text "null" for an unbound phone
            if (!TextUtils.isEmpty(getUserInfoResponse.user.mobile)
                    && !TextUtils.equals(getUserInfoResponse.user.mobile, "null") && !TextUtils.equals(getUserInfoResponse.user.mobile, "NULL")) {
                Log.d("TAG_LOG", "mobile==" + getUserInfoResponse.user.mobile);
                // Written only when a real number is present, so this never clears an older bound
                // phone; logout does that.
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, getUserInfoResponse.user.mobile);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The content string becomes the dialog title. The positive button performs the whole logout
     * and the negative one only dismisses. Any exception while building or showing the dialog is
     * swallowed, and then no dialog appears.
     */
    public void showDialog(String actionPositive, String actionNegative, String content) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(content)
                    .setPositiveButton(actionPositive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Google sign-out is started without waiting for its result, and the
                            // Facebook logout after it is wrapped so its failure does not stop the
                            // local clearing.
                            signOut();
                            dialog.dismiss();

                            try {
                                LoginManager.getInstance().logOut();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Once the token is cleared, getUserInfo and getRechargeInfo return
                            // early until the user signs in again.
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, null);
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, null);
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, null);
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, null);
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, null);
                            Toast.makeText(UserCenterActivity.this, UserCenterActivity.this.getResources().getString(R.string.toast_name_logoutz_success), Toast.LENGTH_SHORT).show();
                            // Timer runs its task on its own thread, so finish() is posted back to
                            // the UI thread; the screen closes about 500 ms after the toast is
                            // shown.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    UserCenterActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UserCenterActivity.this.finish();
                                        }
                                    });
                                }
                            }, 500);
                        }
                    })
                    .setNegativeButton(actionNegative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a client with the default sign-in options plus email and signs out. The completion
     * listener is empty, so the result is never checked.
     */
    private void signOut() {
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build());
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }
}
