/*
 * Runs the device borrowing flow and the card payment step that comes before it. The static chain
 * starts at getPriceInfo, which prices a device id using the stored token and caches the currency
 * symbol. checkCardList then opens either the card list screen or the borrow tip screen, passing
 * the price, the id and the seller as extras. Later, getCodeAndRequest places the lease order, and
 * handleBorrowResponse turns the reply into alerts, follow-up screens and ApiCallback calls. On
 * the instance side paymentDialog must run first, because it fills the fields that the sheet's
 * click handler, submitPay and handleCardPayResult read afterwards. The chosen card is kept as
 * JSON in shared preferences, so the next payment sheet preselects it.
 */
package com.app.batterymon.apiUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.batterymon.R;
import com.app.batterymon.activity.BankCardListActivity;
import com.app.batterymon.activity.BindPhoneActivity;
import com.app.batterymon.activity.BorrowTipActivity;
import com.app.batterymon.activity.RechargeActivity;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BankCardAuthRequest;
import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.net.bean.requst.BaseTokenRequest;
import com.app.batterymon.net.bean.requst.BorrowRequest;
import com.app.batterymon.net.bean.requst.GetPriceRequest;
import com.app.batterymon.net.bean.requst.RechargeRequest;
import com.app.batterymon.net.bean.response.BankCardListResponse;
import com.app.batterymon.net.bean.response.BorrowResponse;
import com.app.batterymon.net.bean.response.GetPriceResponse;
import com.app.batterymon.net.bean.response.RechargeResponse;
import com.app.batterymon.net.bean.response.ReferenceResponse;
import com.app.batterymon.uiPlugin.ActionSheetDialog;
import com.app.batterymon.util.ApiCallback;
import com.app.batterymon.util.SharePreferencesUtil;
import com.app.batterymon.util.Utility;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

public class BorrowUtil implements View.OnClickListener {
    /**
     * Server result codes that handleBorrowResponse switches on, with 1 meaning success. Codes 6,
     * 7 and 9 open another screen; 3, 4, 5 and any unlisted code only show the server message.
     */
    private static final int TAG_DEVICE_ERR = 3;
    private static final int TAG_DEVICE_NOT_ENOUGH = 4;
    private static final int TAG_DEVICE_NET_ERR = 5;
    private static final int TAG_ACCOUNT_ERR = 6;
    private static final int TAG_BANLANCE_LACK = 7;
    private static final int TAG_NEED_DEPOSIT = 9;
    /**
     * Set by paymentDialog and used by every later instance method for toasts and dialogs. The
     * static methods take their own context instead.
     */
    private Context context;
    /**
     * Stored by paymentDialog and read again by initListDialog to build the card picker.
     */
    private BankCardListResponse bankCardListResponse;
    /**
     * Sent with both payment requests in submitPay. Only the one-argument constructor sets it, so
     * it stays null when the no-argument constructor is used.
     */
    private String currency;

    public BorrowUtil(String currency) {
        this.currency = currency;
    }

