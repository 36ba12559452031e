/*
 * Registers a phone number for the current user through SMS verification. The country comes from
 * the device default, or from the picker, and supplies the dialing code. Tapping the SMS button
 * posts the number and code to the send-code endpoint. The reply's seconds drive a one-second
 * countdown on the main-thread handler, which keeps the button disabled. Tapping register posts
 * the number, the typed code and the stored user's sns id to the check-code endpoint and shows the
 * outcome in a dialog. The same handler also times the window for the two-press back exit.
 */
package com.app.batterymon.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.SmsCodeRequest;
import com.app.batterymon.net.bean.requst.SnsCheckCodeRequest;
import com.app.batterymon.net.bean.response.SmsCodeResponse;
import com.app.batterymon.net.bean.response.SnsCheckCodeResponse;
import com.app.batterymon.util.Utility;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.CountryPicker;
import com.sahooz.library.OnPick;
import com.squareup.okhttp.Request;

public class RegisterPhoneNumberActivity extends AppCompatActivity {

    private Button btn_register;


    /**
     * Message id that clears isExit two seconds after the first back press, closing the window in
     * which a second press exits.
     */
    private static final int EXIT_CODE = 118;
    private boolean isExit;

    public static final int FINISH_APP = -100;
    /**
     * Dialing code sent with the SMS request. It starts as "1" and is replaced by the device
     * default country in initView and by each pick in chooseCountry.
     */
    private String countryCode = "1";

    /**
     * Message id for one countdown tick. smsSeconds holds the next value to show: it is set from
     * the send-code reply, decremented once per tick and zeroed whenever the number text changes.
     */
    private static final int MSG_SMS_TIMER = 100;
    //下次获取时间
    private int smsSeconds = 0;

    private final int smsWait = 60;

    private EditText edt_phonenum, edt_sms_register;

    private TextView tv_country;

    private Button btn_getsms;

    private ImageView img_country;
    private LinearLayout ll_country;

