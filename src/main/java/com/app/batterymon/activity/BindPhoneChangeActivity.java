/*
 * Runs a two-step change of the account's bound phone number: the user first verifies the old
 * number, then binds a new one. The user gets an SMS code for the old number. Tapping the new
 * number's SMS button then sends the old number and its code to the checkcode endpoint. Only a
 * reply of "1" locks the old fields and requests a code for the new number. The bind button sends
 * the new number and its code to the same endpoint, and a reply of "1" stores the number and
 * closes the screen. Each SMS button runs its own 60-second countdown on one main-looper Handler,
 * and the oldVefified flag and the buttons' clickable states tie the steps together.
 */
package com.app.batterymon.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.PhoneBindRequest;
import com.app.batterymon.net.bean.requst.SmsCodeRequest;
import com.app.batterymon.net.bean.response.SmsCodeResponse;
import com.app.batterymon.util.Helper;
import com.app.batterymon.util.SharePreferencesUtil;
import com.app.batterymon.util.StringUtil;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.CountryPicker;
import com.sahooz.library.OnPick;
import com.squareup.okhttp.Request;

/**
 * Holds two parallel sets of views and state: names ending in _before belong to the old number,
 * the others to the new number.
 */
public class BindPhoneChangeActivity extends AppCompatActivity {

