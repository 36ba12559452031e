/*
 * Lets a signed-in user link an email address to the account, or unlink the current one, by
 * confirming a code sent to that address. The launch type passed to start picks the mode: bind
 * leaves the email field editable, while unlink fills it from the cached user and locks it.
 * Tapping the code button disables it and posts the address to the send-email endpoint. Once the
 * server confirms, a one-second countdown runs through handlerSchedule and the main-thread
 * handler, which share smsSeconds. Tapping the bind button posts the email and code to the binding
 * or unbind endpoint, and on success updates the cached user's email before the screen closes.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.bean.UnbindEmailRequeset;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.EmailCodeRequest;
import com.app.batterymon.net.bean.response.SmsCodeResponse;
import com.app.batterymon.net.retrofit.base.BaseResponse;
import com.app.batterymon.util.SharePreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

public class BindEmailActivity extends AppCompatActivity {
    /**
     * The what value of each countdown message; handleMessage reacts only to this value.
     */
    private static final int MSG_SMS_TIMER = 100;
    private static final String EXTRA_TYPE = "extra_type";
    /**
     * Launch mode read from the intent in onCreate: 1 binds, and any other value unlinks.
     */
    private int type = 0;

    private Button btn_getsms, btn_binding;
    /**
     * Seconds left on the code button. Each tap sets it to smsWait and each handler tick lowers it
     * by one; the countdown ends once it reaches 0 or below.
     */
    private int smsSeconds = 0; // 短信发送倒记时
    private final int smsWait = 60; // 短信发送等待时间(倒记时总时长)
    private String secondsStr; // 秒
    EditText mEmail, mCode;

    /**
     * Entry point for other screens; pass 1 to bind an email and any other number to unlink one.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, BindEmailActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_base);
        }
        // start always puts this extra. The type chosen here decides the title, whether the email
        // field can be edited, and which endpoint the bind button calls.
        type = getIntent().getExtras().getInt(EXTRA_TYPE);
        mEmail = (EditText) findViewById(R.id.edit_email);
        mCode = (EditText) findViewById(R.id.edt_sms_register);

        btn_getsms = (Button) findViewById(R.id.btn_get_sms);
        btn_binding = (Button) findViewById(R.id.btn_binding);

        if (1 == type) {
            ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_account_binding));
        } else {
            ((TextView) findViewById(R.id.fre_area)).setText("Unlink Account");
            // In unlink mode the address comes from the cached user and cannot be edited, so the
            // unbind request carries exactly that address.
            mEmail.setText(MyApplication.myApplication.userInfo.getUser().getEmail());
            mEmail.setEnabled(false);
        }
        secondsStr = getResources().getString(R.string.tag_second);
    }

    /**
     * 请求短信验证接口后
     */
    private void handleSmsInfo(SmsCodeResponse response) {
        // The server message is shown whatever the result code. A sent code starts the countdown;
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
            Toast.makeText(BindEmailActivity.this, response.errmsg, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the back arrow, the bind button and the code button, dispatched on the
     * view id.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_binding:
                // Bind mode checks, in order, the saved token, the email and the code. The first
                // empty one shows its own toast and nothing is sent.
                if (1 == type) {
                    //校验
                    if (TextUtils.isEmpty(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN))) {
                        Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mEmail.getText().toString().isEmpty()) {
                        Toast.makeText(this, R.string.lable_input_email, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mCode.getText().toString().isEmpty()) {
                        Toast.makeText(this, R.string.lable_input_sms_code, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Binding and unlinking use the same request body, email plus code; only the
                    // endpoint path differs.
                    OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/binding"), new UnbindEmailRequeset(mEmail.getText().toString(), mCode.getText().toString()), OkHttpClientManager.RequestType.JSON,
                            new OkHttpClientManager.ResultCallback<String>() { //重写接口
                                @Override
                                public void onError(Request request, Exception e) {
                                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage()); //e.getMessage()提示
                                    try {
                                        Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e1) {
                                    }
                                }

                                @Override
                                public void onResponse(String emailBindResponse) {
                                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                                    // The reply is parsed as a plain BaseResponse. Code 1 means
                                    // bound, code 2 means bound but the password screen comes
                                    // next, and any other code only shows the server's info text.
                                    BaseResponse response = new Gson().fromJson(emailBindResponse, BaseResponse.class);
                                    if (response.code == 1) {
                                        finish();
                                        // finish only schedules the close, so the cached email is
                                        // still updated and the toast below is still shown.
                                        MyApplication.myApplication.userInfo.getUser().setEmail(mEmail.getText().toString());
                                    } else if (response.code == 2) {
                                        MyApplication.myApplication.userInfo.getUser().setEmail(mEmail.getText().toString());
                                        // For code 2 the password screen is started before this
                                        // one finishes, so the user lands there next.
                                        PwdSetActivity.start(BindEmailActivity.this);
                                        BindEmailActivity.this.finish();
                                    }

                                    Toast.makeText(BindEmailActivity.this, response.info, Toast.LENGTH_SHORT).show();

                                }
                            });
                } else {
                    // Unlink mode posts the locked address and the typed code to the unbind
                    // endpoint.
                    OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/unbind"), new UnbindEmailRequeset(mEmail.getText().toString(), mCode.getText().toString()), OkHttpClientManager.RequestType.JSON,
                            new OkHttpClientManager.ResultCallback<String>() { //重写接口
                                @Override
                                public void onError(Request request, Exception e) {
                                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage()); //e.getMessage()提示
                                    try {
                                        Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e1) {
                                    }
                                }

                                @Override
                                public void onResponse(String emailBindResponse) {
                                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");

                                    BaseResponse response = new Gson().fromJson(emailBindResponse, BaseResponse.class);
                                    // On success the cached email becomes an empty string, so
                                    // other screens see the account as having no email.
                                    if (response.code == 1) {
                                        MyApplication.myApplication.userInfo.getUser().setEmail("");
                                        finish();
                                    }

                                    Toast.makeText(BindEmailActivity.this, response.info, Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                break;
            case R.id.btn_get_sms:
                Log.e("TAG_LOG", "Click====================");
                // Worked example: with smsWait 60 the button shows "60" at once and 59 after the
                // first tick, one second after the reply. The 60th tick reaches 0 and restores the
                // label, about 60 seconds in all. The button takes no second tap meanwhile.
                btn_getsms.setClickable(false);
                smsSeconds = smsWait;
                btn_getsms.setText(smsSeconds + " " + secondsStr);
                Log.d("TAG_LOG", "API_GET_SMS start");
                // Only the address goes into the request; its format is not checked before
                // sending.
                EmailCodeRequest emailCodeRequest = new EmailCodeRequest(mEmail.getText().toString());
                // The countdown starts from the reply (handleSmsInfo); a failed request frees the
                // button again.
                OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Email/sendemail"), emailCodeRequest, OkHttpClientManager.RequestType.JSON,
                        new OkHttpClientManager.ResultCallback<SmsCodeResponse>() { //重写接口
                            @Override
                            public void onError(Request request, Exception e) {
                                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage()); //e.getMessage()提示
                                // A network failure frees the button and restores its label at
                                // once, without a toast.
                                btn_getsms.setClickable(true);
                                btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                            }

                            @Override
                            public void onResponse(SmsCodeResponse response) {
                                Log.d("TAG_LOG", "API_GET_SMS response");
                                // A null reply skips handleSmsInfo, so no countdown is started.
                                if (response != null) {
                                    Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                                    handleSmsInfo(response);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 定时任务
     */
    private void handlerSchedule() {
        // Each call queues one delayed step. The chain goes on only because handleMessage calls
        // this again while seconds remain, which gives one tick per second.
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
     * Bound to the main looper, so ticks can touch the button directly. Example: at smsSeconds 2 a
     * tick makes it 1, shows "1" plus the seconds text and queues the next step; the following
     * tick makes it 0 and restores the label.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_SMS_TIMER) {
                smsSeconds--;
                if (smsSeconds <= 0) {
                    btn_getsms.setClickable(true);
                    btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                } else {

                    btn_getsms.setText(smsSeconds + " " + secondsStr);
                    handlerSchedule();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Passing null drops every queued tick and runnable, so no step touches the button after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
