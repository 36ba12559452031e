/*
 * Shows the user's balance with the stored currency symbol and opens recharge on request. The
 * balance comes from the TAG_MY_BALANCE intent extra when it is present; otherwise it is fetched
 * from the get-balance endpoint using the stored token. onResume fetches again only while the
 * static needRefresh flag is set. A network error, a null reply or an empty balance only shows a
 * toast and leaves the displayed balance as it was.
 */
package com.app.batterymon.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.GetBalanceAndDepositRequest;
import com.app.batterymon.net.bean.response.GetBalanceAndDepositResponse;
import com.app.batterymon.util.SharePreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

public class RemainingActivity extends AppCompatActivity {

    /**
     * Intent extra key carrying an already known balance string, which lets the activity skip the
     * first network fetch.
     */
    public static final String TAG_MY_BALANCE = "TAG_MY_BALANCE";

    /**
     * Static, so it can be set without a reference to this activity. onCreate clears it, so the
     * onResume that follows creation does not fetch a second time. Only onCreate clears it, so
     * once set, every later resume fetches again until the activity is recreated.
     */
    public static boolean needRefresh = false;

    private String myBalance;

    private TextView tv_my_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remaining);
        initView();
        initData();
        needRefresh = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            getMoney();
        }
    }

    private void initView(){
        ActionBar mActionbar = getSupportActionBar();
        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionbar.setElevation(0);
        }
        TextView titleName = findViewById(R.id.fre_area);
        titleName.setText(getResources().getText(R.string.lable_name_remaining));

        tv_my_balance = findViewById(R.id.tv_my_balance);


        TextView tv_currency_symbol = findViewById(R.id.user_name);

        //저장된 통화단위
        String currencyStr = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);

        // An empty stored currency leaves the symbol view's existing text in place.
        if (!TextUtils.isEmpty(currencyStr)) {
            tv_currency_symbol.setText(currencyStr);
        }
    }


    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            myBalance = intent.getStringExtra(TAG_MY_BALANCE);
        }

        // A non-empty extra is shown as it is; an empty or missing one triggers getMoney.
        if (!TextUtils.isEmpty(myBalance)) {
            tv_my_balance.setText(myBalance);
        } else {
            getMoney();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish: {
                finish();
            }
            break;

            case R.id.btn_start_recharge: {
                Intent intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
            }
            break;

            default:
                break;
        }
    }

    private void getMoney() {
        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);

        // With no stored token, no request is sent and the toast is the only result.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        GetBalanceAndDepositRequest getBalanceAndDepositRequest = new GetBalanceAndDepositRequest(token);
        String apiUrl = ApiUrlUtIL.getFullUrl("user/user/getbalance");
        OkHttpClientManager.postAsyn(apiUrl, getBalanceAndDepositRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetBalanceAndDepositResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                try {
                    Toast.makeText(RemainingActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception exception) {

                }
            }

            @Override
            public void onResponse(GetBalanceAndDepositResponse response) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response ==" + new Gson().toJson(response));
                    handleMoneyInfo(response);
                } else {
                    try {
                        Toast.makeText(RemainingActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    } catch (Exception exception) {

                    }
                }
            }
        });

    }

    private void handleMoneyInfo(GetBalanceAndDepositResponse response) {
        try {
            // Only an empty balance string is rejected; any other text is shown unchanged.
            // Exceptions raised here end in a printed stack trace.
            if (TextUtils.isEmpty(response.balance)) {
                Toast.makeText(this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                return;
            } else {
                tv_my_balance.setText(response.balance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