    private ImageView img_country, img_country_before;
    private TextView tv_country, tv_country_before;
    private Button btn_getsms, btn_getsms_before;
    private Button btn_binding;
    private EditText edt_phonenum, edt_phonenum_before;
    private EditText edt_sms_register, edt_sms_register_before;
    /**
     * Dialing codes without the "+", taken from the default country or the last pick; they stay
     * null if the picker library gives no default country and nothing is picked.
     */
    private String countryCode,countryCode_before;
    /**
     * Refreshed from the inputs on every send or bind, so each holds the last trimmed number
     * submitted for its row.
     */
    private String userphone, userphone_before;
    /**
     * Seconds left on each countdown, 0 when idle. A text change in the matching phone field sets
     * it back to 0, which ends a running countdown on its next tick.
     */
    private int smsSeconds = 0;
    private int smsSecondsBefore = 0;
    /**
     * Message codes that tell handleMessage which of the two countdowns a tick belongs to.
     */
    private static final int MSG_SMS_TIMER = 100;
    private static final int MSG_SMS_TIMER_BEFORE = 101;
    /**
     * Unit label appended to the countdown number on the buttons.
     */
    private String secondsStr;
    /**
     * Countdown length in seconds for both SMS buttons.
     */
    private final int smsWait = 60;
    private String edt_code;
    private String edt_code_before;
    /**
     * True while the old-number check is in flight and after it has succeeded; every failed check
     * sets it back to false.
     */
    private boolean oldVefified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_change);
        initView();
    }

    /**
     * Wires the views, prefills the old number from the saved bound phone, points both country
     * rows at the device default, and attaches the watchers that cut countdowns short.
     */
    private void initView() {

        // Replaces the action bar content with a custom layout whose fre_area text is set to the
        // screen title below.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView textView = findViewById(R.id.fre_area);
        textView.setText(getResources().getText(R.string.lable_name_account_binding));

        img_country = findViewById(R.id.img_country);
        img_country_before = findViewById(R.id.img_country_before);
        tv_country = findViewById(R.id.tv_country);
        tv_country_before = findViewById(R.id.tv_country_before);
        edt_phonenum = findViewById(R.id.edt_phonenum);
        edt_phonenum_before = findViewById(R.id.edt_phonenum_before);
        edt_sms_register = findViewById(R.id.edt_sms_register);
        edt_sms_register_before = findViewById(R.id.edt_sms_register_before);
        String phoneNum = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_BIND_PHONE);
        // The saved number is prefilled only if it passes isPhone, so an empty or malformed stored
        // value leaves the field blank.
        if (StringUtil.isPhone(phoneNum)) {
            edt_phonenum_before.setText(phoneNum);
        }

        btn_getsms = findViewById(R.id.btn_getsms);
        btn_getsms_before = findViewById(R.id.btn_getsms_before);
        btn_binding = findViewById(R.id.btn_binding);
        secondsStr = getResources().getString(R.string.tag_second);

        // Both rows start from the same default country; a flag image is set only when the library
        // supplies a nonzero resource id.
        Country defaultCountry = Country.getDefaultCountry(this);
        if (defaultCountry != null) {
            if (defaultCountry.flag != 0) {
                img_country.setImageResource(defaultCountry.flag);
                img_country_before.setImageResource(defaultCountry.flag);
            }
            tv_country.setText("+" + defaultCountry.code);
            tv_country_before.setText("+" + defaultCountry.code);
            countryCode = String.valueOf(defaultCountry.code);
            countryCode_before = String.valueOf(defaultCountry.code);
        }

        edt_phonenum_before.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Example: with 42 seconds left, an edit sets this to 0; the next tick makes it
                // -1, which is at most 0, so the old-number button gets its label back about a
                // second later instead of after 41 more ticks. If the edit happens while the SMS
                // request is still in flight and the reply is "1", the first tick ends the
                // countdown the same way.
                smsSecondsBefore = 0;

            }
        });

        edt_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule for the new number: editing it ends the new-number countdown on its
                // next tick.
                smsSeconds = 0;

            }
        });


    }

    /**
     * Dispatches taps by view id to back, bind, the two country pickers and the two SMS buttons.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_binding:
                onBind();
                break;
            case R.id.ll_country_before:
                chooseCountryBefore();
                break;
            case R.id.ll_country:
                chooseCountry();
                break;
            case R.id.btn_getsms_before:
                onGetSmsCodeBefore();
                break;
            case R.id.btn_getsms:
                // The old phone must be verified before a code is sent to the new one
                if (!oldVefified) {
                    // The button is blocked and the flag is raised before the check is sent, so a
                    // second tap cannot start another check. Every failure path in onBindBefore
                    // and submitBind lowers the flag and frees the button again.
                    btn_getsms.setClickable(false);
                    oldVefified = true;
                    onBindBefore();
                } else {
                    // The old number is already confirmed, so the code goes straight to the new
                    // number.
                    onGetSmsCode();
                }
                break;
        }

    }

    /**
     * A pick updates the flag, the "+code" label and countryCode of the new-number row; a country
     * without a flag clears the image instead of keeping the previous one.
     */
    private void chooseCountry() {
        FragmentManager ft = getSupportFragmentManager();
        final CountryPicker picker = CountryPicker.newInstance(null, new OnPick() {

            @Override
            public void onPick(Country country) {
                if (country.flag != 0) {
                    img_country.setImageResource(country.flag);
                } else {
                    img_country.setImageDrawable(null);
                }
                tv_country.setText("+" + country.code);
                countryCode = String.valueOf(country.code);
            }

        });
        picker.show(ft, "country");
    }

    /**
     * Same as chooseCountry, but for the old-number row and countryCode_before; both pickers are
     * shown under the tag "country".
     */
    private void chooseCountryBefore() {
        FragmentManager ft = getSupportFragmentManager();
        final CountryPicker picker = CountryPicker.newInstance(null, new OnPick() {

            @Override
            public void onPick(Country country) {
                if (country.flag != 0) {
                    img_country_before.setImageResource(country.flag);
                } else {
                    img_country_before.setImageDrawable(null);
                }
                tv_country_before.setText("+" + country.code);
                countryCode_before = String.valueOf(country.code);
            }

        });
        picker.show(ft, "country");
    }

    /**
     * Final step: binds the new number. On bad input it shows one toast, checking the phone before
     * the code, and it hides the keyboard either way.
     */
    private void onBind() {

        edt_code = edt_sms_register.getText().toString().trim();
        userphone = edt_phonenum.getText().toString().trim();

        if (!TextUtils.isEmpty(edt_code) && StringUtil.isPhone(userphone)) {
            submitBind(userphone, edt_code, false);
        } else {
            if (!StringUtil.isPhone(userphone)) {
                Toast.makeText(BindPhoneChangeActivity.this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(edt_code)) {
                Toast.makeText(BindPhoneChangeActivity.this, getResources().getString(R.string.toast_input_sms_code_empty), Toast.LENGTH_SHORT).show();
            }
        }
        closeInputMethod();
    }

    /**
     * Runs only from the new-number SMS button while oldVefified is true. Each invalid-input
     * branch undoes that tentative flag and frees the button, so the user can correct the old
     * fields and tap again.
     */
    private void onBindBefore() {

        edt_code_before = edt_sms_register_before.getText().toString().trim();
        userphone_before = edt_phonenum_before.getText().toString().trim();

        if (!TextUtils.isEmpty(edt_code_before) && StringUtil.isPhone(userphone_before)) {
            submitBind(userphone_before, edt_code_before, true);
        } else {
            if (!StringUtil.isPhone(userphone_before)) {
                Toast.makeText(BindPhoneChangeActivity.this, "Old cell phone is wrong, please check it again", Toast.LENGTH_SHORT).show();
                btn_getsms.setClickable(true);
                oldVefified = false;
            } else if (TextUtils.isEmpty(edt_code_before)) {
                btn_getsms.setClickable(true);
                oldVefified = false;
                Toast.makeText(BindPhoneChangeActivity.this, "Old verfication code is empty, please check it again", Toast.LENGTH_SHORT).show();
            }
        }
        closeInputMethod();

    }

    /**
     * The same endpoint checks both numbers. isBefore picks which country code is sent and decides
     * what the reply leads to: unlocking the next step, or finishing the bind.
     */
    private void submitBind(final String userphone, final String edt_code, final boolean isBefore) {
        Log.d("TAG_LOG", "submitBind start");
        // The login token from shared preferences goes into every check; the request body is built
        // by PhoneBindRequest.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a stored token no request is made; the toast is the only feedback, and the
        // old-phone check frees the new-number SMS button as its other failures do.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            if (isBefore) {
                btn_getsms.setClickable(true);
                oldVefified = false;
            }
            return;
        }
        PhoneBindRequest phoneBindRequest = new PhoneBindRequest(token, userphone, edt_code,
                isBefore ? countryCode_before : countryCode);
        // The reply is read as a raw string and compared against "1" and "2".
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/verificationcode/checkcode"), phoneBindRequest, OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                        // A failed old-number check lets the user retry; the flag returns to
                        // false, so the next tap runs the check again.
                        if (isBefore) {
                            try {
                                btn_getsms.setClickable(true);
                                oldVefified = false;
                            } catch (Exception e1) {

                            }
                        }
                        try {
                            Toast.makeText(BindPhoneChangeActivity.this, getResources()
                                    .getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {

                        }

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                        // For the old-number check, "1" disables the old number's inputs and SMS
                        // button for the rest of the screen's life; any other reply, null
                        // included, leaves the flag false and the old fields editable.
                        if (isBefore) {
                            try {
                                btn_getsms.setClickable(true);
                                if (TextUtils.equals(response, "1")) {
                                    oldVefified = true;
                                    edt_phonenum_before.setEnabled(false);
                                    edt_sms_register_before.setEnabled(false);
                                    btn_getsms_before.setClickable(false);
                                } else {
                                    oldVefified = false;
                                }
                            } catch (Exception e) {

                            }
                        }

                        if (null != response) {
                            Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response ==" + new Gson().toJson(response));
                            if (!isBefore) {
                                if (TextUtils.equals(response, "1")) {
                                    Toast.makeText(BindPhoneChangeActivity.this, "link your new cell phone succesfully", Toast.LENGTH_SHORT).show();
                                    // The new number becomes the saved bound phone, so this screen
                                    // prefills it as the old number the next time it opens.
                                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, userphone);
                                    finish();
                                } else if (TextUtils.equals(response, "2")) {
                                    Toast.makeText(BindPhoneChangeActivity.this, "link your cell phone failed, please change another cell phone", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BindPhoneChangeActivity.this, "link your cell phone failed", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (TextUtils.equals(response, "1")) {
                                    // A confirmed old number requests the new number's code at
                                    // once. If the new number fails isPhone here, the button stays
                                    // clickable, and because the flag is already true the next tap
                                    // calls onGetSmsCode directly.
                                    onGetSmsCode();
                                } else {
                                    Toast.makeText(BindPhoneChangeActivity.this, "check your old cell phone fail", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A null reply is treated like a network failure for both kinds of
                            // check.
                            try {
                                Toast.makeText(BindPhoneChangeActivity.this, getResources()
                                        .getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
    }

    /**
     * Hides the soft keyboard only when some view has focus; any exception is logged and ignored.
     */
    private void closeInputMethod() {
        try {
            if (Helper.isNotNull(getCurrentFocus())) {
                InputMethodManager inputmethodmanager = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                inputmethodmanager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Validates the new number, starts the countdown display and sends the SMS request; the
     * countdown itself only starts ticking after a reply with code "1".
     */
    private void onGetSmsCode() {
        userphone = edt_phonenum.getText().toString().trim();
        if (!StringUtil.isPhone(userphone)) {
            Toast.makeText(BindPhoneChangeActivity.this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
        } else {
            Log.e("TAG_LOG", "Click====================");
            // The countdown starts at 60 and loses one per tick, with each tick scheduled 1000 ms
            // after the last. The button shows "60" at once and takes no second tap, "59" one
            // second after the reply (getSmsApi), and gets its label back about 60 seconds later.
            btn_getsms.setClickable(false);
            smsSeconds = smsWait;
            btn_getsms.setText(smsSeconds + " " + secondsStr);
            getSmsApi(userphone, countryCode, false);
        }
    }

    /**
     * Mirror of onGetSmsCode for the old number, using its own button, counter and country code.
     */
    private void onGetSmsCodeBefore() {
        userphone_before = edt_phonenum_before.getText().toString().trim();
        if (!StringUtil.isPhone(userphone_before)) {
            Toast.makeText(BindPhoneChangeActivity.this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
        } else {
            Log.e("TAG_LOG", "Click====================");
            btn_getsms_before.setClickable(false);
            smsSecondsBefore = smsWait;
            btn_getsms_before.setText(smsSecondsBefore + " " + secondsStr);
            getSmsApi(userphone_before, countryCode_before, true);
        }
    }

    /**
     * Schedules a single tick: a runnable posted 1000 ms later that sends MSG_SMS_TIMER to the
     * same handler. handleMessage decides whether to schedule the next tick, so each tick queues
     * at most one more.
     */
    private void handlerSchedule() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clickability, off since the tap, is turned off again on every tick until the
                // count reaches zero.
                btn_getsms.setClickable(false);
                Message message = handler.obtainMessage();
                message.what = MSG_SMS_TIMER;
                message.sendToTarget();
            }
        }, 1000);
    }

    /**
     * Old-number tick: the same one-second delay, sending MSG_SMS_TIMER_BEFORE and blocking the
     * old-number button.
     */
    private void handlerScheduleBefore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("TAG_LOG", "handlerScheduleBefore");
                btn_getsms_before.setClickable(false);
                Message message = handler.obtainMessage();
                message.what = MSG_SMS_TIMER_BEFORE;
                message.sendToTarget();
            }
        }, 1000);
    }

    /**
     * Sends an SMS code request for either number, with the purpose tag "bindcellphonechange". The
     * button is chosen once from isBefore, so both callbacks act on the button that was tapped.
     */
    private void getSmsApi(String phone, String regionCode, final boolean isBefore) {
        Log.d("TAG_LOG", "API_GET_SMS start");
        final Button button = isBefore ? btn_getsms_before : btn_getsms;
        SmsCodeRequest smsCodeRequest = new SmsCodeRequest(phone, regionCode, "bindcellphonechange");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Verificationcode/sendsmscode"), smsCodeRequest, OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed SMS request frees its button again.
                        Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                        button.setClickable(true);
                        // The label goes back from the countdown text, set at tap time, to the
                        // get-code label.
                        button.setText(getResources().getString(R.string.lable_get_sms_code));
                    }

                    @Override
                    public void onResponse(SmsCodeResponse response) {
                        Log.d("TAG_LOG", "API_GET_SMS response");
                        if (null != response) {
                            Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                            // The server message is shown for every non-null reply, success or
                            // not.
                            BindPhoneChangeActivity.this.handleSmsInfo(response);
                            // A sent code starts its button's countdown; otherwise the button can
                            // be tapped again.
                            if ("1".equals(response.code)) {
                                if (isBefore) {
                                    handlerScheduleBefore();
                                } else {
                                    handlerSchedule();
                                }
                            } else {
                                // Any code other than "1" means no code was sent, so no countdown
                                // starts and the button is restored right away.
                                button.setClickable(true);
                                button.setText(getResources().getString(R.string.lable_get_sms_code));
                            }
                        }
                    }
                });
    }

    /**
     * Shows the reply's errmsg as a toast; a failure while showing it is only logged.
     */
    private void handleSmsInfo(SmsCodeResponse response) {
        try {
            Toast.makeText(BindPhoneChangeActivity.this, response.errmsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理倒计时
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Both countdowns run through this one handler; msg.what selects the counter and button to
        // update.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SMS_TIMER:
                    // Example: a tap sets 60; the first tick makes it 59 and schedules another;
                    // the sixtieth tick makes it 0, which restores the button and schedules
                    // nothing more.
                    smsSeconds--;
                    if (smsSeconds <= 0) {
                        btn_getsms.setClickable(true);
                        btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                    } else {
                        btn_getsms.setText(smsSeconds + " " + secondsStr);
                        handlerSchedule();
                    }
                    break;
                case MSG_SMS_TIMER_BEFORE:
                    smsSecondsBefore--;
                    Log.d("TAG_LOG", "smsSecondsBefore==" + smsSecondsBefore);
                    if (smsSecondsBefore <= 0) {
                        // Once the old number is confirmed, its SMS button stays blocked after the
                        // countdown ends; only the label is restored.
                        if (!oldVefified) {
                            btn_getsms_before.setClickable(true);
                        }
                        btn_getsms_before.setText(getResources().getString(R.string.lable_get_sms_code));
                    } else {
                        btn_getsms_before.setText(smsSecondsBefore + " " + secondsStr);
                        handlerScheduleBefore();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops every pending tick runnable and timer message for both countdowns, so none of them
        // touches views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
