/*
 * Shows the rental terms for one power-bank borrow, then either submits the borrow or first
 * collects the deposit. initData reads the GetPriceResponse, cid, seller id and pay mode from the
 * Intent, fills the views, and loads the lease notice. The start button calls deposit(). If
 * price.enough is true, it submits the borrow. Otherwise it offers a payment sheet that leads to
 * the saved-card flow (getCardList, then BorrowUtil's dialog or PayFort) or the NicePay flow
 * (getNicePayInfo, then polling in checkResult). Each successful payment sets price.enough to true
 * and clicks the start button again, so deposit() re-runs on the borrow branch with
 * auth_transaction_id. Delayed steps share one Timer, and the finished flag stops pending retries
 * once the screen closes.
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
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.app.batterymon.net.bean.requst.GetLeaseNoticeRequest;
import com.app.batterymon.net.bean.requst.PayAskRequest;
import com.app.batterymon.net.bean.requst.RechargeRequest;
import com.app.batterymon.net.bean.requst.ReferenceRequest;
import com.app.batterymon.net.bean.response.BankCardListResponse;
import com.app.batterymon.net.bean.response.GetPriceResponse;
import com.app.batterymon.net.bean.response.LeaseNoticeResponse;
import com.app.batterymon.net.bean.response.RechargeResponse;
import com.app.batterymon.net.bean.response.ReferenceResponse;
import com.app.batterymon.net.bean.response.userInfo.PaymentMethod;
import com.app.batterymon.uiPlugin.ActionSheetDialog;
import com.app.batterymon.util.ApiCallback;
import com.app.batterymon.util.PayResult;
import com.app.batterymon.util.SharePreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IPaymentRequestCallBack so a PayFort payment result can come back through
 * onPaymentRequestResponse.
 */
public class BorrowTipActivity extends AppCompatActivity  implements IPaymentRequestCallBack {


    /**
     * Intent extra keys: TAG_PRICE_INFO carries a Serializable GetPriceResponse, TAG_ID_INFO the
     * cid string and TAG_SELLER_INFO the seller id as an int. The pay mode comes in under the
     * literal key "TAG_PAY_MODE" instead.
     */
    public static final String TAG_PRICE_INFO = "TAG_PRICE_INFO";
    public static final String TAG_ID_INFO = "TAG_ID_INFO";
    public static final String TAG_SELLER_INFO = "TAG_SELLER_INFO";
    public static final String TAG_IS_BORROW_PROCESSING = "TAG_IS_BORROW_PROCESSING";
    /**
     * Source of every value shown on screen and of price.enough, the flag that picks deposit()'s
     * branch. The payment success paths set it to true, so a later click submits the borrow
     * instead of asking for payment again.
     */
    private GetPriceResponse getPriceResponse;
    private TextView tv_price_borrow;
    private TextView tv_borrow_time_unit;
    private TextView tv_price_deposit;
    private TextView tv_free_minutes;
    private TextView tv_max_price_per_day;
    private TextView tv_current_balance;
    private TextView tv_per_borrow_time;
    private LinearLayout ll_need_recharge;
    private TextView tv_need_recharge;
    private Button start_deposit;
    /**
     * Copied from price.deposit just before the payment sheet opens, so the sheet's item listener
     * can pass the amount to the card or NicePay flow.
     */
    private double deposit;
    /**
     * Required id sent with the borrow request; initData closes the screen when it is missing or
     * empty.
     */
    private String cid;
    /**
     * Read with a default of 0 when the extra is absent; sent as sid for the lease notice and
     * passed to the card payment dialog.
     */
    private int sellerId;
    /**
     * Card the user picked in the payment dialog; requestOrderId passes its token_name to the
     * PayFort request, or an empty token when this is still null.
     */
    private BankCardListResponse.Card card;
    /**
     * Guards against a second borrow submission while one is in flight; both callbacks of the
     * borrow request reset it.
     */
    private boolean isBorrowing = false;
    private TextView tv_notice;
    /**
     * Holds the latest payment id: the String from the card dialog, the PayFort merchant reference
     * or the NicePay Moid. It is passed to BorrowUtil on the borrow branch, and checkResult
     * compares against it to stop polls for an older payment.
     */
    private String auth_transaction_id;


