/*
 * Lets a signed-in user link a phone number to the account, or unlink the current one, by
 * confirming an SMS code. The number is paired with a country calling code, taken from the device
 * default or a picker dialog, and both go into the code request and the bind or unbind request.
 * The code button validates the number, disables itself and calls getSmsApi. A confirmed send
 * starts a one-second countdown driven by handlerSchedule and the main-thread handler, which share
 * smsSeconds. The bind button validates the number and code in onBind. submitBind or submitUnbind
 * then posts them with the saved token and updates the cached user's mobile on success.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.content.Intent;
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

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.PhoneBindRequest;
import com.app.batterymon.net.bean.requst.SmsCodeRequest;
import com.app.batterymon.net.bean.response.SmsCodeResponse;
import com.app.batterymon.net.retrofit.base.BaseResponse;
import com.app.batterymon.util.Helper;
import com.app.batterymon.util.SharePreferencesUtil;
import com.app.batterymon.util.StringUtil;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.CountryPicker;
import com.sahooz.library.OnPick;
import com.squareup.okhttp.Request;

public class BindPhoneActivity extends AppCompatActivity {
    private ImageView img_country;
    private TextView tv_country;

    /**
     * Trimmed phone and code captured when input is checked. The submit methods read these fields
     * rather than the inputs, so onBind must set them first; onGetSmsCode sets userphone before
     * getSmsApi.
     */
    private String userphone, edt_code;
    private EditText edt_phonenum, edt_sms_register;
    private Button btn_getsms, btn_binding;


    /**
     * Calling code digits without the plus sign. It stays null if the device has no default
     * country and none is picked.
     */
    private String countryCode;

    private String secondsStr;
    /**
     * Seconds left on the code button. A tap sets it to smsWait, each tick lowers it by one, and
     * editing the number resets it to 0.
     */
    private int smsSeconds = 0;
    // 短信发送等待时间(倒记时总时长)
    private final int smsWait = 60;
    private static final int MSG_SMS_TIMER = 100;
    //绑定
    public static final int TYPE_BIND = 1;
    //解绑
    public static final int TYPE_UNBIND = 2;
    /**
     * Bind is the default and is kept when the intent carries no extras.
     */
    private int activityType = TYPE_BIND;
    private static final String EXTRA_TYPE = "extra_type";

    /**
     * Entry point; pass TYPE_BIND or TYPE_UNBIND.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Removes the action bar shadow, only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView tv_title = findViewById(R.id.fre_area);
        tv_title.setText(getResources().getText(R.string.lable_name_account_binding));

        img_country = (ImageView) findViewById(R.id.img_country);
        tv_country = (TextView) findViewById(R.id.tv_country);
        edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
        edt_sms_register = (EditText) findViewById(R.id.edt_sms_register);

        btn_getsms = (Button) findViewById(R.id.btn_getsms);
        btn_binding = (Button) findViewById(R.id.btn_binding);
        secondsStr = getResources().getString(R.string.tag_second);
        // The default country fills the flag, the "+code" label and countryCode. A flag id of 0
        // leaves the image as laid out.
        Country country = Country.getDefaultCountry(this);
        if (null != country) {
            if (country.flag != 0) {
                img_country.setImageResource(country.flag);
            }
            tv_country.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
        }
        // Only afterTextChanged does anything; the other two callbacks are empty.
        edt_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Zeroing the count ends a running countdown early. The next tick takes it to -1,
                // which is at or below 0, so the button is freed and relabelled. Example: with 42
                // seconds left, editing the number restores the button within about a second.
                smsSeconds = 0;
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            activityType = bundle.getInt(EXTRA_TYPE);
            // Unlink mode changes the title, and if the cached user has a number it is filled in
            // and locked. The listener above fires on this setText, but the count is still 0 at
            // that point.
            if (TYPE_UNBIND == activityType) {
                tv_title.setText(R.string.unlink_account);
                if (!MyApplication.myApplication.userInfo.getUser().getMobile().isEmpty()) {
                    edt_phonenum.setText(MyApplication.myApplication.userInfo.getUser().getMobile());
                    edt_phonenum.setEnabled(false);
                }
            }
        }
    }

    /**
     * Click handler for the back arrow, both buttons, the country row and the outer layout,
     * dispatched on the view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                BindPhoneActivity.this.finish();
                break;
            case R.id.btn_binding:
                onBind();
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
            case R.id.ll_country:
                chooseCountry();
                break;
            case R.id.btn_getsms:
                onGetSmsCode();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the picker as a dialog fragment tagged "country". A pick replaces the flag, the label
     * and countryCode, and clears the image when the country has no flag.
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
            }
        });
        picker.show(getSupportFragmentManager(), "country");
    }

    /**
     * 手机号码绑定事件
     */
    private void onBind() {
        // Trimming means surrounding spaces neither fail the phone check nor reach the server.
        edt_code = edt_sms_register.getText().toString().trim();
        userphone = edt_phonenum.getText().toString().trim();
        // Only one toast is shown, and an invalid number takes priority over an empty code.
        if (TextUtils.isEmpty(edt_code) || !StringUtil.isPhone(userphone)) {
            if (!StringUtil.isPhone(userphone)) {
                Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(edt_code)) {
                Toast.makeText(this, getResources().getString(R.string.toast_input_sms_code_empty), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (activityType == TYPE_BIND) {
                submitBind();
            } else {
                submitUnbind();
            }

        }
        // The keyboard is hidden whether or not the checks passed.
        closeInputMethod();
    }

    private void submitUnbind() {
        // Both submit methods stop with a not-logged-in toast before any network call when no
        // token is saved.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        // The token, number, code and calling code all travel in the JSON body.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/unbind"), new PhoneBindRequest(token, userphone, edt_code, countryCode), OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<String>() { //重写接口
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage()); //e.getMessage()提示
                        try {
                            Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onResponse(String phoneBindResponse) {
                        BaseResponse response = new Gson().fromJson(phoneBindResponse, BaseResponse.class);
                        // Code 1 clears the cached mobile and closes the screen. Other codes leave
                        // the screen open and only show the server's info text below.
                        if (response.code == 1) {
                            MyApplication.myApplication.userInfo.getUser().setMobile("");
                            BindPhoneActivity.this.finish();
                        }

                        Toast.makeText(BindPhoneActivity.this, response.info, Toast.LENGTH_SHORT).show();

                    }
                });
    }

    private void submitBind() {
        Log.d("TAG_LOG", "submitBind start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/binding"), new PhoneBindRequest(token, userphone, edt_code, countryCode), OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<String>() { //重写接口
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage()); //e.getMessage()提示
                        try {
                            Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onResponse(String phoneBindResponse) {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");

                        BaseResponse response = new Gson().fromJson(phoneBindResponse, BaseResponse.class);
                        // Code 1 stores the number and closes. Code 2 also stores it, but opens
                        // the password screen first. Any other code only shows the info text.
                        if (response.code == 1) {
                            MyApplication.myApplication.userInfo.getUser().setMobile(userphone);
                            BindPhoneActivity.this.finish();
                        } else if (response.code == 2) {
                            MyApplication.myApplication.userInfo.getUser().setMobile(userphone);
                            PwdSetActivity.start(BindPhoneActivity.this);
                            BindPhoneActivity.this.finish();
                        }

                        Toast.makeText(BindPhoneActivity.this, response.info, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 关闭软键盘
     */
    private void closeInputMethod() {
        try {
            // getCurrentFocus is null when no view has focus, and then there is no window token to
            // hide the keyboard from.
            if (Helper.isNotNull(getCurrentFocus())) {
                InputMethodManager inputmethodmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmethodmanager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 验证码获取事件
     */
    private void onGetSmsCode() {
        // The number is re-read and trimmed here, so getSmsApi sends what is typed at this moment.
        userphone = edt_phonenum.getText().toString().trim();
        if (StringUtil.isPhone(userphone)) {
            Log.e("TAG_LOG", "Click====================");
            // Worked example: with smsWait 60 the button shows "60" at once and takes no second
            // tap. Once the reply has come (handleSmsInfo), each tick one second apart lowers it,
            // and the 60th tick restores the label.
            btn_getsms.setClickable(false);
            smsSeconds = smsWait;
            btn_getsms.setText(smsSeconds + " " + secondsStr);
            getSmsApi();
        } else {
            Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 定时任务
     */
    private void handlerSchedule() {
        // Each call queues one delayed step. handleMessage calls this again while seconds remain,
        // which gives one tick per second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 每1s向Handler发Message
                btn_getsms.setClickable(false);
                Message message = handler.obtainMessage();
                message.what = MSG_SMS_TIMER;
                message.sendToTarget();
            }
        }, 1000);
    }

    /**
     * Bound to the main looper, so ticks update the button directly. Example: at smsSeconds 2 a
     * tick makes it 1, shows "1" plus the seconds text and queues the next step; the next tick
     * reaches 0 and restores the label.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_SMS_TIMER) {
                smsSeconds--;
                if (smsSeconds <= 0) {
                    btn_getsms.setClickable(true);
                    btn_getsms.setText(getResources()
                            .getString(R.string.lable_get_sms_code));
                } else {

                    btn_getsms.setText(smsSeconds + " " + secondsStr);
                    handlerSchedule();
                }
            }
        }
    };

    private void getSmsApi() {
        Log.d("TAG_LOG", "API_GET_SMS start");
        // The request carries the number, countryCode and the fixed "bindcellphone" value, the
        // same in bind and unlink modes.
        SmsCodeRequest smsCodeRequest = new SmsCodeRequest(userphone, countryCode, "bindcellphone");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Verificationcode/sendsmscode"), smsCodeRequest, OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<SmsCodeResponse>() { //重写接口
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage()); //e.getMessage()提示
                        // A network failure frees the button, restores its label and shows a
                        // network-failure toast.
                        btn_getsms.setClickable(true);
                        btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                        Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(SmsCodeResponse response) {
                        Log.d("TAG_LOG", "API_GET_SMS response");
                        // A null reply skips handleSmsInfo, so no countdown starts.
                        if (response != null) {
                            Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                            handleSmsInfo(response);
                        }
                    }
                });
    }

    /**
     * 请求短信验证接口后
     */
    private void handleSmsInfo(SmsCodeResponse response) {
        // The server message is shown whatever the result. A sent code starts the countdown;
        // otherwise the button can be tapped again. Exceptions here are only printed.
        try {
            // The send result code arrives as a string, so it is compared with "1" rather than as
            // a number.
            if ("1".equals(response.code)) {
                handlerSchedule();
            } else {
                btn_getsms.setClickable(true);
                btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
            }
            Toast.makeText(BindPhoneActivity.this, response.errmsg, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null drops every queued tick and runnable, so no step touches the button after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
