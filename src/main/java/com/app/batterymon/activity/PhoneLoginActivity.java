/*
 * Login screen that signs a user in with a phone number or email plus a password, or through the
 * Facebook, Google, Kakao or Naver SDKs, then posts the credentials or social identity to the app
 * server with OkHttpClientManager. Server replies go to handleLoginSuccess for phone, email and
 * Google, or to handleSnsLoginSuccess for Facebook, Kakao and Naver. On a success code, these
 * store name, token and phone through SharePreferencesUtil and finish the activity. initView must
 * run before any click, because it binds the views and creates the Facebook callback manager,
 * Google client and Naver OAuth instance that the handlers use. The fields isPhone, userphone,
 * displayName and pciture carry state from input or provider callbacks into the success handlers.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.app.batterymon.net.bean.requst.LoginEmailRequest;
import com.app.batterymon.net.bean.requst.LoginGoogleRequest;
import com.app.batterymon.net.bean.requst.LoginRequest;
import com.app.batterymon.net.bean.requst.LoginSnsRequest;
import com.app.batterymon.net.bean.response.FacebookLoginResponse;
import com.app.batterymon.net.bean.response.LoginResponse;
import com.app.batterymon.net.bean.response.SnsLoginResponse;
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
import com.google.gson.GsonBuilder;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Profile;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.ui.view.OAuthLoginButton;
import com.sahooz.library.Country;
import com.sahooz.library.CountryPicker;
import com.sahooz.library.OnPick;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds per-screen login state in instance fields and a few static fields; the static userphone
 * and displayName keep their last values across instances of this activity.
 */
public class PhoneLoginActivity extends AppCompatActivity {
    private EditText mUserAccountEditText;
    private EditText edt_password;
    private TextView mLoginTipsTextView;

