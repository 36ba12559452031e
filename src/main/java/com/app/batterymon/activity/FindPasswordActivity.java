/*
 * Lets a user reset a forgotten password by phone or by email: it sends a verification code, then
 * posts the code with the new password. The isPhone mode, set by the two tab buttons, decides
 * which field check, request class and endpoint each step uses, and whether countryCode is sent.
 * Asking for a code disables the button; the reply's seconds drive a main-thread countdown in
 * which handlerSchedule and the handler call each other once a second. Editing the contact field
 * sets the count to zero, so the next tick frees the button. Submitting checks all fields first
 * and shows the first failing rule in a dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.net.bean.requst.EmailCodeRequest;
import com.app.batterymon.net.bean.requst.FindPasswordEmailRequest;
import com.app.batterymon.net.bean.requst.FindPasswordRequest;
import com.app.batterymon.net.bean.requst.SmsCodeRequest;
import com.app.batterymon.net.bean.response.FindPasswordResponse;
import com.app.batterymon.net.bean.response.SmsCodeResponse;
import com.app.batterymon.util.Helper;
import com.app.batterymon.util.StringUtil;
import com.app.batterymon.util.Utility;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.CountryPicker;
import com.sahooz.library.OnPick;
import com.squareup.okhttp.Request;

public class FindPasswordActivity extends AppCompatActivity{

    private EditText edt_phonenum;
    private EditText edt_sms;
    private EditText edt_setnewpwd;
    private EditText edt_setnewpwd_again;
    private Button btn_getsms;

    /**
     * Holds either a phone number or an email address, depending on isPhone; it is read again from
     * the field on each request.
     */
    private String userphone;
    private String password;
    private String password_again;
    private String edt_code;
    private String secondsStr ;

    private TextView btn_login_phone;
    private TextView btn_login_email;
    private TextView tv_country;
    private ImageView img_country;
    private LinearLayout ll_country;
    /**
     * Dialing code without the plus sign. It is set from the default country or the picker and
     * sent only with phone-mode requests; it stays null if no default country is found and none is
     * picked.
     */
    private String countryCode;

    /**
     * Seconds left on the code button. It is set from the server reply, counted down once per
     * tick, and reset to 0 when the contact text changes; it may go below zero after the last
     * tick.
     */
    private int smsSeconds = 0;

    private static final int MSG_SMS_TIMER = 100;
    private final int smsWait = 60;
    /**
     * True for phone mode and false for email mode. It decides validation, request type and URL in
     * both getSmsApi and submitFindApi.
     */
    private boolean isPhone = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        ((TextView)findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_find_my_password));

        edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
        edt_sms = (EditText) findViewById(R.id.edt_sms);
        edt_setnewpwd = (EditText) findViewById(R.id.edt_setnewpwd);
        edt_setnewpwd_again = (EditText) findViewById(R.id.edt_setnewpwd_again);
        btn_getsms = (Button) findViewById(R.id.btn_getsms);
        secondsStr = getResources().getString(R.string.tag_second);

        btn_login_phone = (TextView) findViewById(R.id.btn_login_phone);
        btn_login_email = (TextView) findViewById(R.id.btn_login_email);
        tv_country = (TextView) findViewById(R.id.tv_country);
        img_country = (ImageView) findViewById(R.id.img_country);
        ll_country = (LinearLayout) findViewById(R.id.ll_country);

        // Fills the country row from the device default. A zero flag means there is no image, so
        // the default picture is kept.
        Country country = Country.getDefaultCountry(this);
        if (country != null) {
            if (country.flag != 0) {
                img_country.setImageResource(country.flag);
            }
            tv_country.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
        }

        // Any edit to the contact clears the countdown. The next scheduled tick then sees 0 or
        // less and makes the code button usable again for the new contact.
        edt_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                smsSeconds = 0;
            }
        });



    }

    /**
     * Dispatches by view id. Ids not listed are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_getsms:
                onGetSmsCode();
                break;
            case R.id.btn_certain:
                onFind();
                break;
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
            case R.id.ll_country:
                chooseCountry();
                break;
            case R.id.btn_login_phone:
                updateView(true);
                break;
            case R.id.btn_login_email:
                updateView(false);
                break;
        }
    }

    /**
     * Shows the country picker. A pick replaces the flag, which is cleared when the country has
     * none, and also replaces the shown code and countryCode.
     */
    private void chooseCountry() {
        CountryPicker picker = CountryPicker.newInstance(null, new OnPick() {
            @Override
            public void onPick(Country country) {
                if (country.flag != 0) {
                    img_country.setImageResource(country.flag);
                } else {
                    img_country.setImageDrawable(null);
                }
                tv_country.setText("+" + country.code);
                countryCode = String.valueOf(country.code);
                Log.d(getClass().getName(), "chooseCountry : " + countryCode);
            }
        });
        picker.show(getSupportFragmentManager(), "country");
    }

    /**
     * Switches the mode and highlights the chosen tab. Email mode hides the country row, and the
     * same input field then takes an email address, as its hint shows.
     */
    private void updateView(boolean isPhone) {
        this.isPhone = isPhone;
        if (isPhone) {
            btn_login_phone.setTextColor(getResources().getColor(R.color.my_black));
            btn_login_email.setTextColor(getResources().getColor(R.color.gray_deep));
            ll_country.setVisibility(View.VISIBLE);

            edt_phonenum.setHint(getResources().getString(R.string.lable_input_phone));
        } else {
            btn_login_phone.setTextColor(getResources().getColor(R.color.gray_deep));
            btn_login_email.setTextColor(getResources().getColor(R.color.my_black));
            ll_country.setVisibility(View.GONE);

            edt_phonenum.setHint(getResources().getString(R.string.lable_input_email));
        }
    }

    /**
     * Reads all fields but only the contact and mode are used here. An invalid phone or email
     * shows the dialog and starts no countdown; a valid one makes the button unclickable until
     * the reply starts the countdown.
     */
    private void onGetSmsCode() {
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_sms.getText().toString().trim();
        password_again = edt_setnewpwd_again.getText().toString().trim();


        // Phone mode needs a valid phone and email mode a valid email. The button is disabled
        // before the request so that repeated taps cannot send several requests.
        if (isPhone&&StringUtil.isPhone(userphone)||!isPhone&&StringUtil.isEmail(userphone)) {
            Log.e("TAG_LOG","Click====================");
            btn_getsms.setClickable(false);
            getSmsApi();
        }else{
            Utility.AlertDialog("", getResources().getString(R.string.toast_login_mobile_mistake), this);
        }
    }



    /**
     * Countdown ticks run on the main looper, so the view updates here happen on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_SMS_TIMER) {
                // Count of 0 or less ends the countdown: the button is re-enabled and its label
                // restored, and nothing more is scheduled.
                if (smsSeconds <= 0) {
                    btn_getsms.setClickable(true);
                    btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                } else {
                    // Shows the remaining seconds and schedules the next tick. For example, time 3
                    // shows 3, 2 and 1 on three ticks, and the fourth tick frees the button.
                    btn_getsms.setText(smsSeconds+" "+secondsStr);
                    handlerSchedule();
                }

                // Runs on every tick, including the final one, so the count goes from 0 to -1
                // after the button is freed.
                smsSeconds--;
            }
        }
    };

    /**
     * Queues one tick a second later. The runnable disables the button first and then sends
     * MSG_SMS_TIMER, so a tick that ends the countdown re-enables it right after.
     */
    private void handlerSchedule() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_getsms.setClickable(false);
                Message message = handler.obtainMessage();
                message.what = MSG_SMS_TIMER;
                message.sendToTarget();
            }
        }, 1000*1);
    }

    @Override
    protected void onDestroy() {
        // Removes pending runnables and tick messages so that no countdown step touches the views
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getSmsApi(){

        Log.d("TAG_LOG", "API_GET_SMS start");

        BaseRequest req;
        String paramUrl;

        // Phone mode sends the number, the country code and a purpose string to the SMS endpoint.
        // Email mode sends only the address to the email endpoint.
        if (isPhone) {
            paramUrl = "user/Verificationcode/sendsmscode";
            req = new SmsCodeRequest(userphone, countryCode, "checkpassword");
        }else{
            paramUrl = "user/Email/sendemail";
            req = new EmailCodeRequest(userphone);
        }

        String url = ApiUrlUtIL.getFullUrl(paramUrl);
        OkHttpClientManager.postAsyn(url, req, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager
                .ResultCallback<SmsCodeResponse>() {
            // A failure is only logged, and the button becomes clickable again.
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                btn_getsms.setClickable(true);
            }

            @Override
            public void onResponse(SmsCodeResponse response) {
                Log.d("TAG_LOG","API_GET_SMS response");

                if(response!=null){

                    String jsonResp = new Gson().toJson(response);
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + jsonResp);

                    handleSmsInfo(response);


                }
                // Without seconds (a failed or empty reply) the first tick restores the button.
                handlerSchedule();
            }
        });

    }

    /**
     * Shows the server message as a toast and takes the server time as the countdown length. Any
     * exception here is only printed, which leaves smsSeconds unchanged.
     */
    private void handleSmsInfo(SmsCodeResponse response){

        try {

            Toast.makeText(this, response.errmsg, Toast.LENGTH_SHORT).show();
            smsSeconds = response.time;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 找回密码
     */
    public void onFind() {
        // The new password comes from edt_setnewpwd and the code from edt_sms; onGetSmsCode reads
        // these fields differently.
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_setnewpwd.getText().toString().trim();
        password_again = edt_setnewpwd_again.getText().toString().trim();
        edt_code = edt_sms.getText().toString().trim();

        Log.d("TAG_LOG","onFind start - countryCode : " + countryCode);

        // Submits only when the code is non-empty, the contact fits the mode, and the password has
        // at least 6 characters and equals the repeated entry.
        if ((!TextUtils.isEmpty(edt_code))&&
                ((isPhone&&StringUtil.isPhone(userphone))
                        ||(!isPhone&&StringUtil.isEmail(userphone)))
                &&(!TextUtils.isEmpty(password))&&(password.length()>=6)
                &&(!TextUtils.isEmpty(password_again))&&(password.equals(password_again))){
            submitFindApi();
        }else{

            // The negation of the contact check, so the contact error comes first. The rest follow
            // in order: empty password, shorter than 6, empty repeat, mismatch, and finally empty
            // code. For example, valid passwords with an empty code reach only the last branch.
            if (((!isPhone||!StringUtil.isPhone(userphone))&&(isPhone||!StringUtil.isEmail(userphone)))) {
                Utility.AlertDialog("", getResources().getString(R.string.toast_login_mobile_mistake), this);
            }else if(TextUtils.isEmpty(password)){
                Utility.AlertDialog("", getResources().getString(R.string.toast_login_password_empty), this);
            }else if(password.length()<6){
                Utility.AlertDialog("", getResources().getString(R.string.toast_login_password_too_short), this);
            }else if(TextUtils.isEmpty(password_again)){
                Utility.AlertDialog("", getResources().getString(R.string.toast_input_password_again), this);
            }else if(!password.equals(password_again)){
                Utility.AlertDialog("", getResources().getString(R.string.toast_input_password_again_different), this);
            }else if(TextUtils.isEmpty(edt_code)){
                Utility.AlertDialog("", getResources().getString(R.string.toast_input_sms_code_empty), this);
            }

        }

        // Runs after both outcomes, so the keyboard closes whether or not a request was sent.
        closeInputMethod();
    }

    /**
     * 隐藏软键盘
     */
    private void closeInputMethod() {
        try {
            if(Helper.isNotNull(this.getCurrentFocus())){
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone mode adds countryCode to the request; email mode sends contact, password and code
     * only. Both go as JSON to mode-specific find_back paths.
     */
    private void submitFindApi(){

        Log.d("TAG_LOG", "API_GET_SMS start - countryCode : " + countryCode);

        BaseRequest req;
        String paramUrl;

        if (isPhone) {
            req = new FindPasswordRequest(userphone, password, edt_code, countryCode);
            paramUrl = "user/user/find_back";
        }else{
            req = new FindPasswordEmailRequest(userphone, password, edt_code);
            paramUrl = "user/Email/find_back";
        }

        String url = ApiUrlUtIL.getFullUrl(paramUrl);
        OkHttpClientManager.postAsyn(url, req, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager
                .ResultCallback<FindPasswordResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                // A network failure shows a toast; the entered fields are kept so the user can try
                // again.
                Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(FindPasswordResponse response) {
                Log.d("TAG_LOG","API_GET_SMS response");

                // A null reply shows nothing.
                if(response!=null){

                    String jsonResp = new Gson().toJson(response);
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + jsonResp);

                    handleFindRessult(response);
                }

            }
        });

    }

    private void handleFindRessult(FindPasswordResponse response){

        // response.info is shown in a dialog in every case. On code "1" its OK closes the screen.
        if("1".equals(response.code)){
            Utility.AlertDialogWithEndActivity(getResources().getString(R.string.lable_name_find_my_password), response.info, this);
        }else{
            Utility.AlertDialog(getResources().getString(R.string.lable_name_find_my_password), response.info, this);
        }

    }

}
