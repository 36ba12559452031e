/*
 * Shows the signed-in user's saved payment cards in a pull-to-refresh list and lets the user add a
 * card, delete one or make one active. Both pull-to-refresh and load-more end in getCardList,
 * which posts the stored token and appends the returned cards to objects, the list the inner
 * adapter renders. Delete and activate requests post to the server, then either reload objects or
 * rewrite its active flags in place. The add button opens an action sheet whose choices start an
 * add screen tagged with a pay-mode extra. A payment-result callback schedules a delayed refresh
 * on the activity's timer, which onDestroy cancels.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.bean.payfort.IPaymentRequestCallBack;
import com.app.batterymon.bean.payfort.PayFortData;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BaseTokenRequest;
import com.app.batterymon.net.bean.requst.CreditCardDeleteRequest;
import com.app.batterymon.net.bean.requst.ReferenceRequest;
import com.app.batterymon.net.bean.requst.SettingActiveCardRequest;
import com.app.batterymon.net.bean.response.BankCardDeleteResponse;
import com.app.batterymon.net.bean.response.BankCardListResponse;
import com.app.batterymon.net.bean.response.GetPriceResponse;
import com.app.batterymon.net.bean.response.ReferenceResponse;
import com.app.batterymon.net.bean.response.userInfo.PaymentMethod;
import com.app.batterymon.uiPlugin.ActionSheetDialog;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.app.batterymon.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.app.batterymon.util.SharePreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the list's refresh and load-more listener and as the payment-result
 * callback, so every path that reloads the list runs through methods of this class.
 */
public class BankCardListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener, IPaymentRequestCallBack {
    private Button mAddCardButton;
    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    private static final int PAGESIZE = 10;
    /**
     * Page counter: onRefresh sets it to zero and onListLoad adds one before each fetch.
     */
    private int currentPage;
    /**
     * Pay mode of the entry last picked in choosePayment; it decides which add flow that sheet
     * starts.
     */
    private int payMode;
    /**
     * Static, so one value is shared by every instance: onCreate sets it to false, and onResume
     * triggers an auto-refresh whenever it is true.
     */
    public static boolean needRefresh;

    /**
     * Rows rendered by the adapter, which reads this list directly. Loads append to it, so a
     * refresh or a delete must clear it first or the rows would be duplicated.
     */
    private List<BankCardListResponse.Card> objects = new ArrayList<>();
    private RecyclerViewAdapter adapter;

    /**
     * Read from the launching intent in initData; whether it is null decides what a tap on a card
     * does in onBindViewHolder.
     */
    private GetPriceResponse getPriceResponse;
    private String cid;
    private int sellerId;
    /** Runs the list reload after a payment; cancelled in onDestroy. */
    private final Timer timer = new Timer();

