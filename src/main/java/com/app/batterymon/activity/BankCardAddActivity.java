/*
 * Collects a payment card's details and posts them as JSON to the card add or modify endpoint, or
 * deletes an existing card after the user confirms. The details can be typed in, scanned with the
 * card.io camera, or read from a separate image scanner. An optional card extra switches the
 * screen into a view mode: the saved number and expiry are shown read-only, the CVV is masked and
 * a delete icon appears. Every request carries the login token from shared preferences, and each
 * successful change sets BankCardListActivity.needRefresh and closes the screen. Scanning runs as
 * a chain of activity results, where a card.io result either fills the fields or hands over to the
 * image scanner, whose extras fill the same fields.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BankCardAddRequest;
import com.app.batterymon.net.bean.requst.BankCardDeleteRequest;
import com.app.batterymon.net.bean.requst.CreditCardAddRequest;
import com.app.batterymon.net.bean.requst.CreditCardDeleteRequest;
import com.app.batterymon.net.bean.response.BankCardAddResponse;
import com.app.batterymon.net.bean.response.BankCardDeleteResponse;
import com.app.batterymon.net.bean.response.BankCardListResponse;
import com.app.batterymon.util.Helper;
import com.app.batterymon.util.SharePreferencesUtil;
import com.app.batterymon.util.Utility;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankCardAddActivity extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a card.io
     * result (100) from an image-scanner result (101).
     */
    public static final int SCAN_MODE_CARD = 100;
    public static final int SCAN_MODE_IMAGE = 101;
    private EditText edt_card_no;
    private EditText edt_card_month;
    private EditText edt_card_year;
    private EditText edt_remark;
    private EditText edt_cvv;
    private TextView card_info_input_text;
    private Button btn_add_card;
    private CheckBox checkbox_add_card;

    public static final String TAG_BANK_INFO = "TAG_BANK_INFO";
    /**
     * The card being shown, read from the TAG_BANK_INFO extra in initView. Null means the screen
     * adds a new card; non-null switches to view mode and makes submits go to the modify endpoint
     * with this card's id.
     */
    public BankCardListResponse.Card card;
    private EditText edt_company;
    private EditText edt_address;
    private EditText edt_city;
    private EditText edt_state;
    private EditText edt_zip;
    private EditText edt_country;
    private EditText edt_id;
    private EditText edt_email;
    private EditText edt_first_name;
    private EditText edt_last_name;
    private ImageView iv_action;
    public static final String TAG_PAY_MODE = "TAG_PAY_MODE";
    /**
     * Read from the TAG_PAY_MODE extra, with ApiUrlUtIL.PAY_MODE_OMISE as the default, then
     * replaced by the card's own pay_mode when a card is shown. submitAdd sends this value;
     * startAddCardNew sends PAY_MODE_CREDIT_CARD instead.
     */
    private int payMode; //11 Stripe
    private EditText edt_birthday;
    private EditText edt_password;
    private LinearLayout guide_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is picked from the intent extra alone, before initView reads the card, so a
        // card's pay_mode never changes which layout is inflated.
        payMode = getIntent().getIntExtra(BankCardAddActivity.TAG_PAY_MODE, ApiUrlUtIL.PAY_MODE_OMISE);
        // Set on every open, so the list screen is flagged for reload even when the user leaves
        // without saving anything.
        BankCardListActivity.needRefresh = true;
        Log.d(BankCardAddActivity.class.getName(), "payMode : " + payMode);
        if (payMode == ApiUrlUtIL.PAY_MODE_STRIPE) {
            setContentView(R.layout.activity_bank_card_add_stripe);
        } else {
            setContentView(R.layout.activity_bank_card_add_new);
        }
        // initView must run after setContentView, because all of its findViewById lookups search
        // the layout inflated just above.
        initView();
    }

    private void scanStep1() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        // card.io is asked for the number and expiry only. With manual entry suppressed the user
        // cannot type into the scanner, and the outcome arrives in onActivityResult under
        // SCAN_MODE_CARD.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_SCAN, false);

        startActivityForResult(scanIntent, SCAN_MODE_CARD);
    }
    private void scanStep2(){
        // This is the fallback scanner. onActivityResult reads its card_number, expired_month and
        // expired_year string extras, but only when card_number is present.
        Intent intent = new Intent(this, CameraScanActivity.class);
        startActivityForResult(intent, SCAN_MODE_IMAGE);

    }
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        // getSerializableExtra returns null when the extra is absent, which leaves the screen in
        // add mode.
        card = (BankCardListResponse.Card) getIntent().getSerializableExtra(TAG_BANK_INFO);
        TextView title = findViewById(R.id.fre_area);

        card_info_input_text = (TextView) findViewById(R.id.card_info_input_text);
        edt_card_no = (EditText) findViewById(R.id.edt_card_no);
        edt_card_month = (EditText) findViewById(R.id.edt_card_month);
        edt_card_year = (EditText) findViewById(R.id.edt_card_year);
        edt_remark = (EditText) findViewById(R.id.edt_remark);
        edt_birthday = (EditText) findViewById(R.id.edt_card_birthday);
        edt_password = (EditText) findViewById(R.id.edt_card_password);
        edt_first_name = (EditText) findViewById(R.id.edt_first_name);
        edt_last_name = (EditText) findViewById(R.id.edt_last_name);
        edt_company = (EditText) findViewById(R.id.edt_company);
        edt_address = (EditText) findViewById(R.id.edt_address);
        edt_city = (EditText) findViewById(R.id.edt_city);
        edt_state = (EditText) findViewById(R.id.edt_state);
        edt_zip = (EditText) findViewById(R.id.edt_zip);
        edt_country = (EditText) findViewById(R.id.edt_country);
        edt_id = (EditText) findViewById(R.id.edt_id);
        edt_email = (EditText) findViewById(R.id.edt_email);


        btn_add_card = (Button) findViewById(R.id.btn_add_card);
        iv_action = (ImageView) findViewById(R.id.iv_action);
        edt_cvv = (EditText) findViewById(R.id.edt_cvv);
        guide_layout = (LinearLayout) findViewById(R.id.layout_add_credit_card_guide);
        checkbox_add_card = (CheckBox) findViewById(R.id.checkbox_add_credit_card);
        // View mode for an existing card. The CVV shows a three-asterisk placeholder instead of a
        // real value, which submitAdd later recognises and leaves out of the request; the delete
        // icon is shown and the guide is hidden.
        if (card != null)
        {
            title.setText(getResources().getText(R.string.lable_name_card_information));
            btn_add_card.setText("Save");
            iv_action.setVisibility(View.VISIBLE);
            edt_cvv.setText("***");
            guide_layout.setVisibility(View.GONE);

        }else{
            title.setText(getResources().getText(R.string.lable_name_add_card));
        }
        if (card != null)
        {
            // Overwrites the mode taken from the intent, so any later submitAdd reports the card's
            // own mode.
            payMode = card.pay_mode;
            // Stored numbers may contain dashes; they are removed so the field holds the plain
            // number.
            edt_card_no.setText(card.credit_card.replaceAll("-",""));
            // expiration_date is expected as year-month with a four-digit year: "2027-03" gives
            // month "03" and, via substring(2), year "27". A value without a dash or with a short
            // year throws here, and the catch leaves the remaining expiry fields empty.
            try {
                edt_card_month.setText(card.expiration_date.split("-")[1]);
                edt_card_year.setText(card.expiration_date.split("-")[0].substring(2));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Number, expiry, birthday and password become non-focusable so they cannot be edited.
            // The add and scan buttons are hidden, which leaves delete as the only action.
            edt_card_no.setFocusable(false);
            edt_card_month.setFocusable(false);
            edt_card_year.setFocusable(false);
            edt_birthday.setFocusable(false);
            edt_password.setFocusable(false);
            card_info_input_text.setVisibility(View.GONE);
            btn_add_card.setVisibility(View.GONE);
            findViewById(R.id.btn_scan_card).setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the view id. The ids are looked up in whichever of the two layouts onCreate
     * inflated.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_out: {
                closeInputMethod();
            }break;
            case R.id.btn_add_card: {
                // While a request is in flight, startAddCardNew disables the button and clears its
                // clickable flag. This check drops repeated taps until a callback restores the
                // flag.
                if (!view.isClickable() )
                {
                    break;
                }
                startAddCardNew();
            }break;
            case R.id.iv_action: {
                deleteCardNew();
            }break;
            case R.id.btn_scan_card: {
                scanStep1();
            }break;
            case R.id.arrow_finish: {
                finish();
            }
        }
    }

    /**
     * Hides the soft keyboard from the focused view's window. With nothing focused it does
     * nothing, and any exception is only printed.
     */
    private void closeInputMethod() {
        try {
            if (Helper.isNotNull(getCurrentFocus())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * In add mode (no card) this returns at once. Otherwise a confirmation dialog is shown, and
     * only its positive button sends the delete request.
     */
    private void deleteCardNew() {
        try {
            if (card == null) {
                return;
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_credit_card)
                    .setPositiveButton(getResources().getString(R.string.lable_name_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The token is checked after confirmation, so a user who is not logged
                            // in still sees the dialog before getting the not-logged-in toast.
                            String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                            if (TextUtils.isEmpty(token)) {
                                Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Sends the card id together with the card's pg value.
                            CreditCardDeleteRequest creditCardDeleteRequest = new CreditCardDeleteRequest(token,card.id);
                            creditCardDeleteRequest.pg = card.pg;
                            Log.d(getClass().getName(), "creditCardDeleteRequest : " + card.id);
                            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/CreditCard/deleteCreditCard")
                                    , creditCardDeleteRequest
                                    , OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardDeleteResponse>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    Log.d("TAG_LOG", "deleteCard e ==" + e.getMessage());
                                    //show toast
                                    try {
                                        // A network failure produces a generic toast; the empty
                                        // catch swallows anything thrown while the toast is built.
                                        Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e1) {

                                    }
                                }

                                @Override
                                public void onResponse(BankCardDeleteResponse response) {
                                    Log.d("TAG_LOG", "deleteCard response");
                                    if (response != null) {
                                        if (response.code == 1) {
                                            // Only code 1 counts as success: the list is flagged
                                            // for reload and the screen closes.
                                            BankCardListActivity.needRefresh = true;
                                            finish();

                                        }
                                    }
                                    if (response != null) {
                                        // This also runs after finish(), because finish only
                                        // schedules the close. The server's info text is therefore
                                        // shown for success and failure alike.
                                        Toast.makeText(BankCardAddActivity.this, response.info, Toast.LENGTH_SHORT).show();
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
     * Same confirm-then-delete flow as deleteCardNew, with two differences: it builds a
     * BankCardDeleteRequest from token and id without the pg value, and its outer catch covers
     * only Resources.NotFoundException.
     */
    private void deleteCard() {
        try {
            if (card == null) {
                return;
            }
            Log.d("TAG_LOG", "deleteCard start");
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_credit_card)
                    .setPositiveButton(getResources().getString(R.string.lable_name_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                            if (TextUtils.isEmpty(token)) {
                                Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/CreditCard/deleteCreditCard")
                                    , new BankCardDeleteRequest(token, card.id)
                                    , OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardDeleteResponse>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    Log.d("TAG_LOG", "deleteCard e ==" + e.getMessage());
                                    //show toast
                                    try {
                                        Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e1) {

                                    }
                                }

                                @Override
                                public void onResponse(BankCardDeleteResponse response) {
                                    Log.d("TAG_LOG", "deleteCard response");
                                    if (response != null) {
                                        if (response.code == 1) {
                                            BankCardListActivity.needRefresh = true;
                                            finish();

                                        }
                                    }
                                    if (response != null) {
                                        Toast.makeText(BankCardAddActivity.this, response.info, Toast.LENGTH_SHORT).show();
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
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks run in order and stop at the first failure, each showing the same toast. The number
     * needs at least 10 characters, the month must be 1 to 12, the year 2018 to 2100, and the CVV
     * must be non-empty and, in add mode, free of asterisks. Only when all pass is submitAdd
     * called.
     */
    private void checkInputInfo() {
        try {

            String cardNo = edt_card_no.getText().toString();
            String cardMonth = edt_card_month.getText().toString();
            String cardYear = edt_card_year.getText().toString();
            String cvv = edt_cvv.getText().toString();
            String zip = edt_zip.getText().toString();
            if (TextUtils.isEmpty(cardNo) || cardNo.length() < 10) {
                Toast.makeText(BankCardAddActivity.this, R.string.please_enter_correct_info, Toast.LENGTH_SHORT).show();
                return;
            }
            // Integer.valueOf throws NumberFormatException on non-digits such as "1a". The outer
            // catch only prints it, so nothing is shown and nothing is submitted.
            if (TextUtils.isEmpty(cardMonth) || Integer.valueOf(cardMonth) < 1 || Integer.valueOf(cardMonth) > 12) {
                Toast.makeText(BankCardAddActivity.this, R.string.please_enter_correct_info, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(cardYear) || Integer.valueOf(cardYear) < 2018 || Integer.valueOf(cardYear) > 2100) {
                Toast.makeText(BankCardAddActivity.this, R.string.please_enter_correct_info, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(cvv)) {
                Toast.makeText(BankCardAddActivity.this, R.string.please_enter_correct_info, Toast.LENGTH_SHORT).show();
                return;
            }
            // An existing card may keep the masked "***" CVV; only a new card must supply real
            // digits.
            if (card != null) {
            } else {
                if (cvv.contains("*")) {
                    Toast.makeText(BankCardAddActivity.this, R.string.please_enter_correct_info, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            submitAdd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the full request, billing details included, from the form. Without a stored token it
     * shows a toast and returns before any network call.
     */
    private void submitAdd() {
        Log.d("TAG_LOG", "submitAdd start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        BankCardAddRequest bankCardInfoRequest = new BankCardAddRequest(token);
        bankCardInfoRequest.credit_card = edt_card_no.getText().toString();
        // Joined as year, dash, month: "27" and "03" give "27-03".
        bankCardInfoRequest.expiration_date = edt_card_year.getText().toString() + "-" + edt_card_month.getText().toString();
        bankCardInfoRequest.remark = edt_remark.getText().toString();
        bankCardInfoRequest.first_name = edt_first_name.getText().toString();
        bankCardInfoRequest.last_name = edt_last_name.getText().toString();
        bankCardInfoRequest.company = edt_company.getText().toString();
        bankCardInfoRequest.address = edt_address.getText().toString();
        bankCardInfoRequest.city = edt_city.getText().toString();
        bankCardInfoRequest.state = edt_state.getText().toString();
        bankCardInfoRequest.zip = edt_zip.getText().toString();
        bankCardInfoRequest.country = edt_country.getText().toString();
        bankCardInfoRequest.identity = edt_id.getText().toString();
        bankCardInfoRequest.credit_email = edt_email.getText().toString();
        bankCardInfoRequest.pay_mode = payMode;
        // The initView placeholder contains asterisks. An untouched masked CVV therefore leaves
        // cvv unset on the request instead of sending "***".
        if (!edt_cvv.getText().toString().contains("*")) {
            bankCardInfoRequest.cvv = edt_cvv.getText().toString();
        }
        String path = "user/CreditCard/addcreditcard";
        // With a card present, the same request carries that card's id and goes to the modify path
        // instead of the add path.
        if (card != null) {
            bankCardInfoRequest.id = card.id;
            path = "user/CreditCard/modifyCreditCard";
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(path)
                , bankCardInfoRequest
                , OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardAddResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // Only a toast is shown here. submitAdd never disables the add button, so there is
                // no button state to restore.
                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO e ==" + e.getMessage());
                //show toast
                try {
                    Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onResponse(BankCardAddResponse response) {
                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response");
                try {
                    if (response != null) {
                        // Gson turns the parsed response back into JSON only for this log line.
                        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response ==" + new Gson().toJson(response));
                       handleAddInfo(response);
                    } else {
                        Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Success needs both code 1 and non-null data; then the list is flagged for refresh and the
     * screen closes. Otherwise only the info text is shown. The empty-string prefix turns a null
     * info into the text "null" rather than passing null to Toast.
     */
    private void handleAddInfo(BankCardAddResponse response) {
        if (response.data != null && response.code == 1) {
            Toast.makeText(BankCardAddActivity.this, response.info, Toast.LENGTH_SHORT).show();
            BankCardListActivity.needRefresh = true;
            finish();
        } else {
            Toast.makeText(BankCardAddActivity.this, "" + response.info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the card through the credit-card flow, using the number, the two-part expiry, the
     * birth date, the password field and the agreement checkbox. With a card present, the request
     * targets the modify path.
     */
    private void startAddCardNew() {
        String card_no = edt_card_no.getText().toString();
        String cardYear = edt_card_year.getText().toString();
        String cardMonth = edt_card_month.getText().toString();
        String birth = edt_birthday.getText().toString();
        String password = edt_password.getText().toString();
        String cardNumberRegex="^(?:(?<visa>4[0-9]{12}(?:[0-9]{3})?)|(?<mastercard>5[1-5][0-9]{14})|(?<discover>6(?:011|5[0-9]{2})[0-9]{12})|(?<amex>3[47][0-9]{13})|(?<diners>3(?:0[0-5]|[68][0-9])?[0-9]{11})|(?<jcb>(?:2131|1800|35[0-9]{3})[0-9]{11}))$";
        Log.d("ddd", cardYear+", "+cardMonth);

        Pattern pattern = Pattern.compile(cardNumberRegex);
        Matcher matcher = pattern.matcher(card_no);


        // Checks stop at the first empty field, in this order: number, expiry, birth date,
        // password, then the agreement checkbox. Each failure shows an alert with a common title
        // and a field-specific message, and nothing is sent.
        if (TextUtils.isEmpty(card_no)) {
            Utility.AlertDialog("카드 등록에 실패하였습니다.","카드번호 입력 오류", this);
            return;
        } else if (TextUtils.isEmpty(cardMonth) || TextUtils.isEmpty(cardYear)) {
            Utility.AlertDialog("카드 등록에 실패하였습니다.","유효기간 입력 오류", this);
            return;
        } else if (TextUtils.isEmpty(birth)) {
            Utility.AlertDialog("카드 등록에 실패하였습니다.","생년월일 입력 오류", this);
            return;
        } else if (TextUtils.isEmpty(password)) {
            Utility.AlertDialog("카드 등록에 실패하였습니다.","비밀번호 입력 오류", this);
            return;
        } else if (!checkbox_add_card.isChecked())
        {
            Utility.AlertDialog("카드 등록에 실패하였습니다.","신용카드 결제에 동의해 주세요.", this);
            return;
        }

        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        CreditCardAddRequest bankCardInfoRequest = new CreditCardAddRequest(token);
        // The user id is read from the application-wide user info object, not from the form.
        bankCardInfoRequest.uid = MyApplication.myApplication.userInfo.getUser().getId();
        bankCardInfoRequest.credit_card = card_no;
        bankCardInfoRequest.expiration_yy = cardYear;
        bankCardInfoRequest.expiration_mm = cardMonth;
        bankCardInfoRequest.pwd_2digit = password;
        bankCardInfoRequest.birth = birth;
        // The mode is fixed to the credit-card constant here, whatever payMode holds.
        bankCardInfoRequest.pay_mode = ApiUrlUtIL.PAY_MODE_CREDIT_CARD;
        String path = "user/CreditCard/addcreditcard";
        if (card != null) {
            bankCardInfoRequest.id = card.id;
            path = "user/CreditCard/modifyCreditCard";
        }
        // Both flags are cleared before posting, and every callback path below restores them. A
        // second submit is possible only after the server or the network has answered.
        btn_add_card.setEnabled(false);
        btn_add_card.setClickable(false);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(path)
                , bankCardInfoRequest
                , OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardAddResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO e ==" + e.getMessage());
                //show toast
                try {
                    Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }finally {
                    btn_add_card.setEnabled(true);
                    btn_add_card.setClickable(true);
                }

            }

            @Override
            public void onResponse(BankCardAddResponse response) {
                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response");

                try {
                    if (response != null) {
                        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response ==" + new Gson().toJson(response));
                        // The button is re-enabled before handleAddInfo, which may finish the
                        // activity on success.
                        btn_add_card.setEnabled(true);
                        btn_add_card.setClickable(true);
                        handleAddInfo(response);
                    } else {
                        btn_add_card.setEnabled(true);
                        btn_add_card.setClickable(true);
                        Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A card.io result with the scan extra fills the fields. An expiryYear of 2027 becomes
        // "27" through substring(2,4), and month 3 becomes "03" through %02d. A year with fewer
        // than four digits throws and is caught, leaving the year field unchanged.
        if (requestCode == SCAN_MODE_CARD && data != null
                && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            if (scanResult != null) {
                edt_card_no.setText(scanResult.cardNumber);
                try {
                    edt_card_year.setText(String.valueOf(scanResult.expiryYear).substring(2,4));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    edt_card_month.setText(String.format(Locale.KOREA, "%02d", scanResult.expiryMonth));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The scan extra exists but yields no card, so the image scanner is tried instead.
                scanStep2();
            }
        }
        // no card.io result: fall back to the image scanner
        if (requestCode == SCAN_MODE_CARD && (data == null || data != null && !data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))) {
            // This condition covers exactly the cases the first branch skips: no data, or data
            // without the scan extra. For any single result, at most one of the two branches
            // starts the image scanner.
            scanStep2();
        }
        // Only results that carry card_number are applied. Month and year are copied as given, and
        // a missing extra arrives as null, which shows as an empty field.
        if (requestCode == SCAN_MODE_IMAGE && data!=null && data.hasExtra("card_number")){
            String cardnumber = data.getStringExtra("card_number");
            String expired_month = data.getStringExtra("expired_month");
            String expired_year = data.getStringExtra("expired_year");
            edt_card_no.setText(cardnumber);
            edt_card_month.setText(expired_month);
            edt_card_year.setText(expired_year);
        }
    }
}