    /**
     * True only when an active network exists and reports connected; a null NetworkInfo (no active
     * network) gives false.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * initView must run before initData, because initData writes into the views that initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_tip);
        initView();
        initData();
    }

    /**
     * Sets the custom action bar layout and caches every view that later steps update.
     */
    private void initView() {
        androidx.appcompat.app.ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);//自定义布局
        mActionBar.setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero elevation removes the shadow under the custom action bar.
            mActionBar.setElevation(0);
        }
        TextView areaName = (TextView) findViewById(R.id.fre_area);
        areaName.setText(getResources().getText(R.string.activity_name_borrow));

        tv_price_borrow = findViewById(R.id.tv_price_borrow);
        tv_borrow_time_unit = findViewById(R.id.tv_borrow_time_unit);
        tv_price_deposit = findViewById(R.id.tv_price_deposit);
        tv_free_minutes = findViewById(R.id.tv_free_minutes);
        tv_max_price_per_day = findViewById(R.id.tv_max_price_per_day);
        tv_current_balance = findViewById(R.id.tv_current_balance);
        tv_per_borrow_time = findViewById(R.id.tv_per_borrow_time);
        ll_need_recharge = findViewById(R.id.ll_need_recharge);
        tv_need_recharge = findViewById(R.id.tv_need_recharge);
        start_deposit = findViewById(R.id.start_deposit);
        tv_notice =  findViewById(R.id.tv_notice);
    }

    /**
     * Validates the inputs in order: the price object, then the billing unit, then cid. Any
     * failure shows the parse-failure toast and closes the screen before the lease notice is
     * requested.
     */
    private void initData() {
        Intent intent = getIntent();
        getPriceResponse= (GetPriceResponse) intent.getSerializableExtra(TAG_PRICE_INFO);
        if (getPriceResponse == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String price_hour = null;
        // Formats an integer amount with locale grouping, so "1500" shows as "1,500" under an
        // English locale. A non-integer such as "1.5" throws NumberFormatException, and the catch
        // shows the raw string instead.
        try {
            price_hour = String.format(Locale.getDefault(), "%,d",
                    Integer.parseInt(getPriceResponse.price.amount));
        }catch (Exception e){
            price_hour = getPriceResponse.price.amount;
        }
        tv_price_borrow.setText(price_hour);
        tv_per_borrow_time.setText(String.valueOf(getPriceResponse.price.billingtime));//租借单位时间
        switch(getPriceResponse.price.billingunit) {//单位1=按小时计费，2按分钟计费
            case 1:
                tv_borrow_time_unit.setText(getResources().getString(R.string.tag_hour));
                break;
            case 2:
                tv_borrow_time_unit.setText(getResources().getString(R.string.tag_minute));
                break;
                // Any billing unit other than 1 or 2 closes the screen, so the rest of the views
                // are filled only for a known unit.
                default:
                    Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
        }
        tv_price_deposit.setText(String.valueOf(getPriceResponse.price.deposit));
        // A free time of 0 hides the line; any other value is inserted into the
        // first_5_minutes_is_free format string as text.
        if(getPriceResponse.price.freetime == 0) {
            tv_free_minutes.setVisibility(View.GONE);
        }else {
            String freeTime = getResources().getString(R.string.first_5_minutes_is_free, String.valueOf(getPriceResponse.price.freetime));
            tv_free_minutes.setText(freeTime);
            tv_free_minutes.setVisibility(View.VISIBLE);
        }
        tv_max_price_per_day.setText(getPriceResponse.price.ceiling);
        tv_current_balance.setText(String.valueOf(getPriceResponse.price.balance));
        boolean enough = getPriceResponse.price.enough;
        cid = intent.getStringExtra(TAG_ID_INFO);
        sellerId = intent.getIntExtra(TAG_SELLER_INFO, 0);
        // Defaults to 0 when absent. The payment sheet later overwrites it, and deposit() forwards
        // the current value to BorrowUtil on the borrow branch.
        payMode = intent.getIntExtra("TAG_PAY_MODE", 0);
        if(TextUtils.isEmpty(cid)) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Runs last because the request needs sellerId, which is read a few lines earlier.
        getLeaseNotice();
    }

    /**
     * 租借
     * @param view
     */
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.arrow_finish:
                    finish();
                break;
            case R.id.start_deposit:
                    deposit();
                break;
        }
    }

    private void deposit() {
        // When the balance covers the deposit, this submits the borrow once. A success opens
        // BorrowSuccessActivity and closes this screen. Otherwise the deposit amount is recorded
        // and the payment methods are offered.
        if(getPriceResponse.price.enough) {//余额超过押金，直接申请租借
            if(isBorrowing) {
                return;
            }
            isBorrowing = true;
            // auth_transaction_id is null here when the balance was enough from the start, and it
            // holds the payment id when this branch is reached after a payment. The success
            // callback opens the success screen and closes this one.
            BorrowUtil.getCodeAndRequest(this, cid,getPriceResponse, auth_transaction_id, payMode,new ApiCallback<String>() {
                @Override
                public void onError(int errCode, String errMsg) {
                    isBorrowing = false;
                }

                @Override
                public void onResponse(String message) {
                    isBorrowing = false;
                    Intent intent = new Intent(BorrowTipActivity.this, BorrowSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }

            });
        }else{
            if(isBorrowing) {
                return;
            }
            // The amount to collect is the full deposit, not the gap between balance and deposit.
            deposit = getPriceResponse.price.deposit;
            choosePayment();
        }
    }

    /**
     * Starts as the Intent value. Choosing a sheet item replaces it, and getCardList keeps only
     * the cards whose pay_mode equals it.
     */
    private int payMode = 0;
    /**
     * Builds one sheet row per payment method in the application-wide user info. Each row's tag is
     * its PaymentMethod, and the listener reads that tag back. Any exception while building, such
     * as missing user info, is printed and no sheet appears.
     */
    private void choosePayment() {
        try{
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .setTitle(getString(R.string.choose_payment_method))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        for (int i = 0; i < MyApplication.myApplication.userInfo.paymentMethod.size(); i++) {
            PaymentMethod paymentMethod = MyApplication.myApplication.userInfo.paymentMethod.get(i);
            dialog.addSheetItem(paymentMethod.pay_sign, ActionSheetDialog.SheetItemColor.Black,
                    paymentMethod,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which, Object tag) {
                            PaymentMethod paymentMethod = (PaymentMethod) tag;
                            payMode = paymentMethod.pay_mode;
                            // Omise, PayFort and Stripe share the saved-card flow, and NicePay
                            // goes to its web flow; any other pay_mode does nothing after the
                            // click.
                            if(payMode == ApiUrlUtIL.PAY_MODE_OMISE || payMode == ApiUrlUtIL.PAY_MODE_PAYFORT || payMode == ApiUrlUtIL.PAY_MODE_STRIPE) {
                                getCardList(deposit);
                            }else if(payMode == ApiUrlUtIL.PAY_MODE_NICE){
                                getNicePayInfo(deposit);
                            }
                        }
                    });

        }
        dialog.show(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取银行卡列表
     */
    private void getCardList(double recharge) {
        Log.d("TAG_LOG", "getCardList start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if(TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        BaseTokenRequest request = new BaseTokenRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/CreditCard/creditCardList"), request,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardListResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_CARD_LIST e ==" + e.getMessage());
                        try {
                            Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                        } catch (Resources.NotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(final BankCardListResponse bankCardListResponse) {
                        Log.d("TAG_LOG", "API_CARD_LIST response");
                        try {
                            try {
                                //过滤掉与当前支付方式不符的卡
                                if(bankCardListResponse != null && bankCardListResponse.list != null && bankCardListResponse.list.size() > 0) {
                                    // Walks the list from the end so that remove(i) shifts only
                                    // entries already visited. For example, with payMode 2 and
                                    // cards [mode 1, mode 2], index 1 is kept and then index 0 is
                                    // removed.
                                    for (int i = bankCardListResponse.list.size() - 1; i >= 0; i--) {
                                        // A card is dropped when its mode differs from payMode.
                                        // For PayFort it is also dropped when token_name is empty,
                                        // because that token is what requestOrderId sends.
                                        if(bankCardListResponse.list.get(i).pay_mode != payMode
                                                || payMode == ApiUrlUtIL.PAY_MODE_PAYFORT && TextUtils.isEmpty(bankCardListResponse.list.get(i).token_name)) {
                                            bankCardListResponse.list.remove(i);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The list is checked again after filtering. When every card was
                            // removed and the server code is 1, the no-card branch below handles
                            // it.
                            if(bankCardListResponse != null && bankCardListResponse.list != null && bankCardListResponse.list.size() > 0) {
                                Log.d("TAG_LOG", "API_CARD_LIST response size ==" + bankCardListResponse.list.size());
                                String currency = getPriceResponse.price.currency;
                                BorrowUtil borrowUtil = new BorrowUtil(currency);
                                borrowUtil.paymentDialog(BorrowTipActivity.this, bankCardListResponse,recharge, sellerId, true,
                                        new ApiCallback<Object>() {
                                            @Override
                                            public void onError(int errCode, String errMsg) {

                                            }

                                            @Override
                                            public void onResponse(Object response) {
                                                // A String result is taken as the payment id. The
                                                // same four steps as the other success paths follow,
                                                // and performClick re-enters deposit() on the borrow
                                                // branch with that id. A Card result means the user
                                                // chose a card for a PayFort recharge instead.
                                                if(response instanceof String){
                                                    getPriceResponse.price.enough = true;
                                                    auth_transaction_id = (String) response;
                                                    tv_current_balance.setText(String.valueOf(getPriceResponse.price.deposit));
                                                    ll_need_recharge.setVisibility(View.GONE);
                                                    start_deposit.setText(getResources().getString(R.string.tag_borrow_now));
                                                    start_deposit.performClick();
                                                }else if(response instanceof BankCardListResponse.Card) {
                                                    card = (BankCardListResponse.Card) response;
                                                    rechargePayFort(recharge);
                                                }
                                            }
                                        });
                            }else if(bankCardListResponse != null && bankCardListResponse.code == 1){//没有加卡
                                Toast.makeText(BorrowTipActivity.this, "you need to add a credit card", Toast.LENGTH_SHORT).show();
                                // PayFort can continue without a saved card: requestOrderId then
                                // sends the card field's token, or an empty one when no card was
                                // ever chosen. Other modes open the add-card screen with the
                                // current pay mode.
                                if(payMode == ApiUrlUtIL.PAY_MODE_PAYFORT) {
                                    rechargePayFort(recharge);
                                }else {
                                    Intent intent = new Intent(BorrowTipActivity.this, BankCardAddActivity.class);
                                    intent.putExtra("TAG_PAY_MODE", payMode);
                                    startActivity(intent);
                                }
                            }else {
                                // Shows the server's info text, or the network-failure text when
                                // the response is null.
                                Toast.makeText(BorrowTipActivity.this, "" + (bankCardListResponse != null ? bankCardListResponse.info : getString(R.string.toast_api_fail_net)), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Requests a merchant reference only when a connected network is present; otherwise
     * validated() has already shown a toast.
     */
    private void rechargePayFort(double recharge) {
        if (validated()){
            requestOrderId(recharge);
        }
    }

    /**
     * Asks the server for a merchant reference for this amount and stores it in
     * auth_transaction_id before building the payment request. A response code other than 1, or a
     * network error, only shows the network-failure toast.
     */
    private void requestOrderId(final double recharge) {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/payfort/get_merchant_reference"),
                new ReferenceRequest(token,recharge),
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReferenceResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO e ==" + e.getMessage());
                        try {
                            Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {

                        }
                    }

                    @Override
                    public void onResponse(ReferenceResponse referenceResponse) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO response");
                        if (referenceResponse != null && referenceResponse.code ==1) {
                            Log.d("TAG_LOG", "API_GET_USER_INFO response ==" + new Gson().toJson(referenceResponse));
                            auth_transaction_id = referenceResponse.merchant_reference;
                            if(card != null) {
                                requestForPayfortPayment(recharge,referenceResponse.merchant_reference, card.token_name);
                            }else {
                                requestForPayfortPayment(recharge,referenceResponse.merchant_reference, "");
                            }
                        } else {
                            try {
                                Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            }catch (Exception e) {

                            }
                        }
                    }
                });
    }

    /**
     * Returns false only when no connected network is found.
     */
    private boolean validated() {
        if(!isNetworkAvailable(this)){
            showToast(this, "Please Check your Internet Connection");
            return false;
        }

        return true;

    }
    private void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Fills a PayFortData for a PURCHASE. The amount is multiplied by 100 and cast to int, so 12.5
     * becomes "1250". A negative recharge leaves the object with its default fields.
     */
    private void requestForPayfortPayment(double recharge,String merchantRef, String tokenName) {
        PayFortData payFortData = new PayFortData();
        if(recharge >= 0) {
            Log.d("TAG_LOG", "amount="+recharge);

            double amount = recharge * 100;
            payFortData.amount = String.valueOf((int)amount);
            payFortData.command = "PURCHASE";
            payFortData.currency = "SAR";
            payFortData.customerEmail = "payer@mail.example";
            payFortData.language = "en";
            payFortData.merchantReference = merchantRef;
            if(!TextUtils.isEmpty(tokenName)) {
                payFortData.token_name = tokenName;
            }
        }

    }




    /**
     * Treats any responseType other than 111, 333 and 555 as success. Those three values each show
     * their own toast, and nothing else changes.
     */
    @Override
    public void onPaymentRequestResponse(int responseType, final PayFortData responseData) {


        try
        {
            Log.d("TAG_LOG", "onPaymentRequestResponse="+responseType);
        }
        catch (Exception e){}

        if(responseType ==111){
            Toast.makeText(this, "Token not generated",Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Token not generated");
        }else if(responseType == 333){
            Toast.makeText(this, "Payment cancelled",Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Payment cancelled");
        }else if(responseType == 555){
            Toast.makeText(this, "Payment failed",Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Payment failed");
        }else {
            Toast.makeText(this, "Payment successful",Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Payment successful");
            // Waits 2500 ms, then applies the success steps on the main thread, because Timer
            // tasks run on the timer's background thread and views may only be touched from the
            // main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getPriceResponse.price.enough = true;
                            tv_current_balance.setText(String.valueOf(getPriceResponse.price.deposit));
                            ll_need_recharge.setVisibility(View.GONE);
                            start_deposit.setText(getResources().getString(R.string.tag_borrow_now));
                            start_deposit.performClick();
                        }
                    });
                }
            }, 2500);

        }


    }

    /**
     * Needs a stored token. It posts a RechargeRequest built from the amount and priceId, and the
     * response is only logged, so nothing on screen changes.
     */
    private void alipayRequest(double recharge,int priceId) {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if(TextUtils.isEmpty(token)) {
            Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        RechargeRequest request = new RechargeRequest(token,4,recharge,priceId);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/CreditCard/docreditauth"), request,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RechargeResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_RECHARGE_REQUEST e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(RechargeResponse rechargeResponse) {
                        Log.d("TAG_LOG", "API_RECHARGE_REQUEST response");
                        if (rechargeResponse != null) {
                            Log.d("TAG_LOG", "API_RECHARGE_REQUEST response ==" + new Gson().toJson(rechargeResponse));
                        }
                    }
                });
    }

    /**
     * The what value that mHandler matches to read a payment result map from msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;

    private void handleAlipayRequest(final RechargeResponse rechargeResponse) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disables the start button while the info request is in flight, and both callbacks re-enable
     * it. Code 1 stores the returned Moid as auth_transaction_id, opens the web payment page with
     * the returned data and starts polling; any other code toasts the server info.
     */
    private void getNicePayInfo(double recharge) {
        Log.d("TAG_LOG", "getNicePayInfo start");
        final String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if(TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        start_deposit.setClickable(false);
        ReferenceRequest request = new ReferenceRequest(token, recharge);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Nicepay/get_nicepay_info"), request,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReferenceResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        start_deposit.setClickable(true);
                        Log.d("TAG_LOG", "getNicePayInfo e ==" + e.getMessage());
                        try {
                            Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                        } catch (Resources.NotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(final ReferenceResponse referenceResponse) {
                        start_deposit.setClickable(true);
                        Log.d("TAG_LOG", "getNicePayInfo response");
                        try {
                            if(referenceResponse.code == 1) {
                                auth_transaction_id = referenceResponse.data.Moid;
                                Intent intent = new Intent(BorrowTipActivity.this, WebViewActivity.class);
                                intent.putExtra("TAG_DATA", referenceResponse.data);
                                startActivity(intent);
                                startCheckResult();
                            }else {
                                Toast.makeText(BorrowTipActivity.this, getString(R.string.toast_parse_data_fail) +", "+ referenceResponse.info, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    /**
     * Starts polling at attempt 0, tied to the id that getNicePayInfo just stored.
     */
    private void startCheckResult() {
        checkResult(0,auth_transaction_id);
    }
    /**
     * Polls the NicePay status for one payment id every 5 s. It stops at once if the screen has
     * finished or a newer payment has replaced auth_transaction_id, so an older chain cannot act
     * on the new payment.
     */
    private void checkResult(final int times, final String auth_transaction_id) {
        Log.d("TAG_LOG", "checkResult start times=" + times);
        if(finished || !TextUtils.equals(auth_transaction_id, this.auth_transaction_id)){
            return;
        }
        final String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if(TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        PayAskRequest request = new PayAskRequest(token,auth_transaction_id);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Nicepay/nicepay_status"), request,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReferenceResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "checkResult e ==" + e.getMessage());
                        // On network errors the retries continue until times exceeds 30. Starting
                        // at 0, the chain gives up after the attempt with times 31, closes the web
                        // page if it is still open, and shows the deposit-failure toast.
                        if(times > 30 || finished) {
                            if(!finished) {
                                try{
                                    WebViewActivity.webViewActivity.finish();
                                }catch (Exception e1) {

                                }
                                Toast.makeText(BorrowTipActivity.this, getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // Timer runs its task on a background thread. runOnUiThread is needed
                            // because checkResult shows toasts and starts UI-bound requests. Every
                            // retry goes on the screen's one timer.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkResult(times + 1, auth_transaction_id);
                                        }
                                    });
                                }
                            }, 5000);

                        }
                    }


                    @Override
                    public void onResponse(final ReferenceResponse referenceResponse) {
                        Log.d("TAG_LOG", "checkResult response");
                        try {
                            // Code 1 is success: it applies the same four steps as the other
                            // success paths and closes the web page. Code 2 toasts failure and
                            // closes the page. Any other code keeps polling.
                            if(referenceResponse.code == 1) {
                                Toast.makeText(BorrowTipActivity.this, getString(R.string.recharge_successfully), Toast.LENGTH_SHORT).show();
                                getPriceResponse.price.enough = true;
                                tv_current_balance.setText(String.valueOf(getPriceResponse.price.deposit));
                                ll_need_recharge.setVisibility(View.GONE);
                                start_deposit.setText(getResources().getString(R.string.tag_borrow_now));
                                start_deposit.performClick();
                                try{
                                    WebViewActivity.webViewActivity.finish();
                                }catch (Exception e1) {

                                }
                            }else if(referenceResponse.code == 2){//failed
                                Toast.makeText(BorrowTipActivity.this, getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                                try{
                                    WebViewActivity.webViewActivity.finish();
                                }catch (Exception e1) {

                                }
                            }  else if(times < 30 && !finished){
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                checkResult(times+1, auth_transaction_id);
                                            }
                                        });
                                    }
                                }, 5000);
                            }else {
                                if(!finished) {
                                    try{
                                        WebViewActivity.webViewActivity.finish();
                                    }catch (Exception e1) {

                                    }
                                    Toast.makeText(BorrowTipActivity.this, getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Set by finish() and onDestroy() and read by the status poll, so no retry or toast fires after
     * this screen closes.
     */
    private boolean finished = false;
    /** Runs the delayed steps and the status poll retries; cancelled in onDestroy. */
    private final Timer timer = new Timer();
    /**
     * The flag is set here as well as in onDestroy, so polls that are already queued stop as soon
     * as finish() is called, before the activity is destroyed.
     */
    @Override
    public void finish() {
        super.finish();
        finished = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finished = true;
        // Cancels the shared timer so no pending delayed step or poll retry runs against a
        // destroyed screen.
        timer.cancel();
    }

    /**
     * Needs a stored token. It sends sellerId as sid and shows str_notice parsed as HTML. From
     * Android N onward, the separator flag puts block elements such as div on single line breaks.
     */
    private void getLeaseNotice() {
        final String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if(TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        GetLeaseNoticeRequest request  = new GetLeaseNoticeRequest(token);
        request.sid = sellerId;
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/leaseorder/getleasenotice"), request,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LeaseNoticeResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_LEASE_NOTICE e ==" + e.getMessage());
                        try {
                            Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {

                        }
                    }

                    @Override
                    public void onResponse(final LeaseNoticeResponse leaseNoticeResponse) {
                        Log.d("TAG_LOG", "API_GET_LEASE_NOTICE response");
                        if (leaseNoticeResponse != null) {
                            Log.d("TAG_LOG", "API_GET_LEASE_NOTICE response ==" + new Gson().toJson(leaseNoticeResponse));
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                tv_notice.setText(Html.fromHtml(leaseNoticeResponse.str_notice, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                            } else {
                                tv_notice.setText(Html.fromHtml(leaseNoticeResponse.str_notice));
                            }

                        } else {
                            try {
                                Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            } catch (Exception e2) {

                            }
                        }
                    }
                });
    }

    /**
     * Handles SDK_PAY_FLAG messages whose obj is a result map. A matching status applies the same
     * four success steps and clicks the start button; any other status shows the deposit-failure
     * toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                        getPriceResponse.price.enough = true;
                        tv_current_balance.setText(String.valueOf(getPriceResponse.price.deposit));
                        ll_need_recharge.setVisibility(View.GONE);
                        start_deposit.setText(getResources().getString(R.string.tag_borrow_now));
                        start_deposit.performClick();
                    } else {
                        Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