    private String secondsStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone_number);
        initView();
    }


    private void initView() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBar.setElevation(0);
        }

        TextView textView = findViewById(R.id.fre_area);
        textView.setText(getResources().getText(R.string.lable_name_register));

        edt_phonenum = findViewById(R.id.edt_phonenum);
        edt_sms_register = findViewById(R.id.edt_sms_register);

        btn_getsms = findViewById(R.id.btn_getsms);
        btn_register = findViewById(R.id.btn_register);

        tv_country = findViewById(R.id.tv_country);
        img_country = findViewById(R.id.img_country);
        ll_country = findViewById(R.id.ll_country);

        // With no default country, the "1" code stays and the flag and label are left unchanged.
        Country country = Country.getDefaultCountry(this);
        if (country != null) {
            // A flag of 0 means there is no image resource, so the view keeps its current image.
            if (country.flag != 0) {
                img_country.setImageResource(country.flag);
            }
            tv_country.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
        }
        edt_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Editing the number zeroes the countdown, so the next tick re-enables the button and
            // restores its label instead of counting on for the old number.
            @Override
            public void afterTextChanged(Editable editable) {
                smsSeconds = 0;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the marker popup if it is showing; otherwise it goes through the
        // two-press exit. Both paths consume the key, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.marker_popup).getVisibility() == View.VISIBLE) {
                findViewById(R.id.marker_popup).setVisibility(View.GONE);
                return true;
            }
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void exit() {
        try {
            // The first press sets the flag and schedules its reset after 2000 ms. A second press
            // before that message arrives sets RESULT_OK and finishes.
            if (!isExit) {
                isExit = true;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_exit_tip), Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(EXIT_CODE, 2000);// 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Ids other than these four are ignored.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.arrow_finish: {
                exit();
            }
            break;

            case R.id.btn_getsms: {
                onGetSmsCode();
            }
            break;

            case R.id.btn_register: {
                onRegister();
            }
            break;

            case R.id.ll_country: {
                chooseCountry();
            }
            break;

            default:
                break;
        }
    }

    private void chooseCountry() {
        // Each pick replaces the flag, label and countryCode together. A country with flag 0
        // clears the image rather than leaving the previous country's flag.
        CountryPicker countryPicker = CountryPicker.newInstance(null, new OnPick() {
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
        countryPicker.show(getSupportFragmentManager(), "country");
    }


    /**
     * The only check is a non-blank number. The button stays unclickable from the tap, and the
     * countdown starts once the response has set the seconds.
     */
    private void onGetSmsCode() {
        if (TextUtils.isEmpty(edt_phonenum.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            return;
        } else {
            Log.e("TAG_LOG", "Click====================");
            btn_getsms.setClickable(false);
            getSmsApi();
        }
    }

    private void getSmsApi() {
        Log.d(getClass().getName(), "API_GET_SMS start");

        String mobile = edt_phonenum.getText().toString().trim();
        // Sends the trimmed number with the current countryCode, plus a fixed literal as the third
        // argument.
        SmsCodeRequest smsCodeRequest = new SmsCodeRequest(mobile, countryCode, "inputcellphone");

        String apiUrl = ApiUrlUtIL.getFullUrl("user/Verificationcode/sendsmscode");
        OkHttpClientManager.postAsyn(apiUrl, smsCodeRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                // A failed request re-enables the button at once and starts no countdown.
                btn_getsms.setClickable(true);
            }

            @Override
            public void onResponse(SmsCodeResponse response) {
                Log.d("TAG_LOG", "API_GET_SMS response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                    // response.time becomes the countdown length. For example, 60 shows 60 down to
                    // 1 on successive ticks and restores the button on the tick after that, about
                    // 61 seconds after the reply.
                    smsSeconds = response.time;
                }
                // Without seconds (a failed or empty reply) the first tick restores the button.
                handlerSchedule();
            }
        });
    }

    private void handlerSchedule() {
        // Posts one tick a second later. The runnable sets the button unclickable again before
        // handing MSG_SMS_TIMER to handleMessage, which calls back here while seconds remain. The
        // countdown is therefore a chain of single delayed posts rather than a repeating timer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_getsms.setClickable(false);
                Message message = mHandler.obtainMessage();
                message.what = MSG_SMS_TIMER;
                message.sendToTarget();
            }
        }, 1000);
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXIT_CODE:
                    isExit = false;
                    break;
                case MSG_SMS_TIMER:
                    // While the value is positive, the tick shows it and schedules the next one;
                    // at 0 or below it ends the chain by restoring the button. The decrement runs
                    // in both branches, so after the last tick the value sits at -1 until a reply
                    // or a text edit sets it again.
                    if (smsSeconds > 0) {
                        btn_getsms.setText(String.valueOf(smsSeconds));
                        handlerSchedule();
                    } else {
                        btn_getsms.setClickable(true);
                        btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                    }
                    smsSeconds--;
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending ticks and the pending exit reset, so no queued callback runs against this
        // activity after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void onRegister() {
        String mobile = edt_phonenum.getText().toString().trim();
        String code = edt_sms_register.getText().toString().trim();

        // Both fields are required before any request is made, and each empty one gets its own
        // alert.
        if (TextUtils.isEmpty(mobile)) {
            Utility.AlertDialog("등록 실패", "핸드폰 번호를 입력해 주세요", this);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            Utility.AlertDialog("등록 실패", "인증 번호를 입력해 주세요", this);
            return;
        }

        Log.d("TAG_LOG", "API_CHECK_SNSCODE start");
        SnsCheckCodeRequest snsCheckCodeRequest = new SnsCheckCodeRequest(mobile, code);
        // The sns id is read from the user held by the application object, which must already be
        // set when register is tapped.
        snsCheckCodeRequest.sns_id = MyApplication.myApplication.userInfo.getUser().getSns_id();
        String apiUrl = ApiUrlUtIL.getFullUrl("user/Verificationcode/snscheckcode");
        OkHttpClientManager.postAsyn(apiUrl, snsCheckCodeRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SnsCheckCodeResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_CHECK_SNSCODE e ==" + e.getMessage());
                Toast.makeText(RegisterPhoneNumberActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(SnsCheckCodeResponse response) {
                Log.d("TAG_LOG", "API_CHECK_SNSCODE response == " + response);
                // A code of 1 counts as success and shows the confirming dialog, with this
                // activity passed both as context and as the last argument. Any other code shows
                // the server's msg as the failure text.
                if (response.code == 1) {
                    Utility.AlertDialogWithOK("등록 성공","핸드폰 번호가 등록되었습니다.", RegisterPhoneNumberActivity.this, RegisterPhoneNumberActivity.this);
                } else {
                    Utility.AlertDialog("등록 실패", response.msg, RegisterPhoneNumberActivity.this);
                }
            }
        });
    }


    private void submitRegister() {
        String mobile = edt_phonenum.getText().toString().trim();
        String code = edt_sms_register.getText().toString().trim();

        Log.d("TAG_LOG", "API_REGISTER start");
    }
}