    /**
     * First step of borrowing: with no stored token it returns silently, otherwise it posts the
     * price query for the device id. Only a reply with code 1 goes on to checkCardList. A failure
     * shows the device-query toast.
     */
    public static void getPriceInfo(final Context context, final String id) {
        final String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/leaseorder/getprice"), new GetPriceRequest(token, id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetPriceResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_PRICE e ==" + e.getMessage());
                // Any exception raised while building the toast is dropped, so this callback does
                // not throw.
                try {
                    Toast.makeText(context, context.getResources().getString(R.string.toast_query_device), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onResponse(GetPriceResponse getPriceResponse) {
                Log.d("TAG_LOG", "API_GET_PRICE response");
                if (getPriceResponse == null || getPriceResponse.code != 1) {
                    //Error Code logic
                    try {
                        String errorString = context.getResources().getString(R.string.toast_query_device);
                        if (getPriceResponse != null && !TextUtils.isEmpty(getPriceResponse.info)) {
                            // The server info is appended straight after the base message with no
                            // separator.
                            errorString += getPriceResponse.info;
                        }
                        Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                    } catch (Exception e1) {
                    }
                    return;
                }
                Log.d("TAG_LOG", "API_GET_PRICE response ==" + new Gson().toJson(getPriceResponse));
                // Caches the trimmed symbol for paymentDialog to display. A missing or empty
                // symbol leaves the previously cached value in place.
                if (getPriceResponse.price != null && !TextUtils.isEmpty(getPriceResponse.price.currency_symbol)) {
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CURRENCY, getPriceResponse.price.currency_symbol.trim());
                }
                // The same token and id are reused, so the card-list request and the screens
                // opened after it match this price query.
                checkCardList(context, token, id, getPriceResponse);
            }
        });
    }

    /**
     * Second step: fetches the user's saved cards. A null response, null list and empty list are
     * all treated as having no cards and open BankCardListActivity; otherwise BorrowTipActivity
     * opens. Both screens get the price response, the device id and its seller under the same
     * extra keys.
     */
    private static void checkCardList(final Context context, String token, final String id, final GetPriceResponse getPriceResponse) {
        Log.d("TAG_LOG", "checkCardList start");
        BaseTokenRequest request = new BaseTokenRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/CreditCard/creditCardList"), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.getMessage());
                try {
                    Toast.makeText(context, context.getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(BankCardListResponse bankCardListResponse) {
                Log.d("TAG_LOG", "API_GET_SELLER response");
                // Only Resources.NotFoundException is caught here; any other exception from
                // building extras or starting the activity leaves the callback.
                try {
                    if (bankCardListResponse == null || bankCardListResponse.list == null || bankCardListResponse.list.size() <= 0) {
                        Intent intent = new Intent(context, BankCardListActivity.class);
                        intent.putExtra("TAG_PRICE_INFO", getPriceResponse);
                        intent.putExtra("TAG_ID_INFO", id);
                        intent.putExtra("TAG_SELLER_INFO", getPriceResponse.seller);
                        // This flag is set only on the branch where no card is stored.
                        intent.putExtra("TAG_IS_BORROW_PROCESSING", true);
                        context.startActivity(intent);
                        return;
                    }
                    Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(bankCardListResponse));
                    Intent intent = new Intent(context, BorrowTipActivity.class);
                    intent.putExtra("TAG_PRICE_INFO", getPriceResponse);
                    intent.putExtra("TAG_ID_INFO", id);
                    intent.putExtra("TAG_SELLER_INFO", getPriceResponse.seller);
                    context.startActivity(intent);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Places the lease order for the device, using the transaction id and pay mode produced by the
     * payment step. Without a token it alerts and reports ERROR_NET_FAIL at once, before any
     * request is made. Otherwise a loading dialog covers the request and is closed in both
     * callbacks before any result is reported.
     */
    public static void getCodeAndRequest(final Context context, String id, final GetPriceResponse getPriceResponse, String auth_transaction_id, int pay_mode, final ApiCallback apiCallback) {
        Log.d("TAG_LOG", "API_START_BORROW start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Utility.AlertDialog("", context.getResources().getString(R.string.toast_not_logined), context);
            apiCallback.onError(ApiCallback.ERROR_NET_FAIL, context.getResources().getString(R.string.toast_not_logined));
            return;
        }
        DialogUtil.showDialog(context);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/LeaseOrder/to_lease"), new BorrowRequest(token, id, "", pay_mode, auth_transaction_id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BorrowResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_START_BORROW e ==" + e.getMessage());
                DialogUtil.closeDialog();
                try {
                    Utility.AlertDialog("", context.getResources().getString(R.string.toast_borrow_fail_net), context);
                    apiCallback.onError(ApiCallback.ERROR_NET_FAIL, context.getResources().getString(R.string.toast_borrow_fail_net));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(BorrowResponse borrowResponse) {
                Log.d("TAG_LOG", "API_START_BORROW response");
                DialogUtil.closeDialog();
                // A null reply is reported to both the user and the callback with the data-parse
                // message.
                if (borrowResponse == null) {
                    try {
                        Utility.AlertDialog("", context.getResources().getString(R.string.toast_data_parse), context);
                    } catch (Resources.NotFoundException e1) {
                        e1.printStackTrace();
                    }
                    apiCallback.onError(ApiCallback.ERROR_NET_FAIL, context.getResources().getString(R.string.toast_data_parse));
                    return;
                }
                Log.d("TAG_LOG", "API_START_BORROW response ==" + new Gson().toJson(borrowResponse));
                // Non-null replies, including error codes, are decided in handleBorrowResponse.
                handleBorrowResponse(context, borrowResponse, getPriceResponse, apiCallback);
            }
        });
    }

    /**
     * Any code other than 1 shows the server info in an alert, may open a follow-up screen, and
     * then reports ERR_UNKNOWN; code 1 reports the success string. For example, code 7 shows the
     * info, opens RechargeActivity and then calls onError.
     */
    private static void handleBorrowResponse(Context context, BorrowResponse borrowResponse, GetPriceResponse getPriceResponse, ApiCallback apiCallback) {
        if (borrowResponse.code != 1) {
            Utility.AlertDialog("", borrowResponse.info, context);
            switch (borrowResponse.code) {
                case TAG_ACCOUNT_ERR:
                    context.startActivity(new Intent(context, BindPhoneActivity.class));
                    break;
                case TAG_DEVICE_ERR:
                    break;
                case TAG_DEVICE_NET_ERR:
                    break;
                case TAG_DEVICE_NOT_ENOUGH:
                    break;
                case TAG_NEED_DEPOSIT:
                    context.startActivity(new Intent(context, RechargeActivity.class));
                    break;
                case TAG_BANLANCE_LACK:
                    context.startActivity(new Intent(context, RechargeActivity.class));
                    break;
                default:
                    break;
            }
            // Concatenating with an empty string turns a null info into the text "null" instead of
            // throwing.
            apiCallback.onError(ApiCallback.ERR_UNKNOWN, "" + borrowResponse.info);
            return;
        }
        apiCallback.onResponse(context.getResources().getString(R.string.toast_borrow_success));
    }


    /**
     * The card used for payment. It defaults to the first listed card, is replaced by a matching
     * cached card, and changes again when the user picks another.
     */
    private BankCardListResponse.Card card;
    private ActionSheetDialog actionSheetDialog;
    /**
     * Read from edt_cvv when the pay button is pressed and sent by submitPay.
     */
    private String cvvCode;
    private TextView tv_card;

    private EditText edt_cvv;
    private TextView tv_my_balance;

    /**
     * Shown as the balance in the sheet and sent as the amount in both submitPay requests.
     */
    private double balance;
    /**
     * Sent only with the pay mode 5 request.
     */
    private int sid;
    /**
     * Receives the chosen card for one pay mode, or the transaction result from
     * handleCardPayResult.
     */
    private ApiCallback apiCallback;
    /**
     * Only controls whether the tip text is visible.
     */
    private boolean isAuth;

    /**
     * Leaves currency null; see the currency field.
     */
    public BorrowUtil() {
    }

    /**
     * Must be called before any click reaches onClick, because it stores every argument in fields,
     * builds the payment sheet and selects the card. bankCardListResponse.list must hold at least
     * one card, since the first entry is taken as the default.
     */
    public void paymentDialog(Context context, BankCardListResponse bankCardListResponse, double balance, int sid, boolean isAuth, ApiCallback apiCallback) {
        this.context = context;
        this.bankCardListResponse = bankCardListResponse;
        this.balance = balance;
        this.sid = sid;
        this.isAuth = isAuth;
        this.apiCallback = apiCallback;
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_payment, null);
        TextView purchaseDesc = layout.findViewById(R.id.purchaseDesc);
        TextView tvCard = layout.findViewById(R.id.tv_card);
        TextView txtTip = layout.findViewById(R.id.txt_tip);
        if (isAuth) {
            txtTip.setVisibility(View.VISIBLE);
        }
        this.tv_card = tvCard;
        TextView user_name = layout.findViewById(R.id.user_name);
        String currencySymbol = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (!TextUtils.isEmpty(currencySymbol)) {
            user_name.setText(currencySymbol);
        }
        tv_my_balance = layout.findViewById(R.id.tv_my_balance);
        // Concatenating the double with an empty string uses Java's default formatting, so a
        // balance of 5 shows as 5.0.
        tv_my_balance.setText(balance + "");
        if (context instanceof BorrowTipActivity) {
            // This text is built only for BorrowTipActivity, but the next line hides the view in
            // every case.
            purchaseDesc.setText(String.format("%s", String.format("By clicking the button below.I hereby agree to and accept the pre authorization of %s%s  which will be waived after you return the charger", currencySymbol, balance + "")));
        }
        purchaseDesc.setVisibility(View.GONE);
        edt_cvv = layout.findViewById(R.id.edt_cvv);
        LinearLayout ll_cards = layout.findViewById(R.id.ll_cards);
        ll_cards.setOnClickListener(this);
        Button btn_start_recharge = layout.findViewById(R.id.btn_start_recharge);
        btn_start_recharge.setOnClickListener(this);
        card = bankCardListResponse.list.get(0);
        try {
            // A cached card replaces the default only when a listed card has the same credit_card
            // text. If several cards match, the last one wins. When nothing is cached, the default
            // is saved.
            String cardString = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CARD);
            if (TextUtils.isEmpty(cardString)) {
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CARD, new Gson().toJson(card));
            } else {

                BankCardListResponse.Card cacheCard = new Gson().fromJson(cardString, BankCardListResponse.Card.class);
                for (int i = 0; i < bankCardListResponse.list.size(); i++) {
                    // The loop variable shadows the field, which is why the assignment uses
                    // this.card.
                    BankCardListResponse.Card card = bankCardListResponse.list.get(i);
                    if (card.credit_card.equals(cacheCard.credit_card)) {
                        this.card = card;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a cache string that does not parse or a card with a null
            // credit_card, falls back to caching the default card.
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CARD, new Gson().toJson(card));
        }
        tvCard.setText(card.credit_card);

        actionSheetDialog = new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true);
        if (context instanceof BorrowTipActivity) {
            actionSheetDialog.setTitle(context.getString(R.string.pre_authorization));
        } else {
            actionSheetDialog.setTitle(context.getString(R.string.pre_authorization));
        }
        actionSheetDialog.show(layout, false);
    }

    /**
     * Builds a second action sheet with one item per card, each tagged with its Card object. When
     * an item is picked, its tag is cast back and handed to the given callback.
     */
    private void initListDialog(final ApiCallback apiCallback) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context).builder().setTitle(context.getString(R.string.choose_payment_card)).setCancelable(true).setCanceledOnTouchOutside(true);
        for (int i = 0; i < bankCardListResponse.list.size(); i++) {
            final BankCardListResponse.Card card = bankCardListResponse.list.get(i);
            actionSheetDialog.addSheetItem(card.credit_card, ActionSheetDialog.SheetItemColor.Black, card, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which, Object tag) {
                    apiCallback.onResponse((BankCardListResponse.Card) tag);
                }
            });
        }
        actionSheetDialog.show(null, true);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Picking a card updates the label, the field and the cache, so the next payment
                // sheet preselects the same card.
                case R.id.ll_cards:
                    /**
                     * 选择卡 弹出列表
                     */
                    initListDialog(new ApiCallback<BankCardListResponse.Card>() {
                        @Override
                        public void onResponse(BankCardListResponse.Card response) {
                            tv_card.setText(response.credit_card);
                            card = response;
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CARD, new Gson().toJson(response));
                        }

                        @Override
                        public void onError(int errorCode, String errMsg) {
                        }
                    });
                    break;
                case R.id.btn_start_recharge:
                    // The CVV is captured before the sheet is dismissed, so submitPay sends
                    // whatever was typed at that moment.
                    cvvCode = edt_cvv.getText().toString();
                    /**
                     * 去充值
                     */

                    try {
                        actionSheetDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // pay modes 5 and 11 are charged here, mode 10 is handed back to the caller
                    if (card.pay_mode == ApiUrlUtIL.PAY_MODE_OMISE) {
                        submitPay();
                    } else if (card.pay_mode == ApiUrlUtIL.PAY_MODE_PAYFORT) {
                        apiCallback.onResponse(card);
                    } else if (card.pay_mode == ApiUrlUtIL.PAY_MODE_STRIPE) {
                        submitPay();
                    }
                    // A pay_mode that matches none of the three constants only closes the sheet.
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a merchant reference with the stored token and hands it to startPay only when the
     * code is 1. A network error or a reply with any other code shows the network-failure toast.
     */
    private void requestOrderId() {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/payfort/get_merchant_reference"), new BaseRequest(token), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReferenceResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_USER_INFO e ==" + e.getMessage());
                try {
                    Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                }
            }

            @Override
            public void onResponse(ReferenceResponse referenceResponse) {
                Log.d("TAG_LOG", "API_GET_USER_INFO response");
                if (referenceResponse == null || referenceResponse.code != 1) {
                    try {
                        Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    return;
                }
                Log.d("TAG_LOG", "API_GET_USER_INFO response ==" + new Gson().toJson(referenceResponse));
                startPay(referenceResponse);
            }
        });
    }

    /**
     * Charges the chosen card. Pay mode 5 posts a credit-auth request with sid, card id, balance,
     * CVV and currency; mode 11 posts a recharge request with the same values minus sid. A loading
     * dialog covers the request. A network error or a null reply shows both a long toast and an
     * alert with the network-failure text.
     */
    private void submitPay() {
        try {
            String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
            if (TextUtils.isEmpty(token)) {
                Toast.makeText(context, context.getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                return;
            }
            int mode = card.pay_mode;
            String api = null;
            BaseRequest requesPost = null;
            switch (mode) {
                case 5:
                    api = "user/CreditCard/docreditauth";
                    requesPost = new BankCardAuthRequest(token, sid, card.id, balance, cvvCode, currency);
                    break;
                case 11:
                    api = "user/Stripe/dorecharge";
                    // The literal 11 is sent as the mode, matching the case that selected this
                    // request.
                    requesPost = new RechargeRequest(token, 11, balance, card.id, cvvCode, currency);
                    break;
            }
            Log.d("TAG_LOG", "baseRequest===" + api);
            DialogUtil.showDialog(context);
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(api), requesPost, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RechargeResponse>() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.d("TAG_LOG", "submitPay e ==" + e.getMessage());
                    DialogUtil.closeDialog();
                    try {
                        Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_LONG).show();
                        alertMessage(context.getResources().getString(R.string.toast_api_fail_net));
                    } catch (Exception e1) {
                    }
                }

                @Override
                public void onResponse(RechargeResponse rechargeResponse) {
                    DialogUtil.closeDialog();
                    Log.d("TAG_LOG", "submitPay response");
                    if (rechargeResponse == null) {
                        try {
                            Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_LONG).show();
                            alertMessage(context.getResources().getString(R.string.toast_api_fail_net));
                        } catch (Exception e) {
                        }
                        return;
                    }
                    Log.d("TAG_LOG", "submitPay response ==" + new Gson().toJson(rechargeResponse));
                    // Success and failure codes are both decided in handleCardPayResult.
                    handleCardPayResult(rechargeResponse);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a modal message with a single confirm button that only dismisses it. Any failure while
     * building the dialog is dropped.
     */
    private void alertMessage(String message) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(context.getResources().getString(R.string.lable_name_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
        }
    }


    /**
     * The server info is always toasted first. Here code is compared with the string "1", unlike
     * the numeric codes elsewhere. On success the callback receives the first that applies:
     * data.auth_transaction_id when data exists, then a non-empty transaction_id, then info. Any
     * other code calls nothing after the toast.
     */
    private void handleCardPayResult(RechargeResponse rechargeResponse) {

        try {
            Toast.makeText(context, "" + rechargeResponse.info, Toast.LENGTH_LONG).show();
            if ("1".equals(rechargeResponse.code)) {
                if (rechargeResponse.data != null) {
                    apiCallback.onResponse(rechargeResponse.data.auth_transaction_id);
                    return;
                } else if (!TextUtils.isEmpty(rechargeResponse.transaction_id)) {
                    apiCallback.onResponse(rechargeResponse.transaction_id);
                    return;
                } else {
                    apiCallback.onResponse(rechargeResponse.info);
                    return;
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startPay(ReferenceResponse response) {
    }

}
