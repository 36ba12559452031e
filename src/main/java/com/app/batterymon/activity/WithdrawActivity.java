/*
 * Lets the user withdraw part or all of the balance handed in through an intent extra. initData
 * parses that balance and pre-fills the amount field. On submit, checkSubmitInfo validates and
 * rounds the entry into inputDouble, then submitWithdraw posts it with the stored login token. A
 * success reply marks UserCenterActivity for refresh and closes the screen. checkSubmitInfo must
 * run before submitWithdraw, because the request reads the amount that the check leaves in the
 * shared fields.
 */
package com.app.batterymon.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.WithdrawRequest;
import com.app.batterymon.net.bean.response.WithdrawResponse;
import com.app.batterymon.util.Helper;
import com.app.batterymon.util.SharePreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Locale;

/*
 * 출금시키기
 * */

public class WithdrawActivity extends AppCompatActivity
{
    /**
     * Intent extra key; the caller must put the balance in as a String, since initData reads it
     * with getStringExtra.
     */
    public static final String TAG_MY_BALANCE="TAG_MY_BALANCE";
    /**
     * Balance parsed in initData; it is the upper limit checkSubmitInfo allows.
     */
    private double myBanlance;
    /**
     * Amount after parsing and rounding to two decimals; written by checkSubmitInfo and read by
     * submitWithdraw.
     */
    private double inputDouble;
    private TextView tv_current_balance;
    private EditText edit_number;
    private String inputNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // initView must run first, because initData writes into the views that initView looks up.
        initView();
        initData();
    }

    private void initView()
    {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setElevation(0);
        TextView tv_titile = (TextView) findViewById(R.id.fre_area);
        tv_titile.setText(getResources().getText(R.string.lable_name_withdraw));
        tv_current_balance=findViewById(R.id.tv_current_balance);
        edit_number=findViewById(R.id.edit_number);
    }
    private void initData()
    {
        // A missing or empty extra ends the screen at once with a toast, so no amount can be
        // entered without a known balance.
        String balance=getIntent().getStringExtra(TAG_MY_BALANCE);
        if(TextUtils.isEmpty(balance))
        {
            Toast.makeText(WithdrawActivity.this,getResources().getString(R.string.toast_parse_data_fail),Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        myBanlance=Double.valueOf(balance);

        tv_current_balance.setText(balance);
        // Pre-fills the field with the whole balance, so the default submission withdraws
        // everything.
        edit_number.setText(balance);
    }
    public void onClick(View view){
        // Dispatches on view id: submit runs validation then the request, the arrow closes the
        // screen, and a tap on ll_out hides the keyboard.
        switch (view.getId())
        {
            case R.id.btn_submit_withdraw:
                if(!checkSubmitInfo())
                    return;
                submitWithdraw();
                break;
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
        }
    }
    /*
     *关闭键盘
     * */
    private void closeInputMethod()
    {
        try
        {
            // Only hides the keyboard when some view has focus, because the window token is taken
            // from the focused view.
            if(Helper.isNotNull(getCurrentFocus()))
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private boolean checkSubmitInfo()
    {
        inputNumber=edit_number.getText().toString();
        if(TextUtils.isEmpty(inputNumber))
        {
            Toast.makeText(WithdrawActivity.this,getResources().getString(R.string.toast_withdraw_empty),Toast.LENGTH_SHORT).show();
            return false;
        }
        try
        {
            // Non-numeric text such as "abc" gets the same toast as an empty field.
            inputDouble=Double.valueOf(inputNumber);
        }
        catch (NumberFormatException e)
        {
            Toast.makeText(WithdrawActivity.this,getResources().getString(R.string.toast_withdraw_empty),Toast.LENGTH_SHORT).show();
            return false;
        }
        // Rounds to two decimals, e.g. "3.456" becomes 3.46; Locale.US keeps the decimal point a
        // dot so Double.valueOf can parse the formatted text back.
        inputDouble=Double.valueOf(String.format(Locale.US,"%.2f",inputDouble));
        // Writes the rounded value back so the field shows exactly what will be sent.
        edit_number.setText(String.valueOf(inputDouble));
        // Checked after rounding, so "0.001" rounds to 0.0 and is rejected as empty.
        if(inputDouble<=0)
        {
            Toast.makeText(WithdrawActivity.this,getResources().getString(R.string.toast_withdraw_empty),Toast.LENGTH_SHORT).show();
            return false;
        }
        // Strictly greater fails, so withdrawing exactly the balance is allowed.
        if(inputDouble>myBanlance)
        {
            Toast.makeText(WithdrawActivity.this,getResources().getString(R.string.toast_withdraw_over_range),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    private void submitWithdraw()
    {
        Log.d("TAG_LOG","API_WITHDRAW start");
        String token= SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a stored token no request is sent; the user only sees a not-logged-in toast.
        if(TextUtils.isEmpty(token))
        {
            Toast.makeText(WithdrawActivity.this,getResources().getString(R.string.toast_not_logined),Toast.LENGTH_SHORT).show();
            return;
        }
        String url= ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_WITHDRAW);
        // The amount is sent multiplied by 100, e.g. 3.46 goes out as about 346.
        WithdrawRequest request=new WithdrawRequest(token,inputDouble*100);
        OkHttpClientManager.postAsyn(url,request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<WithdrawResponse>()
        {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG","API_WITHDRAW e =="+e.getMessage());
                // Any exception raised while showing the toast is swallowed, so a failed request
                // cannot crash inside the callback.
                try{
                    Toast.makeText(WithdrawActivity.this,getResources().getString(R.string.toast_api_fail_net),Toast.LENGTH_SHORT).show();
                }catch (Exception er){}
            }

            @Override
            public void onResponse(WithdrawResponse response) {
                Log.d("TAG_LOG","API_WITHDRAW response");
                if (response != null) {
                    Log.d("TAG_LOG","API_WITHDRAW response =="+new Gson().toJson(response));
                    handleWithdrawResponse(response);
                } else {
                    try{
                        Toast.makeText(WithdrawActivity.this,getResources().getString(R.string.toast_api_fail_net),Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });
    }
    private void handleWithdrawResponse(WithdrawResponse response){
        // Code 1 means success; the static needRefresh flag is set before finish(). Any other code
        // shows the server's info text and keeps the screen open.
        if(response.code==1)
        {
            UserCenterActivity.needRefresh=true;
            finish();
        }
        else
            Toast.makeText(WithdrawActivity.this, response.info, Toast.LENGTH_SHORT).show();
    }
}