    private TextView btn_login_phone;
    private TextView btn_login_email;
    /**
     * True for phone-number mode and false for email mode; only updateView changes it, and
     * checkUserinfo, loginSubmit and handleLoginSuccess branch on it.
     */
    private boolean isPhone = true;
    /**
     * Trimmed text of the account field, a phone number or an email depending on isPhone; filled
     * by checkUserinfo and used as the stored name when displayName is empty.
     */
    public static String userphone;
    private String userpassword;
    /**
     * Facebook profile picture URL, set from Graph data in loginSubmitFacebook; read only by
     * handleLoginSuccess, in the branch where the response carries no loginToken.
     */
    private String pciture;
    /**
     * Provider display name for the current login; each submit method resets it to an empty
     * string, and Facebook or Google responses then set it before the success handler reads it.
     */
    public static String displayName;
    /**
     * Request code used when starting RegisterActivity for a result.
     */
    public static int REGIST_RESULT_CODE = 999;
    /**
     * Result code that makes onActivityResult close this screen.
     */
    public static int KAKAO_REGIST_OK = 1000;
    public static int NAVER_REGIST_OK = 2000;


    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    /**
     * Request code for the Google sign-in intent; onActivityResult matches it to route the
     * returned data to handleSignInResult.
     */
    private final int RC_SIGN_IN = 1001;
    private ImageView img_country;
    private TextView tv_country;
    /**
     * Dialing code digits without the plus sign, sent with phone logins; it stays null if no
     * default country is found and none is picked.
     */
    private String countryCode;
    private LinearLayout ll_country;
    /**
     * Gates forwarding of activity results to the Facebook CallbackManager; the Facebook button
     * sets it true, while password and Google logins set it false.
     */
    private boolean isFacebook = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getName(), "requestCode : " + requestCode + ", resultCode : " + resultCode);
        // Only Facebook flows need the CallbackManager to see this result, so that LoginButton's
        // registered callback fires.
        if (isFacebook)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in returns here through RC_SIGN_IN; the intent data is turned into a
        // GoogleSignInResult for handleSignInResult.
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
        // Checked against resultCode regardless of requestCode, so any started activity returning
        // 1000 also closes this login screen.
        if (resultCode == KAKAO_REGIST_OK) {
            finish();
        }

    }

    /**
     * Null or unsuccessful Google results are only logged, with no message to the user; a
     * successful account is posted to the server.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            Log.d("TAG_LOG", "handleSignInResult----" + result.isSuccess());
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                Log.d("TAG_LOG", "google--------" + account.toString());
                loginSubmitGoogle(account);

            }
        }
    }

    /**
     * Binds views, presets the country from the device default, and sets up the Facebook, Google
     * and Naver clients that onClick relies on.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_login));
        mUserAccountEditText = (EditText) findViewById(R.id.edt_phonenum);
        mLoginTipsTextView = (TextView) findViewById(R.id.txt_errorhint);
        edt_password = (EditText) findViewById(R.id.edt_password);
        btn_login_phone = (TextView) findViewById(R.id.btn_login_phone);
        btn_login_email = (TextView) findViewById(R.id.btn_login_email);
        tv_country = (TextView) findViewById(R.id.tv_country);
        img_country = (ImageView) findViewById(R.id.img_country);
        ll_country = (LinearLayout) findViewById(R.id.ll_country);
        // When no default country is found, the flag and "+code" label keep their layout values
        // and countryCode stays null.
        Country country = Country.getDefaultCountry(this);
        if (country != null) {
            if (country.flag != 0) {
                img_country.setImageResource(country.flag);
            }
            // A country code of 82, for example, shows "+82" and stores "82" in countryCode.
            tv_country.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
        }

        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Asks Facebook for email access so the Graph request in getUserData can return the email
        // field.
        loginButton.setReadPermissions("email");

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    Log.d("TAG_LOG", "loginResult = " + loginResult.getAccessToken().getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A successful Facebook login continues with a Graph request for the profile,
                // which then drives the server login.
                getUserData();
            }

            @Override
            public void onCancel() {

                Log.d("TAG_LOG", "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("TAG_LOG", "onError=" + error.toString());
                Toast.makeText(PhoneLoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        });


        try {
            // Clears any existing Facebook session when the screen is set up; failures are only
            // printed.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requests the account id, profile and email, which loginSubmitGoogle reads from the
        // returned GoogleSignInAccount.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestProfile().requestEmail().build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle;
        // connection failures are only logged.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.d("TAG_LOG", "connectionResult==" + connectionResult.getErrorMessage());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Kept for the Naver handler, which reads tokens and errors through oAuthLogin with this
        // context.
        mContext = this;
        oAuthLogin = OAuthLogin.getInstance();
        oAuthLogin.showDevelopersLog(true);
        // Initializes the static Naver OAuth instance with the client id, secret and display name
        // constants declared below.
        oAuthLogin.init(this, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME);
    }

    /**
     * Routes taps by view id; return and break end a case the same way here, since nothing follows
     * the switch.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.arrow_finish:
                finish();
                return;
            case R.id.btn_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REGIST_RESULT_CODE);
                return;
            case R.id.btn_login:
                // Password login does not use Facebook, so later activity results are not
                // forwarded to the CallbackManager.
                isFacebook = false;

                // Input is checked first, which also fills userphone and userpassword that
                // loginSubmit sends.
                if (checkUserinfo()) {
                    loginSubmit();
                }

                return;
            case R.id.btn_login_email:
                updateView(false);
                return;
            case R.id.btn_login_phone:
                updateView(true);
                return;

            case R.id.forget_pwd:
                startActivity(new Intent(this, FindPasswordActivity.class));
                return;

            case R.id.ll_out:
                closeInputMethod();
                break;
            case R.id.ll_country:
                chooseCountry();
                break;
            case R.id.ll_facebook:
                // Logs out of any current Facebook session and then clicks the hidden LoginButton,
                // so the callback registered in initView handles the result.
                isFacebook = true;
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginButton.performClick();
                break;

            case R.id.ll_google:
                isFacebook = false;
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
                break;
            case R.id.login_button:
                // Here the read permission requested is public_profile, unlike the email
                // permission set on the button in initView.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                break;

            //카카오 로그인 버튼 핸들러
            case R.id.btn_kakao_login:
            // Both Kakao buttons start the same login flow.
            case R.id.btn_kakao_register:
                loginKakao();
                break;
            //네이버 로그인 버튼 핸들러
            case R.id.btn_naver_login:
            case R.id.btn_naver_register:
                // Opens Naver's OAuth login; the outcome arrives in mNaverLoginHandler.run.
                oAuthLogin.startOauthLoginActivity(this, mNaverLoginHandler);
                break;
        }
    }

    /**
     * Logs in through the KakaoTalk app when it is available, otherwise through a Kakao account
     * web login, and continues with requestMe on success.
     */
    private void loginKakao() {

        // 로그인 접수 핸들러
        Function2<OAuthToken, Throwable, Unit> callback = (oAuthToken, error) -> {
            if (error != null) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_message_for_service_unavailable), Toast.LENGTH_SHORT).show();
            } else {
                requestMe();
            }
            return null;
        };

        // 카카오톡이 설치되어 있으면 카카오톡으로 로그인, 아니면 카카오계정으로 로그인
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(this)) {
            UserApiClient.getInstance().loginWithKakaoTalk(this, callback);
        } else {
            UserApiClient.getInstance().loginWithKakaoAccount(this, callback);
        }
    }

    /**
     * Fetches the Kakao user. With a profile and email, it saves the social id and posts the login
     * to the server. If the email is missing and consent is still needed, it asks for the missing
     * scopes and calls itself again.
     */
    private void requestMe() {
        // 유저의 정보를 받아오는 함수
        UserApiClient.getInstance().me((user, error) -> {
            if (error != null) {
                Log.e("PhoneLoginActivity", "사용자 정보 요청 실패 " + error);
            } else {
                // Collects the scopes the user has not yet agreed to, for example both
                // account_email and profile when neither was granted, for a consent request
                // further down.
                List<String> scopes = new ArrayList<>();
                if (user.getKakaoAccount().getEmailNeedsAgreement() == true) scopes.add("account_email");
                if (user.getKakaoAccount().getProfileNeedsAgreement() == true) scopes.add("profile");
                Account kakaoAccount = user.getKakaoAccount();
                if (kakaoAccount != null) {
                    Profile profile = kakaoAccount.getProfile();
                    if (profile != null) {
                        String email = kakaoAccount.getEmail();
                        if (email != null) {
                            // The Kakao numeric user id becomes the string sns_id sent to the
                            // server and used in the stored social id.
                            String sns_id = Long.toString(user.getId());
                            String sns_nick_name = profile.getNickname();
                            String sns_mobile = Utility.getPhoneNumber(this);
                            Log.d(getClass().getName(), "result : " + profile.toString());

                            // The social id is stored with the Kakao prefix before the server
                            // call, so it is kept even if the request fails.
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_SOCIAL_ID, SharePreferencesUtil.TAG_KAKAO + sns_id);

                            // "K" marks the provider in LoginSnsRequest, as "F" does for Facebook
                            // and "N" for Naver; the device phone number from Utility is sent as
                            // the mobile value.
                            LoginSnsRequest loginRequest = new LoginSnsRequest("K", sns_id, sns_nick_name, email, sns_mobile);
                            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/kakao/login"),
                                    loginRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SnsLoginResponse>() {
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            Log.d("TAG_LOG", "API_LOGIN_KAKAO e ==" + e.getMessage());
                                        }

                                        @Override
                                        public void onResponse(SnsLoginResponse loginResponse) {
                                            Log.d("TAG_LOG", "API_LOGIN_KAKAO response");
                                            if (loginResponse != null) {
                                                Log.d("TAG_LOG", "API_LOGIN_KAKAO response ==" + new Gson().toJson(loginResponse));
                                                //save user info
                                                handleSnsLoginSuccess(loginResponse, sns_nick_name, sns_mobile);
                                            }
                                        }
                                    });

                        } else if (kakaoAccount.getEmailNeedsAgreement() == true || kakaoAccount.getProfileNeedsAgreement() == true) {
                            // 동의 요청 후 프로필 정보 획득
                            UserApiClient.getInstance().loginWithNewScopes(this, scopes, (oAuthToken, scopeError) -> {
                                // After consent is granted, requestMe runs again so the newly
                                // agreed email and profile are read; a failed consent request ends
                                // the flow silently.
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
     * Shows the country picker dialog; a pick updates the flag, the "+code" label and countryCode
     * used by phone logins.
     */
    private void chooseCountry() {
        CountryPicker countryPicker = CountryPicker.newInstance(null, new OnPick() {

            @Override
            public void onPick(Country country) {
                if (country.flag != 0) {
                    img_country.setImageResource(country.flag);
                } else {
                    // Clears the flag image when the picked country has none, so the previous
                    // country's flag is not left showing.
                    img_country.setImageDrawable(null);
                }
                tv_country.setText("+" + country.code);
                countryCode = String.valueOf(country.code);
            }

        });
        countryPicker.show(getSupportFragmentManager(), "country");
    }

    /**
     * Switches between phone and email mode: it highlights the chosen tab, shows the country
     * selector only for phone, and changes the account field hint.
     */
    private void updateView(boolean isPhone) {
        this.isPhone = isPhone;
        if (isPhone) {
            btn_login_phone.setTextColor(getResources().getColor(R.color.my_black));
            btn_login_email.setTextColor(getResources().getColor(R.color.gray_deep));
            ll_country.setVisibility(View.VISIBLE);
            mUserAccountEditText.setHint(getResources().getString(R.string.lable_input_phone));
        } else {
            btn_login_phone.setTextColor(getResources().getColor(R.color.gray_deep));
            btn_login_email.setTextColor(getResources().getColor(R.color.my_black));
            ll_country.setVisibility(View.GONE);
            mUserAccountEditText.setHint(getResources().getString(R.string.lable_input_email));
        }
    }

    /**
     * Validates the inputs in order and stops at the first failure with an alert. First the
     * account is checked as a phone or email, depending on isPhone; then the password must be
     * non-empty and at least 6 characters after trimming.
     */
    private boolean checkUserinfo() {
        userphone = mUserAccountEditText.getText().toString().trim();
        // Trimming applies before the length check, so "  abc  " becomes "abc", which fails the
        // 6-character minimum.
        userpassword = edt_password.getText().toString().trim();
        if (isPhone) {
            if (!StringUtil.isPhone(userphone)) {
                Utility.AlertDialog("", getResources().getString(R.string.toast_login_mobile_mistake), this);
                return false;
            }

        } else {
            // Email mode reuses the same mistake message as phone mode for an invalid account.
            if (!StringUtil.isEmail(userphone)) {
                Utility.AlertDialog("", getResources().getString(R.string.toast_login_mobile_mistake), this);
                return false;
            }
        }

        if (TextUtils.isEmpty(userpassword)) {
            Utility.AlertDialog("", getResources().getString(R.string.toast_login_password_empty), this);
            return false;
        }
        if (userpassword.length() < 6) {

            Utility.AlertDialog("", getResources().getString(R.string.toast_login_password_too_short), this);
            return false;

        }
        return true;
    }


    /**
     * Hides the soft keyboard for whichever view has focus; it does nothing if no view is focused,
     * and any exception is only printed.
     */
    private void closeInputMethod() {
        try {
            if (Helper.isNotNull(getCurrentFocus())) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the phone or email credentials validated by checkUserinfo and passes a non-null reply
     * to handleLoginSuccess; network errors show a toast.
     */
    private void loginSubmit() {

        String url = null;
        BaseRequest loginRequest = null;
        Log.d("TAG_LOG", "API_LOGIN start");

        // Phone mode sends userphone, userpassword and countryCode to user/user/login; email mode
        // sends only the email and password to user/Email/login.
        if (isPhone) {
            loginRequest = new LoginRequest(userphone, userpassword, countryCode);
            url = ApiUrlUtIL.getFullUrl("user/user/login");
        } else {
            loginRequest = new LoginEmailRequest(userphone, userpassword);
            url = ApiUrlUtIL.getFullUrl("user/Email/login");
        }

        // Cleared so that a name left from an earlier social login is not stored as this password
        // login's name.
        displayName = "";
        OkHttpClientManager.postAsyn(url,
                loginRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                        Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(LoginResponse loginResponse) {
                        Log.d("TAG_LOG", "API_LOGIN response");
                        if (loginResponse != null) {
                            Log.d("TAG_LOG", "API_LOGIN response ==" + new Gson().toJson(loginResponse));
                            //save user info
                            handleLoginSuccess(loginResponse);

                        }
                    }
                });
    }

    /**
     * Checks the server reply, picks the token, stores name, token and possibly phone, then
     * finishes. Any other reply shows the server info or an unknown-failure message with the code,
     * and exceptions are only printed.
     */
    private void handleLoginSuccess(LoginResponse loginResponse) {

        try {
            // Runs before the reply is checked, so it happens on both success and failure.
            MyApplication.myApplication.updateUserInfo();
            // Success needs code "1" plus something to identify the user: a loginToken with
            // non-empty data or email, or a non-empty facebook_id or google_id.
            if ("1".equals(loginResponse.code) && (
                    (loginResponse.loginToken != null && (!TextUtils.isEmpty(loginResponse.loginToken.data) ||
                            !TextUtils.isEmpty(loginResponse.loginToken.email))
                    ) || !TextUtils.isEmpty(loginResponse.facebook_id) || !TextUtils.isEmpty(loginResponse.google_id)
            )) {
                Toast.makeText(this, loginResponse.info, Toast.LENGTH_SHORT).show();
                String token;
                // Without loginToken, a non-empty facebook_id wins. For example, facebook_id ""
                // and google_id "7" give TAG_GOOGLE + "7". With loginToken, data is used unless
                // empty, then email.
                if (loginResponse.loginToken == null) {
                    token = TextUtils.isEmpty(loginResponse.facebook_id) ? (SharePreferencesUtil.TAG_GOOGLE + loginResponse.google_id) : (SharePreferencesUtil.TAG_FB + loginResponse.facebook_id);
                    if (!TextUtils.isEmpty(pciture)) {
                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, pciture);
                    }

                } else
                    token = TextUtils.isEmpty(loginResponse.loginToken.data) ? loginResponse.loginToken.email : loginResponse.loginToken.data;
                    Log.d("TAG_LOG", "displayName==" + displayName);
                // The provider name set by a Google or Facebook reply is preferred; password
                // logins leave it empty, so the typed phone or email becomes the stored name.
                if (!TextUtils.isEmpty(displayName)) {
                    Log.d("TAG_LOG", "displayName save");
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, displayName);
                }
                else
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, userphone);

                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, token);

                // The phone is saved only for phone-mode logins that have no provider display
                // name.
                if(isPhone && TextUtils.isEmpty(displayName))
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE,userphone);

                finish();
            } else {
                if (!TextUtils.isEmpty(loginResponse.info))
                    Utility.AlertDialog("", loginResponse.info, this);
                else
                    Utility.AlertDialog("", getResources().getString(R.string.toast_login_fail_unknown) + loginResponse.code, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles server replies for Facebook, Kakao and Naver. On code 1 it stores the given name,
     * the token from loginToken.data and the given phone, then finishes. Otherwise it toasts only
     * when info is non-empty, and exceptions are only printed.
     */
    final void handleSnsLoginSuccess(SnsLoginResponse loginResponse, String sns_nick_name, String sns_mobile) {
        Log.d(getClass().getName(), "handleSnsLoginSuccess Start");
        try {
            MyApplication.myApplication.updateUserInfo();
            if (loginResponse.code == 1) {
                Log.d("snsloginResponse", "snsloginResponse : " + new Gson().toJson(loginResponse));
                // Facebook and Naver pass empty strings here, so the stored name and phone become
                // empty for those logins; Kakao passes its nickname and the device number.
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, sns_nick_name);
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, loginResponse.loginToken.data);
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, sns_mobile);
                Toast.makeText(this, loginResponse.info, Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                if (!TextUtils.isEmpty(loginResponse.info))
                    Toast.makeText(this, loginResponse.info, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the logged-in Facebook user's profile through the Graph API. Only data with an id
     * and picture data goes on to loginSubmitFacebook; anything else, including parse errors,
     * shows a parse-failure toast.
     */
    private void getUserData() {
        GraphRequest data_request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json_object, GraphResponse response) {
                        Log.d("TAG_LOG", "response=" + response.toString());
                        try {
                            // The raw Graph JSON is mapped onto FacebookLoginResponse with Gson,
                            // so field names there must match the requested fields.
                            FacebookLoginResponse facebookLoginResponse = new Gson().fromJson(response.getJSONObject().toString(), FacebookLoginResponse.class);
                            if (facebookLoginResponse != null && !TextUtils.isEmpty(facebookLoginResponse.id) && facebookLoginResponse.picture != null && facebookLoginResponse.picture.data != null) {
                                loginSubmitFacebook(facebookLoginResponse);
                            } else {
                                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            Log.d("TAG_LOG", "getUserData==" + e.getMessage());
                        }
                    }
                });

        Bundle permission_param = new Bundle();
        // These fields decide what the Graph response contains; id and picture must be present for
        // the login to continue.
        permission_param.putString("fields", "id,name,picture,first_name,last_name,email");
        data_request.setParameters(permission_param);
        data_request.executeAsync();

    }

    /**
     * Stores the Facebook social id, posts id, name and email to user/Facebook/login with an empty
     * mobile, and on a non-null reply records name and picture before handling the reply.
     */
    private void loginSubmitFacebook(final FacebookLoginResponse facebookLoginResponse) {
        Log.d("TAG_LOG", "API_LOGIN start");
        String fb_id = facebookLoginResponse.id;
        String name = facebookLoginResponse.name;
        String email = facebookLoginResponse.email;
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_SOCIAL_ID, SharePreferencesUtil.TAG_FB + fb_id);
        LoginSnsRequest fbLoginRequest = new LoginSnsRequest("F", fb_id, name, email, "");

        String url = ApiUrlUtIL.getFullUrl("user/Facebook/login");
        displayName = "";
        OkHttpClientManager.postAsyn(url,
                fbLoginRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SnsLoginResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                        try {
                            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }

                    @Override
                    public void onResponse(SnsLoginResponse loginResponse) {
                        Log.d("TAG_LOG", "API_LOGIN response");
                        try {
                            if (loginResponse != null) {
                                Log.d("TAG_LOG", "API_LOGIN response ==" + new Gson().toJson(loginResponse));
                                // Set here even though the reply then goes to
                                // handleSnsLoginSuccess, which receives empty name and phone
                                // arguments.
                                displayName = facebookLoginResponse.name;
                                if(!TextUtils.isEmpty(facebookLoginResponse.picture.data.url))
                                    pciture = facebookLoginResponse.picture.data.url;
                                // save user info
                                handleSnsLoginSuccess(loginResponse, "", "");
                            } else {
                                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the Google account id, email and display name to user/Google/login. Because the reply
     * goes through handleLoginSuccess, setting displayName first makes the Google name the stored
     * name.
     */
    private void loginSubmitGoogle(final GoogleSignInAccount account) {
        Log.d("TAG_LOG", "API_LOGIN start");
        LoginGoogleRequest loginGoogleRequest = new LoginGoogleRequest(account.getId(), account.getEmail(), account.getDisplayName());
        Log.d("TAG_LOG", "loginSubmitGoogle==" + new Gson().toJson(loginGoogleRequest));

        String url = ApiUrlUtIL.getFullUrl("user/Google/login");
        displayName = "";
        OkHttpClientManager.postAsyn(url,
                loginGoogleRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                        try {
                            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }

                    @Override
                    public void onResponse(LoginResponse loginResponse) {
                        Log.d("TAG_LOG", "API_LOGIN response");
                        try {
                            if (loginResponse != null) {
                                Log.d("TAG_LOG", "API_LOGIN response ==" + new Gson().toJson(loginResponse));
                                // Set only after a non-null reply, so a failed request leaves
                                // displayName empty from the reset above.
                                displayName = account.getDisplayName();
                                // save user info
                                handleLoginSuccess(loginResponse);
                            } else {
                                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Shared Naver OAuth instance assigned in initView and read by the handler below.
     */
    private static OAuthLogin oAuthLogin;

    private static final String OAUTH_CLIENT_ID = "YOUR_NAVER_CLIENT_ID";

    private static final String OAUTH_CLIENT_SECRET = "YOUR_NAVER_CLIENT_SECRET";

    private static final String OAUTH_CLIENT_NAME = "네이버 아이디로 로그인";
    private OAuthLoginButton btnLoginNaver;
    private static final String TAG = "PhoneLoginActivity";

    /**
     * Receives the Naver login outcome. On success it reads the access token and token type
     * through oAuthLogin and fetches the user profile. On failure it shows a toast with the error
     * code and description, except for user cancellation.
     */
    private OAuthLoginHandler mNaverLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                long expiresAt = oAuthLogin.getExpiresAt(mContext);
                String accessToken = oAuthLogin.getAccessToken(mContext);
                String tokenType = oAuthLogin.getTokenType(mContext);

                Log.d(getClass().getName(), "expiresAt : " + expiresAt + ", tokenType : " + tokenType);
                getNaverUserInfo(accessToken, tokenType);
            } else {
                String errorCode = oAuthLogin.getLastErrorCode(mContext).getCode();
                String errorDesc = oAuthLogin.getLastErrorDesc(mContext);
                // A cancel counts only when both the code and the description equal "user_cancel";
                // that case is logged without a toast.
                if ("user_cancel".equals(errorCode) && "user_cancel".equals(errorDesc)) {
                    Log.d(getClass().getName(), "errorCode:" + errorCode + ", errorDesc:" + errorDesc);
                } else {

                    Toast.makeText(mContext, "errorCode:" + errorCode + ", errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Builds a Retrofit client on the Naver user-info base URL for each call and passes the token
     * type and token joined by one space; for example "bearer" and "abc" give "bearer abc".
     */
    private void getNaverUserInfo(String accessToken, String tokenType) {
        Retrofit retrofit;

        Gson gson = new GsonBuilder()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrlUtIL.API_NAVER_GET_USER_INFO)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        ApiService api = retrofit.create(ApiService.class);
        Call<NaverApiResponse> call = api.getNaverInfo(tokenType + " " + accessToken);
        call.enqueue(new Callback<NaverApiResponse>() {
            @Override
            public void onResponse(Call<NaverApiResponse> call, Response<NaverApiResponse> response) {
                String result = new Gson().toJson(response.body());
                Log.d(getClass().getName(), "response : " + result);

                // Only the message "success" leads to login, with the Naver id and the nickname,
                // or an empty string when no nickname is present; any other message is shown in an
                // alert.
                if ("success".equals(response.body().getMessage())) {
                    Log.d(getClass().getName(), "naver id : " + response.body().getId());
                    String id = response.body().getId();
                    String name = !TextUtils.isEmpty(response.body().getNickname()) ? response.body().getNickname() : "";
                    loginNaver(id, name);
                } else {
                    Utility.AlertDialog("", response.body().getMessage(), PhoneLoginActivity.this);
                }
            }

            @Override
            public void onFailure(Call<NaverApiResponse> call, Throwable t) {
                Log.d(getClass().getName(), "ERROR");
                // Transport failures show a fixed alert with no error detail.
                Utility.AlertDialog("", "네이버 사용자 정보 획득 실패(알 수 없는 에러)", PhoneLoginActivity.this);
            }
        });
    }

    /**
     * Stores the Naver social id, then posts the id and nickname with empty email and mobile to
     * user/naver/login; errors are only logged, and non-null replies go to handleSnsLoginSuccess.
     */
    private void loginNaver(String sns_id, String sns_nick_name) {
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_SOCIAL_ID, SharePreferencesUtil.TAG_NAVER + sns_id);

        LoginSnsRequest loginRequest = new LoginSnsRequest("N", sns_id, sns_nick_name, "", "");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/naver/login"),
                loginRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SnsLoginResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN_NAVER e ==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(SnsLoginResponse loginResponse) {
                        Log.d("TAG_LOG", "API_LOGIN_NAVER response");
                        if (loginResponse != null) {
                            Log.d("TAG_LOG", "API_LOGIN_NAVER response ==" + new Gson().toJson(loginResponse));
                            //save user info
                            handleSnsLoginSuccess(loginResponse, "", "");
                        }
                    }
                });
    }
}
