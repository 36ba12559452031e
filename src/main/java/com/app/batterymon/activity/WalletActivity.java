/*
 * Shows the wallet screen. initView sets up the action bar and at once posts the stored token to
 * the balance endpoint; a reply with a non-empty balance fills the balance and deposit views and
 * is kept in fields. onClick opens the balance, deposit or card screens and passes the cached
 * balance to the balance screen when it is known, while the coupon and monthly-card entries only
 * show a placeholder toast.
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

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.GetBalanceAndDepositRequest;
import com.app.batterymon.net.bean.response.GetBalanceAndDepositResponse;
import com.app.batterymon.util.SharePreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

public class WalletActivity extends AppCompatActivity {
    private TextView tv_my_balance, tv_my_deposit;
    /**
     * Set only by handleMoneyInfo, so both stay null until the balance request succeeds.
     */
    private String myBalance, myDeposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
    }

    private void initView(){
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(this.getResources().getText(R.string.activity_name_wallet));

        tv_my_deposit = findViewById(R.id.tv_my_deposit);
        tv_my_balance = findViewById(R.id.tv_my_balance);
        // Called after the views are looked up, because the reply handler writes into them.
        getMoney();
    }

    /**
     * Cases that navigate only build an intent, and one startActivity at the end launches it;
     * cases that finish or toast leave it null.
     */
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()){
            case R.id.arrow_finish:
                this.finish();
                break;
            case R.id.ll_balance:
                intent = new Intent(this, RemainingActivity.class);
                // Before the balance reply arrives myBalance is null, so the screen opens without
                // the extra.
                if(!TextUtils.isEmpty(myBalance)){
                    intent.putExtra("TAG_MY_BALANCE", myBalance);
                }
                break;
            case R.id.ll_deposit:
                intent = new Intent(this, DepositActivity.class);
                break;
            case R.id.ll_coupon:
                Toast.makeText(this, this.getResources().getString(R.string.toast_function_developing), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_month_card:
                Toast.makeText(this, this.getResources().getString(R.string.toast_function_developing), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_cards:
                intent = new Intent(this, BankCardListActivity.class);
                break;
                default:
                    break;
        }
        if(intent != null){
            startActivity(intent);
        }
    }

    /**
     * Without a token it shows the not-logged-in toast and returns. Errors are only logged and
     * there is no retry, so the views keep their layout text.
     */
    private void getMoney(){
        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if(TextUtils.isEmpty(token)){
            Toast.makeText(this, this.getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        GetBalanceAndDepositRequest getBalanceAndDepositRequest = new GetBalanceAndDepositRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/getbalance"), getBalanceAndDepositRequest,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<GetBalanceAndDepositResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(GetBalanceAndDepositResponse  getBalanceAndDepositResponse) {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                        if (getBalanceAndDepositResponse != null) {
                            Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response =="+(new Gson()).toJson(getBalanceAndDepositResponse));
                            handleMoneyInfo(getBalanceAndDepositResponse);
                        }
                    }
                });
    }

    /**
     * Only the balance is checked: an empty balance is treated as a parse failure, but an empty or
     * missing deposit is written to its view and its field as it is.
     */
    private void handleMoneyInfo(GetBalanceAndDepositResponse getBalanceAndDepositResponse) {
        if (TextUtils.isEmpty(getBalanceAndDepositResponse.balance)){
            Toast.makeText(this, this.getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        tv_my_balance.setText(getBalanceAndDepositResponse.balance);
        tv_my_deposit.setText(getBalanceAndDepositResponse.deposit);
        myBalance = getBalanceAndDepositResponse.balance;
        myDeposit =  getBalanceAndDepositResponse.deposit;
    }
}
