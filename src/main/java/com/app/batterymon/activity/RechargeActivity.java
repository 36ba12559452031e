/*
 * Shows a top-up screen where the user picks one of up to four amounts and then pays with a saved
 * card. The amounts come from a '|'-separated preference string and are shown on four radio
 * buttons split across two RadioGroups. The two group listeners keep currentRechargeNumber in step
 * with whichever button is checked. The submit button reads currentRechargeNumber, fetches the
 * user's card list and passes the amount to BorrowUtil.paymentDialog. Payment results, whether
 * from the IPaymentRequestCallBack callback, the card dialog callback or mHandler, set the static
 * needRefresh flags on UserCenterActivity and RemainingActivity when they count as a success.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.apiUtil.BorrowUtil;
import com.app.batterymon.bean.payfort.IPaymentRequestCallBack;
import com.app.batterymon.bean.payfort.PayFortData;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BaseTokenRequest;
import com.app.batterymon.net.bean.requst.RechargeRequest;
import com.app.batterymon.net.bean.requst.ReferenceRequest;
import com.app.batterymon.net.bean.response.BankCardListResponse;
import com.app.batterymon.net.bean.response.RechargeResponse;
import com.app.batterymon.net.bean.response.ReferenceResponse;
import com.app.batterymon.util.ApiCallback;
import com.app.batterymon.util.PayResult;
import com.app.batterymon.util.SharePreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class RechargeActivity extends AppCompatActivity implements IPaymentRequestCallBack {

    /**
     * Value of Message.what that mHandler treats as a payment result; other values are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private RadioGroup group_1;
    private RadioGroup group_2;
    private RadioButton recharge_100;
    private RadioButton recharge_50;
    private RadioButton recharge_10;
    private RadioButton recharge_1;
    /**
     * Holds the merchant reference from the last requestOrderId response whose code was 1.
     */
    private String auth_transaction_id;
    /**
     * Amount the user has selected, read by startRecharge. The radio listeners set it and initView
     * resets it to rechargeAmount[0].
     */
    private int currentRechargeNumber;

    /**
     * Prefix for every amount label. It comes from the TAG_CURRENCY preference, or from the
     * tag_currency_symble string resource when that preference is empty.
     */
    private String currencySymble;
    /**
     * Amounts by button position: index 0 is recharge_100, 1 is recharge_50, 2 is recharge_10 and
     * 3 is recharge_1. These defaults stay in place only when the TAG_RECHARGE preference is
     * empty.
     */
    private int[] rechargeAmount = new int[]{10,5,3,1};


    /**
     * When non-null, its token_name is passed to requestForPayfortPayment. When null, an empty
     * token name is passed instead.
     */
    private BankCardListResponse.Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
    }

    private void initView() {
        // Replaces the action bar title with the actionbar_base layout. The title text is then set
        // through that layout's fre_area view.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the action bar shadow so the bar sits flush with the content below it.
            getSupportActionBar().setElevation(0);
        }
        TextView tv_actionbar_name = (TextView) findViewById(R.id.fre_area);
        tv_actionbar_name.setText(getResources().getText(R.string.lable_name_recharge));

        group_1 = (RadioGroup) findViewById(R.id.group_1);
        group_2 = (RadioGroup) findViewById(R.id.group_2);
        // Each group's listener clears the other group, so at most one of the four buttons is
        // checked across both groups.
        group_1.setOnCheckedChangeListener(new OnGroupOneCheckedChangeListener());
        group_2.setOnCheckedChangeListener(new OnGroupTwoCheckedChangeListener());

        recharge_100 =  (RadioButton) findViewById(R.id.recharge_100);
        recharge_50 =  (RadioButton) findViewById(R.id.recharge_50);
        recharge_10 =  (RadioButton) findViewById(R.id.recharge_10);
        recharge_1 =  (RadioButton) findViewById(R.id.recharge_1);
        recharge_100.performClick();

        currencySymble = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (TextUtils.isEmpty(currencySymble)) {
            currencySymble = getResources().getString(R.string.tag_currency_symble);
        }

        String str_recharge_amount = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_RECHARGE);
        if (!TextUtils.isEmpty(str_recharge_amount)) {
            // The pipe is escaped because split takes a regex and a bare '|' would match the empty
            // string. For example, "20|10|5" gives three entries, and trailing empty entries are
            // dropped by split.
            String[] strings = str_recharge_amount.split("\\|");
            Log.d("TAG_LOG","strings=="+new Gson().toJson(strings));
            if (strings.length>0) {
                // The array is sized to the number of entries, so it may have fewer than four
                // elements.
                rechargeAmount = new int[strings.length];
                for (int i=0;i<strings.length;i++){
                    try {
                        // An entry that fails to parse keeps the array's default of 0. For
                        // example, "20|x" gives {20, 0}, and startRecharge rejects a zero amount.
                        rechargeAmount[i] = Integer.parseInt(strings[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("TAG_LOG","rechargeAmount=="+new Gson().toJson(rechargeAmount));

            // Buttons are hidden from the last one backwards. For example, length 3 hides
            // recharge_1 and labels the other three. A length above 4 matches no case, so the
            // layout's labels stay while indexes 0 to 3 are still used.
            switch (rechargeAmount.length){
                case 1:
                    recharge_1.setVisibility(View.GONE);
                    recharge_10.setVisibility(View.GONE);
                    recharge_50.setVisibility(View.GONE);
                    recharge_100.setText(currencySymble+String.valueOf(rechargeAmount[0]));
                    break;
                case 2:
                    recharge_1.setVisibility(View.GONE);
                    recharge_10.setVisibility(View.GONE);
                    recharge_100.setText(currencySymble+String.valueOf(rechargeAmount[0]));
                    recharge_50.setText(currencySymble+String.valueOf(rechargeAmount[1]));
                    break;
                case 3:
                    recharge_1.setVisibility(View.GONE);
                    recharge_100.setText(currencySymble+String.valueOf(rechargeAmount[0]));
                    recharge_50.setText(currencySymble+String.valueOf(rechargeAmount[1]));
                    recharge_10.setText(currencySymble+String.valueOf(rechargeAmount[2]));
                    break;
                case 4:
                    recharge_100.setText(currencySymble+String.valueOf(rechargeAmount[0]));
                    recharge_50.setText(currencySymble+String.valueOf(rechargeAmount[1]));
                    recharge_10.setText(currencySymble+String.valueOf(rechargeAmount[2]));
                    recharge_1.setText(currencySymble+String.valueOf(rechargeAmount[3]));
                    break;
            }
        }

        // Overwrites the value set by performClick, so the first button's amount matches the
        // parsed array rather than the default one.
        currentRechargeNumber = rechargeAmount[0];
    }

    /**
     * 分组一监听
     */
    private class OnGroupOneCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // clearCheck on the other group calls its listener with -1. That id matches no case,
            // so the two listeners do not trigger each other in a loop.
            switch (checkedId) {
                case R.id.recharge_100:
                    // The isChecked guard means the amount is only changed for a button that
                    // really became checked.
                    if (recharge_100.isChecked()) {
                        currentRechargeNumber = rechargeAmount[0];
                        group_2.clearCheck();
                    }
                    break;
                case R.id.recharge_50:
                    if (recharge_50.isChecked()) {
                        currentRechargeNumber = rechargeAmount[1];
                        group_2.clearCheck();
                    }
                    break;
            }
        }
    }

    /**
     * 分组二监听
     */
    private class OnGroupTwoCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.recharge_10:
                    if (recharge_10.isChecked()) {
                        currentRechargeNumber = rechargeAmount[2];
                        group_1.clearCheck();
                    }
                    break;
                case R.id.recharge_1:
                    if (recharge_1.isChecked()) {
                        currentRechargeNumber = rechargeAmount[3];
                        group_1.clearCheck();
                    }
                    break;
            }
        }
    }

    /**
     * Runs the connectivity check only and shows a toast when there is no connection. It returns
     * true whenever a network is connected.
     */
    private boolean validated() {
        if (!isNetworkAvailable(this)) {
            showToast(this, "Please Check your Internet Connection");
            return false;
        }
        return true;
    }

    private void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Method is used to check if network is available or not.
     *
     * @param context Application context
     * @return true if network available, else false.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is why the
        // null check comes before isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Fills a PayFortData object from the arguments and leaves it local to this method. The
     * merchant reference comes from requestOrderId, and the token name is set only when it is
     * non-empty.
     */
    private void requestForPayfortPayment(double amount, String orderId, String token_name){
        PayFortData payFortData = new PayFortData();
        if (currentRechargeNumber>=0) {
            // Converts the amount to hundredths and truncates it: 10 becomes "1000" and 10.999
            // becomes "1099", because the cast drops the fraction.
            payFortData.amount = String.valueOf((int)(amount*100));
            payFortData.command = "PURCHASE";
            payFortData.currency = "SAR";
            payFortData.customerEmail = "customer@mail.example";
            payFortData.language = "en";
            payFortData.merchantReference = orderId;
            if (!TextUtils.isEmpty(token_name)) {
                payFortData.token_name = token_name;
            }
        }
    }


    @Override
    public void onPaymentRequestResponse(int responseType, final PayFortData responseData) {
        try {
            Log.d("TAG_LOG","onPaymentRequestResponse="+responseType);
        }catch (Exception e){

        }
        // Only 111, 333 and 555 are handled as errors. Any other responseType, including unknown
        // ones, takes the success branch below.
        if (responseType == 111) {
            Toast.makeText(this, "Token not generated", Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Token not generated");
        } else if (responseType == 333) {
            Toast.makeText(this, "Payment cancelled", Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Payment cancelled");
        } else if (responseType == 555) {
            Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Payment failed");
        } else {
            Log.e("onPaymentResponse", "Payment successful");
            Toast.makeText(this, getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
            UserCenterActivity.needRefresh = true;
            RemainingActivity.needRefresh = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches by view id: the back arrow closes the screen, the submit button calls
     * startRecharge, and the policy text opens PolicyActivity with the TAG_RECHARGE policy type.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_submit_recharge:
                startRecharge();
                break;
            case R.id.tv_recharge_policy:
                Intent intent = new Intent(RechargeActivity.this,PolicyActivity.class);
                intent.putExtra("TAG_POLICY_TYPE", PolicyActivity.TAG_RECHARGE);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取银行卡列表
     */
    private void getCardList(final double amount) {
        Log.d("TAG_LOG", "getCardList start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a stored token the user is treated as not logged in and no request is sent.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        } else {
            BaseTokenRequest requestBean = new BaseTokenRequest(token);

            // The amount argument is not sent in this request. The dialog below reads
            // currentRechargeNumber when the response arrives, so a selection changed while
            // waiting is the one that gets charged.
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/CreditCard/creditCardList"), requestBean, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardListResponse>() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.getMessage());
                    try {
                        Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                    } catch (Resources.NotFoundException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onResponse(BankCardListResponse response) {
                    Log.d("TAG_LOG", "API_GET_SELLER response");
                    try {
                        // A non-empty card list opens the payment dialog, whatever the response
                        // code is. The code is checked only when the list is null or empty.
                        if (response != null&& response.list != null&& response.list.size() > 0 ) {
                            Log.d("TAG_LOG", "API_GET_SELLER response size ==" + response.list.size());

                            // Only a success reported by the dialog's callback sets the refresh
                            // flags. The error callback does nothing.
                            new BorrowUtil().paymentDialog(RechargeActivity.this, response, currentRechargeNumber, 0, false, new ApiCallback<String>() {
                                @Override
                                public void onResponse(String result) {
                                    UserCenterActivity.needRefresh = true;
                                    RemainingActivity.needRefresh = true;
                                }

                                @Override
                                public void onError(int code, String msg) {

                                }
                            });

                        } else if (response != null && response.code == 1){
                            Toast.makeText(RechargeActivity.this,R.string.add_credit_card_first,Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(RechargeActivity.this, BankCardAddActivity.class);
                            RechargeActivity.this.startActivity(intent);
                        } else {
                            // Shows the server's info text when a response exists, and the
                            // network-failure string when the response is null.
                            Toast.makeText(RechargeActivity.this,""+(response != null ? response.info : RechargeActivity.this.getResources().getString(R.string.toast_api_fail_net)),Toast.LENGTH_SHORT).show();
                        }

                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void startRecharge(){
        // Rejects zero and negative amounts, such as a preference entry that failed to parse.
        if (currentRechargeNumber<=0) {
            Toast.makeText(this, getResources().getString(R.string.toast_choose_recharge_number), Toast.LENGTH_SHORT).show();
        } else {
            getCardList(currentRechargeNumber);
        }
    }

    private void rechargePayFort(double amount) {
        if (validated()) {
            requestOrderId(amount);
        }
    }

    /**
     * On code 1 it stores the merchant reference and forwards it together with the saved card's
     * token name. Any other response, or a transport error, only shows the network-failure toast.
     */
    private void requestOrderId(final double amount){
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/payfort/get_merchant_reference"), new ReferenceRequest(token,amount), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReferenceResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_USER_INFO e ==" + e.getMessage());
                try {
                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                }catch (Exception ee){}
            }

            @Override
            public void onResponse(ReferenceResponse response) {
                Log.d("TAG_LOG", "API_GET_USER_INFO response");
                if (response != null && response.code == 1){
                    Log.d("TAG_LOG", "API_GET_USER_INFO response ==" + new Gson().toJson(response));
                    auth_transaction_id = response.merchant_reference;
                    if (card != null) {
                        // The amount passed on is the one this method received, not
                        // currentRechargeNumber.
                        requestForPayfortPayment(amount,response.merchant_reference, card.token_name);
                    } else {
                        requestForPayfortPayment(amount,response.merchant_reference, "");
                    }
                } else {
                    try {
                        Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });
    }

    /**
     * Sends the token and currentRechargeNumber to the dorecharge endpoint and passes any non-null
     * response to handleAlipayRequest. Like getCardList, it stops early when no token is stored.
     */
    private void requestRecharge(){
        Log.d("TAG_LOG","API_GET_USER_INFO start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/dorecharge"), new RechargeRequest(token, 2,currentRechargeNumber,1), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RechargeResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_USER_INFO e ==" + e.getMessage());
                try {
                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                }catch (Exception e2){}
            }

            @Override
            public void onResponse(RechargeResponse response) {
                Log.d("TAG_LOG", "API_GET_USER_INFO response");
                if (response != null){
                    Log.d("TAG_LOG", "API_GET_USER_INFO response ==" + new Gson().toJson(response));
                    handleAlipayRequest(response);
                } else {
                    try {
                        Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            }
        });
    }

    private void handleAlipayRequest(final RechargeResponse response){
    }


    /**
     * 支付宝支付结果回调
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this,getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                        UserCenterActivity.needRefresh = true;
                        RemainingActivity.needRefresh = true;
                    } else {
                        Toast.makeText(RechargeActivity.this,getResources().getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

}