    /**
     * Returns true only when there is an active network and it reports itself connected; a null
     * active network counts as offline.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            return true;
        return false;
    }
    /**
     * Recomputed at the start of each choosePaymentNew call; only the first flag is ever derived
     * from the loaded cards.
     */
    private boolean isRegisteredKakaoPay;
    private boolean isRegisteredInicis;
    private boolean isRegisteredNicePay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views by id.
        setContentView(R.layout.activity_bank_card_list);
        needRefresh = false;
        initView();
        initData();
    }
    /**
     * Dispatches on the clicked view's id: the back arrow closes the screen and the add button
     * opens the payment-kind sheet; any other id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_add_card:
                choosePaymentNew();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is only read here, not cleared, so every resume while it is true starts another
        // reload. Any exception from the refresh view is printed instead of crashing the resume.
        if(needRefresh)
        {
            try {
                swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops a pending post-payment refresh task, so it cannot touch this
        // activity's views after destruction.
        timer.cancel();
    }
    private void initView() {
        // Replaces the default action bar title with a custom layout whose fre_area text view gets
        // the screen title below. Elevation is zeroed only on API 21 and above.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setElevation(0);

        mAddCardButton = findViewById(R.id.btn_add_card);

        TextView titleTextView = findViewById(R.id.fre_area);
        titleTextView.setText(getResources().getText(R.string.my_credit_card));

        swipeRefreshRecyclerView = findViewById(R.id.list_bank_card);
        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipeRefreshRecyclerView.setOnListLoadListener(this);
        swipeRefreshRecyclerView.setOnRefreshListener(this);

        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);

        // Inflated with no parent; the refresh view shows it while the adapter has no rows.
        LinearLayout emptyView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_empty_new, null);
        swipeRefreshRecyclerView.setEmptyView(emptyView);
        // Text the list shows once setLoadCompleted(true) has been called, which each card-list
        // response does.
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
        // Starts the first load as soon as the views are wired. initData runs afterwards, but the
        // extras it reads are only needed when a card is tapped.
        swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
    }
    private void initData() {
        Intent intent = getIntent();
        // Missing extras leave the price info and id null and the seller id 0. A null price info
        // makes card taps activate the card instead of opening the borrow screen.
        getPriceResponse = (GetPriceResponse) intent.getSerializableExtra("TAG_PRICE_INFO");
        cid = intent.getStringExtra("TAG_ID_INFO");
        sellerId = intent.getIntExtra("TAG_SELLER_INFO", 0);
    }

    @Override
    public void onRefresh() {
        // Resets paging and empties the list before fetching, so stale rows disappear immediately
        // and the appended response starts from a clean list.
        currentPage = 0;
        objects.clear();
        adapter.notifyDataSetChanged();
        getCardList();
    }

    @Override
    public void onListLoad() {
        Log.d(getClass().getName(), "call onListLoad");

        // Load-more advances the page and fetches again; the response is appended after the
        // existing rows.
        currentPage++;
        getCardList();
    }

    /**
     * Builds the list from one card stored as JSON in preferences rather than from the server. A
     * null string empties the list and returns without stopping the refresh indicators. Otherwise
     * the parsed card is appended, the indicators stop, the list is marked complete and the add
     * button is hidden.
     */
    private void getCardListNew() {
        Log.d("TAG_LOG","getCardListNew start");
        String cardInfo = SharePreferencesUtil.getStringData("CARD_INFO");
        Log.d("cardInfo", "cardInfo : " + cardInfo);
        if(cardInfo == null)
        {
            objects.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        Gson gson = new Gson();
        BankCardListResponse.Card card = gson.fromJson(cardInfo, BankCardListResponse.Card.class);
        objects.add(card);
        adapter.notifyDataSetChanged();

        swipeRefreshRecyclerView.setLoading(false);
        swipeRefreshRecyclerView.setRefreshing(false);
        swipeRefreshRecyclerView.setLoadCompleted(true);
        mAddCardButton.setVisibility(View.GONE);
    }

    private void getCardList() {

        Log.d("TAG_LOG","getCardList start");

        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a token no request is sent: the user is told they are not logged in and only the
        // refresh spinner is stopped.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            swipeRefreshRecyclerView.setRefreshing(false);
            return;
        }
        BaseTokenRequest request = new BaseTokenRequest(token);
        String url = ApiUrlUtIL.getFullUrl("user/CreditCard/creditCardList");
        OkHttpClientManager.postAsyn(url, request
                , OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardListResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_CARD_LIST e ==" + e.getMessage());
                        // Only a missing-resource exception is caught here, so the indicators stay
                        // on if a string resource cannot be found.
                        try {
                            Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                            swipeRefreshRecyclerView.setLoading(false);
                            swipeRefreshRecyclerView.setRefreshing(false);
                        } catch (Resources.NotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(BankCardListResponse response) {
                        Log.d("TAG_LOG", "API_CARD_LIST response");
                        try {
                            // Three outcomes. A non-empty list is appended. Code 1 with no cards
                            // means the call succeeded with nothing saved, so an empty-list toast
                            // is shown. Anything else shows the server's info text, or a
                            // network-failure text when there is no response at all.
                            if (response != null && response.list != null && response.list.size() > 0) {
                                Log.d("TAG_LOG", "API_CARD_LIST response ==" + new Gson().toJson(response));
                                objects.addAll(response.list);
                                adapter.notifyDataSetChanged();
                            } else {
                                if(response != null && response.code == 1)
                                {
                                    Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.empty_creditcard_list), Toast.LENGTH_SHORT).show();
                                    adapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    // Appending "" makes the argument a String even when info is
                                    // null; a null info then shows the text "null".
                                    Toast.makeText(BankCardListActivity.this, (response != null ? response.info : getResources().getString(R.string.toast_api_fail_net)) + "", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Every response, whether it succeeds or fails, stops both indicators
                            // and marks loading complete, so the completed text set in initView
                            // appears.
                            swipeRefreshRecyclerView.setLoading(false);
                            swipeRefreshRecyclerView.setRefreshing(false);
                            swipeRefreshRecyclerView.setLoadCompleted(true);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Requests an order reference only after the connectivity check passes; when offline,
     * validated has already shown a toast.
     */
    private void rechargePayFort(final double rechargeMoney) {
        if(validated())
        {
            requestOrderId(rechargeMoney);
        }
    }
    /**
     * Holds the merchant reference from the most recent successful requestOrderId call.
     */
    private String auth_transaction_id;

    /**
     * Posts the token and amount to get a merchant reference. On code 1 it stores the reference
     * and builds payment data with an empty token name. Every other outcome, including a null
     * response, shows the network-failure toast, and exceptions from showing that toast are
     * swallowed.
     */
    private void requestOrderId(final double rechargeMoney) {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        String url = ApiUrlUtIL.getFullUrl("user/payfort/get_merchant_reference");
        ReferenceRequest request = new ReferenceRequest(token, rechargeMoney);
        OkHttpClientManager.postAsyn(url, request
                , OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReferenceResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO e ==" + e.getMessage());
                        try {
                            Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onResponse(ReferenceResponse response) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO response");
                        if (response != null && response.code == 1) {
                            Log.d("TAG_LOG", "API_GET_USER_INFO response ==" + new Gson().toJson(response));
                            auth_transaction_id=response.merchant_reference;
                            requestForPayfortPayment(rechargeMoney, response.merchant_reference,"");
                            return;
                        }
                        try {
                            Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {

                        }
                    }
                });
    }
    /**
     * True when online. When offline it shows a fixed English toast and returns false.
     */
    private boolean validated() {
        if (!isNetworkAvailable(BankCardListActivity.this)) {
            showToast(BankCardListActivity.this, "Please Check your Internet Connection");
            return false;
        }
        return true;
    }
    private void showToast(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills a PURCHASE request in a fixed currency and language with the given merchant reference.
     * A negative amount leaves every field unset.
     */
    private void requestForPayfortPayment(double rechargeMoney, String orderId, String token_name) {
        PayFortData mPayFortData = new PayFortData();
        if (rechargeMoney >= 0) {
            Log.d("TAG_LOG","amount="+rechargeMoney);
            // amount is sent in the smallest currency unit
            mPayFortData.amount = String.valueOf((int) (rechargeMoney*100));
            mPayFortData.command = "PURCHASE";
            mPayFortData.currency = "SAR";
            mPayFortData.customerEmail = "customer@mail.example";
            mPayFortData.language = "en";
            mPayFortData.merchantReference = orderId;
            // The token name is copied only when it is non-empty; requestOrderId passes "", so it
            // is skipped on that path.
            if (!TextUtils.isEmpty(token_name)) {
                mPayFortData.token_name = token_name;
            }
        }
    }
    @Override
    public void onPaymentRequestResponse(int responseType, final PayFortData responseData) {
        try {
            Log.d("TAG_LOG","onPaymentRequestResponse="+new Gson().toJson(responseData));
        } catch (Exception ex) {
        }
        if (responseType == 111) {
            Toast.makeText(BankCardListActivity.this,"Token not generated",Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Token not generated");
        } else if (responseType == 333) {
            Toast.makeText(BankCardListActivity.this,"Payment cancelled",Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Payment cancelled");
        } else if (responseType == 555) {
            Toast.makeText(BankCardListActivity.this,"Payment failed",Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Payment failed");
        } else {
            Toast.makeText(BankCardListActivity.this,"Payment successful",Toast.LENGTH_SHORT).show();
            Log.e("onPaymentResponse", "Payment successful");
            // reload the card list shortly after a successful payment
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's background thread, so the refresh is posted to
                    // the UI thread, where view calls are allowed.
                    BankCardListActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            };
            // The reload runs 2500 ms after the success toast. Several successes in a row each
            // schedule their own task on the same timer.
            timer.schedule(task, 2500);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Builds the sheet from the user's payment methods held by the application object, skipping
     * PAY_MODE_NICE. Picking OMISE or STRIPE opens the card-add screen with that mode, PAYFORT
     * starts an order request for 0.01, and any other mode does nothing. Any exception, such as
     * missing user info, is printed and no sheet is shown.
     */
    private void choosePayment() {
        try {
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder().setTitle(this.getString(R.string.choose_payment_card)).setCancelable(true).setCanceledOnTouchOutside(true);
            for (int i = 0; i < MyApplication.myApplication.userInfo.paymentMethod.size(); i++) {
                final PaymentMethod paymentMethod = MyApplication.myApplication.userInfo.paymentMethod.get(i);
                if (paymentMethod.pay_mode == ApiUrlUtIL.PAY_MODE_NICE) continue;
                actionSheetDialog.addSheetItem(paymentMethod.pay_sign, ActionSheetDialog.SheetItemColor.Black, paymentMethod, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which, Object tag) {
                        final PaymentMethod selPaymentMethod = (PaymentMethod)tag;
                        payMode = selPaymentMethod.pay_mode;
                        if (payMode == ApiUrlUtIL.PAY_MODE_OMISE || payMode == ApiUrlUtIL.PAY_MODE_STRIPE) {
                            Intent intent = new Intent(BankCardListActivity.this, BankCardAddActivity.class);
                            intent.putExtra("TAG_PAY_MODE", payMode);
                            startActivity(intent);
                        } else if (payMode == ApiUrlUtIL.PAY_MODE_PAYFORT) {
                            requestOrderId(0.01);
                        }
                    }
                });
            }
            actionSheetDialog.show(null, true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }
    /**
     * Clears the registration flags, then sets the first one when any loaded card has pg "kakao".
     * The sheet always offers the card option and offers the second option only while that flag is
     * false.
     */
    private void choosePaymentNew() {
        isRegisteredKakaoPay = false;
        isRegisteredInicis = false;
        isRegisteredNicePay = false;

        for(BankCardListResponse.Card card : objects)
        {
            if("kakao".equals(card.pg))
            {
                isRegisteredKakaoPay = true;
                continue;
            }
        }
        try {
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder().setTitle(this.getString(R.string.choose_payment_card)).setCancelable(true).setCanceledOnTouchOutside(true);
            List<String> list = new ArrayList<>();
            list.add(getResources().getString(R.string.select_credit_card_card));
            if(!isRegisteredKakaoPay)
            {
                list.add(getResources().getString(R.string.select_credit_card_kakaopay));
            }
            for (int i = 0; i < list.size(); i++) {
                final String paymentMethod = list.get(i);
                Log.d(getClass().getName(), "paymentMethod : " + paymentMethod);
                // The option's label string is also passed as its tag, so the click handler below
                // identifies the choice by comparing that text with the string resources. Labels
                // must therefore stay distinct. A label is gray only when it matches a resource
                // whose flag is set; otherwise it is black.
                actionSheetDialog.addSheetItem(paymentMethod,
                        (paymentMethod.equals(getResources().getString(R.string.select_credit_card_kakaopay)) && isRegisteredKakaoPay) ? ActionSheetDialog.SheetItemColor.Gray :
                                (paymentMethod.equals(getResources().getString(R.string.select_credit_card_Inicis)) && isRegisteredInicis) ? ActionSheetDialog.SheetItemColor.Gray
                                        : ActionSheetDialog.SheetItemColor.Black, paymentMethod, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which, Object tag) {
                                // Matches the tag against four resource strings; a tag that
                                // matches none of them does nothing.
                                String paymentMethodChoose = tag.toString();
                                Log.d(getClass().getName(), "paymentMethodChoose : " + paymentMethodChoose + ", which : " + which);
                                if (paymentMethodChoose.equals(getResources().getString(R.string.select_credit_card_card))) {
                                    addPayment();
                                } else if (paymentMethodChoose.equals(getResources().getString(R.string.select_credit_card_nicepay))) {
                                    addPaymentForNicePay();
                                }
                                else if (paymentMethodChoose.equals(getResources().getString(R.string.select_credit_card_Inicis))) {
                                    addPaymentForInicis();
                                } else if (paymentMethodChoose.equals(getResources().getString(R.string.select_credit_card_kakaopay))) {
                                    addPaymentForKaKaoPay();
                                }
                            }
                        });
            }
            actionSheetDialog.show(null, true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }
    /**
     * Opens the card-add screen in credit-card mode. A failure to start it is printed, not shown
     * to the user.
     */
    private void addPayment() {
        try {
            Intent intent = new Intent(this, BankCardAddActivity.class);
            intent.putExtra("TAG_PAY_MODE", ApiUrlUtIL.PAY_MODE_CREDIT_CARD);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the separate add screen used for this payment kind, tagged PAY_MODE_KAKAO.
     */
    private void addPaymentForKaKaoPay() {
        Log.d(getClass().getName(), "addPaymentForKaKaoPay start()");
        try {
            Intent intent = new Intent(this, KakaoPayAddActivity.class);
            intent.putExtra("TAG_PAY_MODE", ApiUrlUtIL.PAY_MODE_KAKAO);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens its own add screen, tagged PAY_MODE_INICIS.
     */
    private void addPaymentForInicis() {
        try {
            Intent intent = new Intent(this, InicisAddActivity.class);
            intent.putExtra("TAG_PAY_MODE", ApiUrlUtIL.PAY_MODE_INICIS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same add screen as addPaymentForKaKaoPay; the two flows differ only in the pay-mode
     * extra.
     */
    private void addPaymentForNicePay() {
        try {
            Intent intent = new Intent(this, KakaoPayAddActivity.class);
            intent.putExtra("TAG_PAY_MODE", ApiUrlUtIL.PAY_MODE_NICEPAY);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the token, the card id and the current user's id to make the card active. On code 1
     * the local rows are updated without a reload: the matching id becomes "Y" and every other row
     * "N", so at most one radio shows as on.
     */
    private void setttingActiveCard(final BankCardListResponse.Card card) {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        String url = ApiUrlUtIL.getFullUrl("user/creditcard/settingActiveCard");
        SettingActiveCardRequest request = new SettingActiveCardRequest(token, card.id, MyApplication.myApplication.userInfo.getUser().getId());
        OkHttpClientManager.postAsyn(url, request
                , OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReferenceResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO e ==" + e.getMessage());
                        try {
                            Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onResponse(ReferenceResponse response) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO response");
                        if (response != null && response.code == 1) {
                            Log.d("TAG_LOG", "API_GET_USER_INFO response ==" + new Gson().toJson(response));
                            // Matches by id rather than by object, so the tapped card's flag is
                            // set even if the list was rebuilt since the row was bound.
                            for(BankCardListResponse.Card c : objects)
                            {
                                if(card.id == c.id)
                                {
                                    c.active = "Y";
                                }
                                else
                                {
                                    c.active = "N";
                                }
                            }
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        try {
                            Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {

                        }
                    }
                });
    }


    /**
     * Asks for confirmation first; cancel only closes the dialog. Confirming checks the token and
     * then posts the card id together with its pg value.
     */
    private void deleteCardNew(final BankCardListResponse.Card card) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_credit_card)
                    .setPositiveButton(getResources().getString(R.string.lable_name_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                            if (TextUtils.isEmpty(token)) {
                                Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The pg field is copied onto the request because the constructor
                            // takes only the token and the id.
                            CreditCardDeleteRequest creditCardDeleteRequest = new CreditCardDeleteRequest(token, card.id);
                            creditCardDeleteRequest.pg = card.pg;
                            Log.d(getClass().getName(), "creditCardDeleteRequest : " + new Gson().toJson(creditCardDeleteRequest));
                            String url = ApiUrlUtIL.getFullUrl("user/CreditCard/deleteCreditCard");
                            OkHttpClientManager.postAsyn(url, creditCardDeleteRequest
                                    , OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardDeleteResponse>() {
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            Log.d("TAG_LOG", "deleteCard e ==" + e.getMessage());
                                            try {
                                                Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                                            } catch (Exception ex) {

                                            }
                                        }

                                        @Override
                                        public void onResponse(BankCardDeleteResponse bankCardDeleteResponse) {
                                            Log.d("TAG_LOG", "deleteCard response");
                                            // On code 1 the list is emptied and fetched again
                                            // through getCardList directly, not through a refresh,
                                            // so currentPage keeps its value.
                                            if (bankCardDeleteResponse != null && bankCardDeleteResponse.code == 1) {
                                                objects.clear();
                                                adapter.notifyDataSetChanged();
                                                getCardList();
                                            }

                                            // The server's info text is shown for any non-null
                                            // response, whether or not the delete succeeded.
                                            if (bankCardDeleteResponse != null) {
                                                Toast.makeText(BankCardListActivity.this, bankCardDeleteResponse.info, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });


                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.lable_name_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Renders objects directly with a single view type; every row uses the same card item layout.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return objects.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(BankCardListActivity.this
            ).inflate(R.layout.recycler_view_item_bank_card_new, parent, false));
            return holder;
        }

        /**
         * Caches the row's views once per holder. The radio image comes from the view with id
         * ic_card_selected.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout my_list_item;
            TextView tv_card_number;
            TextView tv_card_remark;
            LinearLayout layout_delete_card;
            ImageView image_radio;
            ImageView imageview_card;
            MyViewHolder(View view) {
                super(view);
                my_list_item = view.findViewById(R.id.my_list_item);
                tv_card_number = view.findViewById(R.id.tv_card_number);
                tv_card_remark = view.findViewById(R.id.tv_card_remark);
                layout_delete_card = view.findViewById(R.id.layout_delete_card);
                image_radio = view.findViewById(R.id.ic_card_selected);
                imageview_card = view.findViewById(R.id.imageview_card);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BankCardListResponse.Card item = objects.get(position);
            // A null entry hides its row and shows the add button. Rows are recycled, so the end
            // of this method must set the row visible again for non-null items.
            if (item == null) {
                ((MyViewHolder) holder).my_list_item.setVisibility(View.GONE);
                mAddCardButton.setVisibility(View.VISIBLE);
                return;
            }
            // The radio is on only when active is exactly "Y"; null or any other value shows it
            // off.
            if("Y".equals(item.active))
            {
                ((MyViewHolder) holder).image_radio.setImageDrawable(BankCardListActivity.this.getResources().getDrawable(R.drawable.ic_radio_on));
            }
            else
            {
                ((MyViewHolder) holder).image_radio.setImageDrawable(BankCardListActivity.this.getResources().getDrawable(R.drawable.ic_radio_off));
            }
            // The card number and expiration date are shown exactly as the server sent them.
            final String cardNumber = item.credit_card;
            ((MyViewHolder) holder).tv_card_number.setText(cardNumber);
            ((MyViewHolder) holder).tv_card_remark.setText(item.expiration_date);

            ((MyViewHolder) holder).my_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {}
            });
            ((MyViewHolder) holder).my_list_item.setOnClickListener(new View.OnClickListener() {
                // With no price info the tap makes the card active. Otherwise the borrow screen
                // receives the price info, the id, the seller taken from the price info (not the
                // seller extra) and this card's pay mode.
                @Override
                public void onClick(final View v) {
                    if (getPriceResponse == null) {
                        setttingActiveCard(item);
                    } else {
                        Intent intent = new Intent(BankCardListActivity.this, BorrowTipActivity.class);
                        intent.putExtra("TAG_PRICE_INFO", getPriceResponse);
                        intent.putExtra("TAG_ID_INFO", cid);
                        intent.putExtra("TAG_SELLER_INFO", getPriceResponse.seller);
                        intent.putExtra("TAG_PAY_MODE", item.pay_mode);
                        startActivity(intent);
                    }
                }
            });

            ((MyViewHolder) holder).layout_delete_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    deleteCardNew(item);
                }
            });

            // The icon depends only on pg: "kakao" gets its own icon and every other value,
            // including null, gets the generic card image.
            if("kakao".equals(item.pg))
            {
                ((MyViewHolder) holder).imageview_card.setImageDrawable(BankCardListActivity.this.getResources().getDrawable(R.drawable.ic_kakaopay));
            }
            else
            {
                ((MyViewHolder) holder).imageview_card.setImageDrawable(BankCardListActivity.this.getResources().getDrawable(R.drawable.card));
            }

            ((MyViewHolder) holder).my_list_item.setVisibility(View.VISIBLE);
        }
    }
}
