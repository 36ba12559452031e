/*
 * Runs the sign-up screen, where a user registers with a phone number or email address, a
 * verification code and a password, or signs in through Facebook, Google, Kakao or Naver. Each
 * path ends in a JSON POST through OkHttpClientManager, and the reply handlers save the name,
 * token and phone under SharePreferencesUtil keys, then close the screen. The phone/email mode
 * flag, the code countdown, the selected country code and the last social provider are shared
 * fields set by click handlers and read later by async callbacks. The verification-code button is
 * throttled by a main-thread Handler that reschedules itself once a second.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.content.Intent;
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
import com.app.batterymon.net.bean.requst.LoginFacebookRequest;
import com.app.batterymon.net.bean.requst.LoginGoogleRequest;
import com.app.batterymon.net.bean.requst.LoginSnsRequest;
import com.app.batterymon.net.bean.requst.RegisterEmailRequest;
import com.app.batterymon.net.bean.requst.RegisterRequest;
import com.app.batterymon.net.bean.requst.SmsCodeRequest;
import com.app.batterymon.net.bean.response.FacebookLoginResponse;
import com.app.batterymon.net.bean.response.LoginResponse;
import com.app.batterymon.net.bean.response.RegisterResponse;
import com.app.batterymon.net.bean.response.SmsCodeResponse;
import com.app.batterymon.net.bean.response.SnsRegisterResponse;
import com.app.batterymon.net.retrofit.ApiService;
import com.app.batterymon.net.retrofit.response.NaverApiResponse;
import com.app.batterymon.util.Helper;
import com.app.batterymon.util.SharePreferencesUtil;
import com.app.batterymon.util.StringUtil;
import com.app.batterymon.util.Utility;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Profile;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.sahooz.library.Country;
import com.sahooz.library.CountryPicker;
import com.sahooz.library.OnPick;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Message code that the countdown Handler reacts to; messages with any other code are ignored.
     */
    private static final int MSG_SMS_TIMER = 100;
    private static final String TAG = "RegisterActivity";
    /**
     * Static name carried from a Google or Facebook reply into handleLoginSuccess. It is cleared
     * before each of those requests, so an empty value there makes the phone number be saved as
     * the user name.
     */
    public static String displayName;

    //네이버 로그인
    private static String OAUTH_CLIENT_ID = "YOUR_NAVER_CLIENT_ID";
    private static String OAUTH_CLIENT_SECRET = "YOUR_NAVER_CLIENT_SECRET";
    private static String OAUTH_CLIENT_NAME = "네이버 아이디로 로그인";
    /**
     * Static Naver login instance, fetched and initialised in onCreate before any click can start
     * a Naver login.
     */
    private static OAuthLogin oAuthLogin;
    private Context mContext;
    private EditText edt_phonenum, edt_new_pwd, edt_new_pwd_again, edt_sms_register;
    private Button btn_getsms, btn_register;
    /**
     * True in phone mode and false in email mode. The same input field holds either a phone number
     * or an email address, and this flag decides which validator and which endpoint are used.
     */
    private boolean isPhone = true;
    private TextView btn_login_phone, btn_login_email;
    // Callback registration from onCreate
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    /**
     * Seconds left on the verification-code countdown. The timer re-enables the button when a tick
     * finds this at or below zero, and typing in the phone field resets it to zero.
     */
    private int smsSeconds = 0;
    private int smsWait = 60;
    /**
     * Verification code typed by the user, read in onRegister and sent by submitRegister.
     */
    private String edt_code;
    private String userphone, password, password_again;
    /**
     * Localised unit word appended to the countdown number on the button, loaded once in initView.
     */
    private String secondsStr;
    private TextView tv_country;
    private ImageView img_country;
    private LinearLayout ll_country;
    /**
     * Dialling code without the plus sign, set from the device's default country and replaced by
     * the picker. It stays null if no default country was found and nothing was picked.
     */
    private String countryCode;
    /**
     * Agreement flags that onRegister requires to both be true. Each one is flipped by its
     * checkbox row in onClick.
     */
    private boolean isCheckedTermOfUse, isCheckedPrivacy;
    private LinearLayout cb_term_of_use, cb_privacy, ll_show_term_of_use, ll_show_privacy;
    private ImageView imageview_term_of_use, imageview_privacy;
    //facebook user info
    private String pciture;
    /**
     * Records which social button was pressed last, so onActivityResult knows whether to hand the
     * returned intent to the Facebook callback manager or to Google sign-in parsing.
     */
    private boolean isFacebook = false;
    /**
     * Request code passed with the Google sign-in intent.
     */
    private final int RC_SIGN_IN = 1001;
    // Google sign-in client
    private GoogleApiClient mGoogleApiClient;
    /**
     * Called by the Naver SDK when its login screen closes. On success, only the access token and
     * token type are passed on to fetch the Naver profile. On failure, the SDK's last error code
     * and description are shown in a toast.
     */
    private OAuthLoginHandler mNaverLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                String accessToken = oAuthLogin.getAccessToken(mContext);
                String refreshToken = oAuthLogin.getRefreshToken(mContext);
                long expiresAt = oAuthLogin.getExpiresAt(mContext);
                String tokenType = oAuthLogin.getTokenType(mContext);
                getNaverUserInfo(accessToken, tokenType);
            } else {
                String errorCode = oAuthLogin.getLastErrorCode(mContext).getCode();
                String errorDesc = oAuthLogin.getLastErrorDesc(mContext);
                Toast.makeText(mContext, "errorCode:" + errorCode
                        + ", errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Runs on the main looper, so it may update the code button directly. Each tick either shows
     * the remaining seconds and books the next tick, or, once the count reaches zero, restores the
     * button.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SMS_TIMER) {
                // Trace with smsSeconds 60: the tick shows "60" plus the unit word, books another
                // tick and drops to 59. The tick that sees 1 shows "1", books one more and drops
                // to 0. That last tick re-enables the button and books nothing, leaving the count
                // at -1.
                if (smsSeconds <= 0) {
                    btn_getsms.setClickable(true);
                    btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                } else {
                    btn_getsms.setText(smsSeconds + " " + secondsStr);
                    handlerSchedule();
                }
                // Decrement comes after the check, so the number shown is the value before this
                // tick.
                --smsSeconds;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before mContext is assigned. It does not read mContext, and the Naver
        // handler that does read it can only fire after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        mContext = this;
        //네이버 로그인
        oAuthLogin = OAuthLogin.getInstance();
        oAuthLogin.showDevelopersLog(true);
        // Registers this app's client values with the Naver SDK. This must happen before
        // startOauthLoginActivity is called from onClick.
        oAuthLogin.init(RegisterActivity.this, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME);
        //초기  네이버 로그인

        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        // The Facebook login button is triggered from code in onClick. Its result is delivered
        // through callbackManager, which onActivityResult feeds only while isFacebook is true.
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Asks for the email permission, so the Graph request in getUserData can return the email
        // field.
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        try {
                            Log.d("TAG_LOG", "loginResult = " + loginResult.getAccessToken().getUserId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Success only means Facebook granted a token. The profile still has to be
                        // fetched before the app's server is called.
                        getUserData();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("TAG_LOG", "onCancel");
                        Toast.makeText(RegisterActivity.this, "Login canceled", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("TAG_LOG", "onError=" + exception.toString());
                        Toast.makeText(RegisterActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                    }
                });


        // Initialize Google Login button
        try {
            // Signs out any Facebook session the SDK already holds when the screen opens, so a
            // later login starts fresh. An exception here is only logged.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requests the id, profile and email. The id, email and display name are read from the
        // account in loginSubmitGoogle.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting the Google client to this activity's
        // lifecycle. Connection failures are only logged.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */,
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                Log.d("TAG_LOG", "connectionResult==" + connectionResult.getErrorMessage());
                            }
                        })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages and runnables, so no tick touches the button after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Routing depends only on the last social button pressed, not on requestCode.
        if (isFacebook) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleSignInResult(GoogleSignInResult result) {

        // A null result or an unsuccessful one both end in the same "Login failed" toast.
        if (result != null) {
            Log.d("TAG_LOG", "handleSignInResult----" + result.isSuccess());
            if (result.isSuccess()) {
                // Signed in successfully, submit the account to the server.
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.d("TAG_LOG", "google--------" + acct.toString());
                loginSubmitGoogle(acct);

            } else {
                Toast.makeText(RegisterActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(RegisterActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the Google account id, email and display name to the server's Google login endpoint.
     * The display name is put into displayName only after a non-null reply, just before
     * handleLoginSuccess reads it.
     */
    private void loginSubmitGoogle(final GoogleSignInAccount account) {

        Log.d("TAG_LOG", "API_LOGIN start");
        final LoginGoogleRequest loginGoogleRequest = new LoginGoogleRequest(account.getId(), account.getEmail(), account.getDisplayName());
        Log.d("TAG_LOG", "loginSubmitGoogle==" + new Gson().toJson(loginGoogleRequest));
        // Cleared before the request, so a name left by an earlier Facebook or Google attempt is
        // never used if this request fails.
        displayName = "";
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Google/login"), loginGoogleRequest,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                        // The toast is wrapped because it loads a string resource inside an async
                        // callback.
                        try {
                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(LoginResponse response) {
                        Log.d("TAG_LOG", "API_LOGIN response");
                        try {
                            if (response != null) {
                                Log.d("TAG_LOG", "API_LOGIN response code ==" + response.code);
                                displayName = account.getDisplayName();
                                // Passes every non-null reply on. handleLoginSuccess itself checks
                                // response.code.
                                handleLoginSuccess(response);

                            } else {
                                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Accepts only code "1" together with at least one identity: a login token carrying data or an
     * email, a Facebook id or a Google id. It picks the token to store, saves the name and token,
     * and in phone mode with no display name also saves the phone. Then it closes the screen. Any
     * exception, including from MyApplication.updateUserInfo, is caught and logged.
     */
    private void handleLoginSuccess(LoginResponse response) {
        Log.d(getClass().getName(), "handleLoginSuccess  START");

        try{
            MyApplication.myApplication.updateUserInfo();
            if ("1".equals(response.code)) {
                if ((response.loginToken != null && (!TextUtils.isEmpty(response.loginToken.data) || !TextUtils.isEmpty(response.loginToken.email))) ||
                        !TextUtils.isEmpty(response.facebook_id) || !TextUtils.isEmpty(response.google_id)) {
                    // if login success
                        Toast.makeText(RegisterActivity.this, response.info, Toast.LENGTH_SHORT).show();
                    String token;
                    // With no loginToken the stored token is a provider tag plus the provider's
                    // id. Example: facebook_id "abc" becomes TAG_FB + "abc". If facebook_id is
                    // empty, the Google id is used with TAG_GOOGLE instead.
                    if (response.loginToken == null) {
                        if (TextUtils.isEmpty(response.facebook_id)) {
                            token = SharePreferencesUtil.TAG_GOOGLE + response.google_id;
                        } else {
                            token = SharePreferencesUtil.TAG_FB + response.facebook_id;
                        }
                        // The picture URL is set only by the Facebook flow. It is saved only in
                        // this branch, where the token is built from a provider id.
                        if (!TextUtils.isEmpty(pciture)) {
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE,pciture);
                        }
                    } else {
                        // A token's data value wins over its email. The email is used only when
                        // data is empty.
                        if (!TextUtils.isEmpty(response.loginToken.data)) {
                            token = response.loginToken.data;
                        } else {
                            token = response.loginToken.email;
                        }
                    }
                    Log.d("TAG_LOG", "displayName==" + displayName);
                    //save data to sharedpreference
                    if (!TextUtils.isEmpty(displayName)) {
                        Log.d("TAG_LOG", "displayName save");
                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME,displayName);
                    } else {
                        // if not input user name set as phone number
                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME,userphone);
                    }

                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN,token);
                    // The phone is saved only when the name was not taken from a social account
                    // and the screen is in phone mode.
                    if (isPhone && TextUtils.isEmpty(displayName)) {
                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE,userphone);
                    }
                    // Closes the screen only on the accepted-login path. The other branch leaves
                    // the user here.
                    finish();
                } else{
                        if (!TextUtils.isEmpty(response.info)) {
                            // if login fail
                        }
                    }

            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Asks the Graph API for the signed-in user's profile using the token the SDK now holds. The
     * reply goes to loginSubmitFacebook only if it has a non-empty id and a picture with data,
     * because the picture URL is read from there without further checks.
     */
    private void getUserData() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        Log.d("TAG_LOG", "response=" + response.toString());
                        try {
                            // The raw Graph JSON is re-parsed with Gson into
                            // FacebookLoginResponse. A parse failure or a null JSON object lands
                            // in the catch and shows the same toast as a reply missing fields.
                            FacebookLoginResponse facebookResponse = new Gson().fromJson(response.getJSONObject().toString(), FacebookLoginResponse.class);
                            if (facebookResponse != null && !TextUtils.isEmpty(facebookResponse.id) && facebookResponse.picture != null && facebookResponse.picture.data != null) {
                                loginSubmitFacebook(facebookResponse);
                            } else {
                                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            Log.d("TAG_LOG", "getUserData==" + e.getMessage());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Field list sent with the request. The name parts, email and picture feed
        // LoginFacebookRequest.
        parameters.putString("fields", "id,name,picture,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Posts the Facebook id, email, picture URL, full name and name parts to the server's Facebook
     * login endpoint. On a non-null reply it copies the name and picture into fields, where
     * handleLoginSuccess picks them up.
     */
    private void loginSubmitFacebook(FacebookLoginResponse facebookLoginResponse) {

        Log.d("TAG_LOG", "API_LOGIN start");
        final LoginFacebookRequest loginFacebookRequest = new LoginFacebookRequest(facebookLoginResponse.id, facebookLoginResponse.email, facebookLoginResponse.picture.data.url, facebookLoginResponse.name, facebookLoginResponse.first_name, facebookLoginResponse.last_name);
        displayName = "";
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/Facebook/login"), loginFacebookRequest,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                        try {
                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(LoginResponse response) {
                        Log.d("TAG_LOG", "API_LOGIN response");
                        try {
                            if (response != null) {
                                Log.d("TAG_LOG", "API_LOGIN response code ==" + response.code);
                                // Taken from the request object, not the reply, so the saved name
                                // is the one Facebook returned.
                                displayName = loginFacebookRequest.facebook_name;
                                // A previous picture is kept if this login has none.
                                if (!TextUtils.isEmpty(loginFacebookRequest.facebook_picture)){
                                    pciture = loginFacebookRequest.facebook_picture;
                                }
                                handleLoginSuccess(response);

                            } else {

                                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }


    /**
     * Sets up the custom action bar title, looks up the form views and pre-fills the country row
     * from the device's default country. It must run after setContentView, because it finds views
     * in that layout.
     */
    private void initView() {
        //初始化头部
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Action bar elevation is only set on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView mTitle = (TextView) findViewById(R.id.fre_area);
        mTitle.setText(getResources().getText(R.string.lable_name_register));
        edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
        edt_new_pwd = (EditText) findViewById(R.id.edt_new_pwd);
        edt_new_pwd_again = (EditText) findViewById(R.id.edt_new_pwd_again);
        edt_sms_register = (EditText) findViewById(R.id.edt_sms_register);
        btn_getsms = (Button) findViewById(R.id.btn_getsms);
        btn_register = (Button) findViewById(R.id.btn_register);
        secondsStr = getResources().getString(R.string.tag_second);
        btn_login_phone = (TextView) findViewById(R.id.btn_login_phone);
        btn_login_email = (TextView) findViewById(R.id.btn_login_email);
        tv_country = (TextView) findViewById(R.id.tv_country);
        img_country = (ImageView) findViewById(R.id.img_country);
        ll_country = (LinearLayout) findViewById(R.id.ll_country);
        // If no default country is found, the flag, label and countryCode stay unset until the
        // user picks one.
        Country myCountry = Country.getDefaultCountry(RegisterActivity.this);
        if (myCountry != null) {
            // A flag value of 0 means there is no flag resource, so the image is left unchanged.
            if (myCountry.flag != 0) {
                img_country.setImageResource(myCountry.flag);
            }
            tv_country.setText("+" + myCountry.code);
            countryCode = String.valueOf(myCountry.code);
        }

        edt_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                smsSeconds = 0;
            }
        });

        //chekbox
        cb_term_of_use = (LinearLayout) findViewById(R.id.cb_term_of_use);
        cb_privacy = (LinearLayout) findViewById(R.id.cb_privacy);
        imageview_term_of_use = (ImageView) findViewById(R.id.imageview_term_of_use);
        imageview_privacy = (ImageView) findViewById(R.id.imageview_privacy);
        ll_show_term_of_use = (LinearLayout) findViewById(R.id.ll_show_term_of_use);
        ll_show_privacy = (LinearLayout) findViewById(R.id.ll_show_privacy);
    }

    /**
     * Public click entry point that dispatches on the clicked view's id. Ids without a case are
     * ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                RegisterActivity.this.finish();
                break;
            case R.id.txt_accounted:
                // Goes to the phone login screen and closes this one, so back does not return
                // here.
                Intent intent = new Intent(RegisterActivity.this, PhoneLoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_login_phone:
                updateView(true);
                break;
            case R.id.btn_login_email:
                updateView(false);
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
            case R.id.btn_register:
                onRegister();
                break;
            case R.id.ll_facebook:
                // Signs out again before each Facebook attempt, then sets isFacebook before
                // starting login, so the result reaches callbackManager.
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isFacebook = true;
                loginButton.performClick();
                break;
            case R.id.ll_google:
                // isFacebook must be cleared before the sign-in intent starts, or onActivityResult
                // would give Google's result to the Facebook callback manager.
                isFacebook = false;
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.btn_kakao_register: // 카카오톡 로그인 버튼 클릭
                loginKakao();
                break;
            case R.id.btn_naver_register:
                oAuthLogin.startOauthLoginActivity(this, mNaverLoginHandler);
                break;
            case R.id.cb_privacy:
                // Each tap flips the flag and swaps the checkbox image to match. The row acts as a
                // custom checkbox.
                this.isCheckedPrivacy = !this.isCheckedPrivacy;
                if (isCheckedPrivacy) {
                    imageview_privacy.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_on));
                } else {
                    imageview_privacy.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_off));
                }
                break;
            case R.id.cb_term_of_use:
                this.isCheckedTermOfUse = !this.isCheckedTermOfUse;
                if (isCheckedTermOfUse) {
                    imageview_term_of_use.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_on));
                } else {
                    imageview_term_of_use.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_off));
                }
                break;
            case R.id.ll_show_term_of_use:
                // 1 opens the terms of use and 2 the privacy text. The number is passed as the
                // "order" extra to TermOfUseActivity.
                goTermOfUse(1);
                break;
            case R.id.ll_show_privacy:
                goTermOfUse(2);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the country picker dialog. The chosen country replaces the flag, the "+code" label and
     * countryCode, for example code 1 gives "+1" and "1". A country with flag 0 clears the image
     * so the old flag is not left showing.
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
     * Switches between phone and email sign-up. Email mode hides the country row and changes the
     * shared field's hint. The typed text is not cleared, and it is checked against the new mode
     * only on the next submit.
     */
    private void updateView(boolean isPhone) {
        this.isPhone = isPhone;
        if (this.isPhone) {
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
     * Checks the entry against the current mode, then disables the code button and requests a
     * code. An invalid entry shows a dialog and leaves the button clickable.
     */
    private void onGetSmsCode() {

        userphone = edt_phonenum.getText().toString().trim();
        password = edt_new_pwd.getText().toString().trim();
        password_again = edt_new_pwd_again.getText().toString().trim();

        if ((isPhone && !StringUtil.isPhone(userphone)) || (!isPhone && !StringUtil.isEmail(userphone))) {
            Utility.AlertDialog("", getResources().getString(R.string.toast_login_mobile_mistake), RegisterActivity.this);
        } else {
            Log.e("TAG_LOG", "Click====================");
            //获取验证码 api
            btn_getsms.setClickable(false);
            getSmsApi();
        }
    }

    /**
     * Books one countdown tick a second from now. The runnable disables the button again before
     * sending the message, so handleMessage decides whether it ends enabled.
     */
    private void handlerSchedule() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_getsms.setClickable(false);
                Message msg = handler.obtainMessage();
                msg.what = MSG_SMS_TIMER;
                msg.sendToTarget();
            }
        }, 1000);
    }

    /**
     * Phone mode sends the number, countryCode and the purpose "register" to the SMS endpoint.
     * Email mode sends only the address to the email endpoint. A network error re-enables the
     * button without starting a countdown.
     */
    private void getSmsApi() {
        Log.d("TAG_LOG", "API_GET_SMS start");
        final BaseRequest request;
        String apiName;

        if (isPhone) {
            request = new SmsCodeRequest(userphone, countryCode,"register");
            apiName = "user/Verificationcode/sendsmscode";
        } else {
            request = new EmailCodeRequest(userphone);
            apiName = "user/Email/sendemail";
        }

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(apiName), request,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                        btn_getsms.setClickable(true);
                    }

                    @Override
                    public void onResponse(SmsCodeResponse response) {
                        Log.d("TAG_LOG", "API_GET_SMS response");
                        if (response != null) {
                            Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                            handleSmsInfo(response);
                        }
                        // Without seconds (a failed or empty reply) the first tick restores the button.
                        handlerSchedule();

                    }
                }
        );
    }

    /**
     * The server's time value seeds the countdown. Example: time 30 makes the button count down
     * from 30. The reply's errmsg is shown as a toast whatever it says.
     */
    private void handleSmsInfo(SmsCodeResponse response) {

        try {
            smsSeconds = response.time;
            smsWait = response.time;
            Toast.makeText(RegisterActivity.this, response.errmsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all four fields and checks them in one combined test. If it fails, only the first
     * failing reason is shown, in this order: address format, empty password, password under 6
     * characters, empty confirmation, mismatch, empty code, terms, privacy. Example: a valid
     * phone, "abc12" twice and a code give the too-short message. The keyboard is closed on both
     * paths.
     */
    public void onRegister() {

        userphone = edt_phonenum.getText().toString().trim();
        password = edt_new_pwd.getText().toString().trim();
        password_again = edt_new_pwd_again.getText().toString().trim();
        edt_code = edt_sms_register.getText().toString().trim();

        if (TextUtils.isEmpty(edt_code)
                || (isPhone && !StringUtil.isPhone(userphone)) || (!isPhone && !StringUtil.isEmail(userphone))
                || TextUtils.isEmpty(password) || password.length() < 6
                || TextUtils.isEmpty(password_again) || !password.equals(password_again)
                || !isCheckedTermOfUse || !isCheckedPrivacy) {
            // The code check comes early in the combined test above but is reported only after the
            // password checks, so a short password is mentioned before a missing code.
            if ((isPhone && !StringUtil.isPhone(userphone)) || (!isPhone && !StringUtil.isEmail(userphone))) {
                Utility.AlertDialog("", getResources().getString(R.string.toast_login_mobile_mistake), RegisterActivity.this);
            } else if (TextUtils.isEmpty(password)) {
                Utility.AlertDialog("", getResources().getString(R.string.toast_login_password_empty), RegisterActivity.this);
                //提示输入密码
            } else if (password.length() < 6) {
                Utility.AlertDialog("", getResources().getString(R.string.toast_login_password_too_short), RegisterActivity.this);
                //提示密码输入位数过少
            } else if (TextUtils.isEmpty(password_again)) {
                //提示再次输入密码
                Utility.AlertDialog("", getResources().getString(R.string.toast_input_password_again), RegisterActivity.this);
            } else if (!password.equals(password_again)) {
                //提示密码两次输入不一样
                Utility.AlertDialog("", getResources().getString(R.string.toast_input_password_again_different), RegisterActivity.this);
            } else if (TextUtils.isEmpty(edt_code)) {
                //提示输入验证码
                Utility.AlertDialog("", getResources().getString(R.string.toast_input_sms_code_empty), RegisterActivity.this);
            } else if (!isCheckedTermOfUse) {
                Utility.AlertDialog("", getResources().getString(R.string.toast_input_term_of_use), RegisterActivity.this);
            } else if (!isCheckedPrivacy) {
                Utility.AlertDialog("", getResources().getString(R.string.toast_input_privacy), RegisterActivity.this);
            }
        } else {
            //提交注册信息
            submitRegister();
        }
        closeInputMethod();
    }

    /**
     * Builds the phone or email registration request from the fields onRegister just read, and
     * posts it to the matching endpoint. A network error shows a toast. A null reply is ignored.
     */
    private void submitRegister() {
        Log.d("TAG_LOG", "API_REGISTER start");
        final BaseRequest request;
        String apiName;
        if (isPhone) {
            request = new RegisterRequest(userphone, password, edt_code, countryCode);
            apiName = "user/user/register";
        } else {
            request = new RegisterEmailRequest(userphone, password, edt_code);
            apiName = "user/Email/register";
        }

        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(apiName), request,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RegisterResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_REGISTER e ==" + e.getMessage());
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(RegisterResponse response) {
                        Log.d("TAG_LOG", "API_REGISTER response");
                        if (response != null) {
                            Log.d("TAG_LOG", "API_REGISTER response ==" + new Gson().toJson(response));
                            handleRegisterInfo(response);
                        }

                    }
                }
        );
    }

    /**
     * Only code "1" opens the phone login screen and closes this one. The server's info text is
     * toasted whether or not the registration succeeded.
     */
    private void handleRegisterInfo(RegisterResponse response) {
        try {
            if ("1".equals(response.code)) {
                Intent intent = new Intent(RegisterActivity.this, PhoneLoginActivity.class);
                startActivity(intent);
                finish();
            }
            Toast.makeText(RegisterActivity.this, response.info, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared reply handler for the Kakao and Naver logins. On code "1" it stores the nickname, the
     * token's data and the mobile value, sets PhoneLoginActivity.KAKAO_REGIST_OK as the result for
     * whichever screen started this one, and finishes. Otherwise it shows the server's info text,
     * or a generic failure text followed by the code when info is empty.
     */
    final void handleSnsRegisterInfo(SnsRegisterResponse response,  String sns_nick_name,  String sns_mobile) {
        try {
            MyApplication.myApplication.updateUserInfo();
            if ("1".equals(response.code)) {
                String sns_id = response.sns_id;
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME,sns_nick_name);
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN,response.loginToken.data);
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE,sns_mobile);
                setResult(PhoneLoginActivity.KAKAO_REGIST_OK);
                finish();
            } else {
                if (!TextUtils.isEmpty(response.info)) {
                    Toast.makeText(RegisterActivity.this, response.info, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterActivity.this, (getResources().getString(R.string.toast_join_fail_unknown)) + response.code, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeInputMethod() {
        try {
            // The keyboard is hidden only when some view has focus, because the window token comes
            // from that view.
            if (Helper.isNotNull(getCurrentFocus())) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goTermOfUse(int order) {
        Intent intent = new Intent(RegisterActivity.this, TermOfUseActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);

    }

    /**
     * Uses the installed KakaoTalk app when the SDK reports it can log in through it, and the
     * Kakao account web login otherwise. Both paths fetch the profile on success and show the same
     * error toast on failure. Each callback returns null because the SDK expects a Kotlin
     * Unit-returning function.
     */
    private void loginKakao() {
        // 기기에 카카오톡이 설치되어 있으면 카카오톡으로 로그인, 아니면 카카오 계정으로 로그인
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(this)) {
            UserApiClient.getInstance().loginWithKakaoTalk(this, (oAuthToken, error) -> {
                if (error != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_message_for_service_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    requestMe();
                }
                return null;
            });
        } else {
            UserApiClient.getInstance().loginWithKakaoAccount(this, (oAuthToken, error) -> {
                if (error != null) {

                    Toast.makeText(getApplicationContext(), getString(R.string.error_message_for_service_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    requestMe();
                }
                return null;
            });
        }
    }

    /**
     * Fetches the Kakao user. If the account has a profile and an email, it saves the social id
     * and posts a "K" login. If the email is missing but consent is still needed, it asks for the
     * missing scopes and calls itself again after consent. Example: email needing agreement gives
     * scopes ["account_email"], and after the user agrees this runs again and now finds the email.
     */
    private void requestMe() {
        // 사용자 정보 요청 (기본)
        UserApiClient.getInstance().me((user, error) -> {
            if (error != null) {
                Log.e(TAG, "사용자 정보 요청 실패 " + error);
            } else {
                ArrayList<String> scopes = new ArrayList<>();

                // The consent list is built up front, so the retry branch below can pass exactly
                // the scopes still lacking agreement.
                if (user.getKakaoAccount().getEmailNeedsAgreement()) {
                    scopes.add("account_email");
                }

                if (user.getKakaoAccount().getProfileNeedsAgreement()) {
                    scopes.add("profile");
                }

                Account kakaoAccount = user.getKakaoAccount();
                if (kakaoAccount != null) {
                    Profile profile = kakaoAccount.getProfile();
                    if (profile != null) {
                        String email = kakaoAccount.getEmail();
                        if (email != null) {
                            String sns_id = Long.toString(user.getId());
                            String sns_nick_name = profile.getNickname();
                            // The device phone number from Utility is sent as the mobile value and
                            // later saved by handleSnsRegisterInfo.
                            String sns_mobile = Utility.getPhoneNumber(this);
                            Log.d(getClass().getName(), "result : " + profile.toString());
                            // The tagged social id is saved before the server is called, so it is
                            // stored even if the login request then fails.
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_SOCIAL_ID,SharePreferencesUtil.TAG_KAKAO+sns_id);
                            final LoginSnsRequest request = new LoginSnsRequest("K", sns_id, sns_nick_name, email, sns_mobile);

                            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/kakao/login"), request,
                                    OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SnsRegisterResponse>() {
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            Log.d("TAG_LOG", "API_REGISTER e ==" + e.getMessage());
                                        }

                                        @Override
                                        public void onResponse(SnsRegisterResponse response) {
                                            Log.d("TAG_LOG", "API_REGISTER response");
                                            if (response != null) {
                                                Log.d("TAG_LOG", "API_REGISTER response code ==" + response.code);
                                                handleSnsRegisterInfo(response, sns_nick_name, sns_mobile);
                                            }
                                        }
                                    }
                            );
                        } else if (kakaoAccount.getEmailNeedsAgreement() || kakaoAccount.getProfileNeedsAgreement()) {
                            // 이메일 얻어오기 위해 추가 동의 받기 메서드 호출
                            UserApiClient.getInstance().loginWithNewScopes(this, scopes, (oAuthToken, scopeError) -> {
                                // Only a successful consent repeats the profile request. A refusal
                                // ends the flow without a message.
                                if (scopeError == null) {
                                    requestMe();
                                }
                                return null;
                            });
                        }
                    }
                }
            }
            return null;
        });
    }

    /**
     * Builds a Retrofit client for the Naver profile endpoint on each call and sends the token as
     * "type token", for example "bearer xyz". A reply whose message is "success" goes to
     * loginNaver with the id and the nickname, or "" if there is none. Any other message is shown
     * in a dialog, and a transport failure shows a fixed Korean error dialog.
     */
    private void getNaverUserInfo(String accessToken, String tokenType) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrlUtIL.API_NAVER_GET_USER_INFO)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();

        ApiService api = retrofit.create(ApiService.class);
        api.getNaverInfo(tokenType + " " + accessToken).enqueue(new Callback<NaverApiResponse>() {
            @Override
            public void onResponse(Call<NaverApiResponse> call, Response<NaverApiResponse> response) {
                Log.d(TAG, "response : " + new Gson().toJson(response.body()));
                if ("success".equals(response.body().getMessage())) {
                    // An empty nickname is passed on as "", and handleSnsRegisterInfo saves that
                    // as the user name.
                    String name = !TextUtils.isEmpty(response.body().getNickname()) ? response.body().getNickname() : "";
                    loginNaver(response.body().getId(), name);
                } else {
                    Utility.AlertDialog("", response.body().getMessage(), RegisterActivity.this);
                }
            }

            @Override
            public void onFailure(Call<NaverApiResponse> call, Throwable t) {
                Log.d(TAG, "ERROR");
                Utility.AlertDialog("", "네이버 사용자 정보 획득 실패(알 수 없는 에러)", RegisterActivity.this);
            }
        });
    }

    /**
     * Saves the Naver-tagged social id, then posts a "N" login with empty email and mobile values.
     * A successful reply therefore stores an empty phone through handleSnsRegisterInfo. Network
     * errors are only logged.
     */
    private void loginNaver(String sns_id, String sns_nick_name) {
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_SOCIAL_ID, SharePreferencesUtil.TAG_NAVER + sns_id);
        final LoginSnsRequest request = new LoginSnsRequest("N", sns_id, sns_nick_name, "", "");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/naver/login"), request,
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SnsRegisterResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN_NAVER e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(SnsRegisterResponse response) {
                        if (response != null) {
                            Log.d("TAG_LOG", "API_LOGIN_NAVER response code ==" + response.code);
                            handleSnsRegisterInfo(response, sns_nick_name, "");
                        }
                    }
                }
        );
    }
}
