/*
 * Shows which phone, email, Facebook and Google accounts are linked to the signed-in user, and
 * lets the user link or unlink them. Each time the screen resumes, refreshInfo fills the four
 * labels from the user cached in MyApplication, and fetches that user from the server when reading
 * it throws. onClick refuses to unlink the login method that the stored token or phone points to,
 * and hands phone and email to their own activities. For Facebook or Google, it either confirms an
 * unbind or starts the provider's login. The provider's result returns through onActivityResult,
 * becomes a request for bindThirdParty, and on success is written into the cached user before the
 * labels are redrawn.
 */
package com.app.batterymon.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.R;
import com.app.batterymon.apiUtil.ApiUrlUtIL;
import com.app.batterymon.bean.UnbindFacebookRequeset;
import com.app.batterymon.bean.UnbindGoogleRequeset;
import com.app.batterymon.bean.UserInfo;
import com.app.batterymon.net.OkHttpClientManager;
import com.app.batterymon.net.bean.requst.BaseRequest;
import com.app.batterymon.net.bean.requst.LoginFacebookRequest;
import com.app.batterymon.net.bean.requst.LoginGoogleRequest;
import com.app.batterymon.net.bean.response.FacebookLoginResponse;
import com.app.batterymon.net.retrofit.base.BaseResponse;
import com.app.batterymon.util.SharePreferencesUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Collections;

import org.json.JSONObject;

public class BindingActivity extends AppCompatActivity {

    /**
     * Value labels for the four rows, filled only by refreshInfo.
     */
    private TextView tv_phone;
    private TextView mRightEmail;
    private TextView mRightFacebook;
    private TextView mRightGoogle;
    private boolean isPhoneUser = false;
    private boolean isBinded = false;
    /**
     * Built once in initView with auto-manage tied to this activity, and used only to obtain the
     * Google sign-in intent.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Receives Facebook login results forwarded from onActivityResult and passes them to the
     * callback registered in initFaceBook.
     */
    private CallbackManager callbackManager;
    /**
     * Set by the last Facebook or Google tap, and read by onActivityResult to decide which
     * provider receives a result; false until either row is tapped.
     */
    private boolean isFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        // Only builds views and login clients here; the labels are filled later by refreshInfo
        // from onResume.
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Removes the action bar shadow, guarded to Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setElevation(0);
        ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_account_binding));
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        mRightEmail = (TextView) findViewById(R.id.rightTextEmail);
        mRightFacebook = (TextView) findViewById(R.id.rightTextFacebook);
        mRightGoogle = (TextView) findViewById(R.id.rightTextGoogle);
        // The Facebook callback must be registered before any login starts, because results are
        // routed to callbackManager as soon as they arrive.
        initFaceBook();
        // These options ask for the Google id, profile and email, which handleSignInResult later
        // reads from the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Connection failures are only logged, so a failed client leaves the
                        // Google row silent apart from this log.
                        Log.d("TAG_LOG", "connectionResult==" + connectionResult.getErrorMessage());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void refreshInfo() {
        // The user bean comes from the application-wide cache; a null user info or bean makes
        // these calls throw, which sends control to the catch block below.
        try {
            UserInfo.UserBean bean = MyApplication.myApplication.userInfo.getUser();
            // Each row shows the linked value when its id or text is non-null and non-empty, and
            // otherwise shows the account_link prompt; an empty string counts as not linked.
            if (bean.getFacebook_id() != null && !bean.getFacebook_id().isEmpty()) {
                mRightFacebook.setText(bean.getFacebook_name());
            } else {
                mRightFacebook.setText(R.string.account_link);
            }
            if (bean.getGoogle_id() != null && !bean.getGoogle_id().isEmpty()) {
                mRightGoogle.setText(bean.getGoogle_display_name());
            } else {
                mRightGoogle.setText(R.string.account_link);
            }
            if (bean.getEmail() != null && !bean.getEmail().isEmpty()) {
                mRightEmail.setText(bean.getEmail());
            } else {
                mRightEmail.setText(R.string.account_link);
            }
            if (bean.getMobile() != null && !bean.getMobile().isEmpty()) {
                tv_phone.setText(bean.getMobile());
            } else {
                tv_phone.setText(R.string.account_link);
            }
        } catch (Exception ex) {
            // User info not loaded yet: fetch it and refresh again once a reply carries the user
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/getinfo"), new BaseRequest(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN)), OkHttpClientManager.RequestType.JSON
                    , new OkHttpClientManager.ResultCallback<UserInfo>() {

                        @Override
                        public void onError(Request request, Exception e) {
                            Toast.makeText(BindingActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(UserInfo response) {
                            MyApplication.myApplication.setUserInfo(response);
                            // The reply is stored even when it is null, but refreshInfo runs again
                            // only when it carries a user. A reply without a user therefore starts
                            // no further fetch from here.
                            if (response != null && response.getUser() != null) {
                                refreshInfo();
                            }
                        }
                    });
        }
    }

    /**
     * Runs on every return to this screen, so labels are re-read from the cached user after the
     * phone or email screens close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshInfo();
    }

    private void initFaceBook() {
        callbackManager = CallbackManager.Factory.create();
        // Registered on the shared LoginManager singleton; the login started in onClick reports
        // back here once onActivityResult forwards the result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("TAG", "onSuccess");
                        // A successful login only yields a token, so a Graph "me" request is made
                        // with the current access token to get the profile fields needed for
                        // binding.
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        Log.d("TAG_LOG", "response=" + response.toString());
                                        // When the Graph call fails, getJSONObject is null, the
                                        // parsed response stays null, and the parse-failure toast
                                        // below is shown.
                                        FacebookLoginResponse facebookLoginResponse = response.getJSONObject() != null ? new Gson().fromJson(response.getJSONObject().toString(), FacebookLoginResponse.class) : null;
                                        // Binding needs a non-empty id and a picture with data. A
                                        // profile that has an id but no picture data still ends in
                                        // the parse-failure toast.
                                        if (facebookLoginResponse != null && !TextUtils.isEmpty(facebookLoginResponse.id) && facebookLoginResponse.picture != null && facebookLoginResponse.picture.data != null) {
                                            LoginFacebookRequest facebookRequest = new LoginFacebookRequest(facebookLoginResponse.id, "2", facebookLoginResponse.picture.data.url
                                                    , facebookLoginResponse.name, facebookLoginResponse.first_name, facebookLoginResponse.last_name);
                                            bindThirdParty(facebookRequest);
                                        } else {
                                            Toast.makeText(BindingActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        // The fields parameter limits what the Graph call returns; the parse above
                        // reads id, name, picture and first and last name from it.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,picture,first_name,last_name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged, and no bind request is sent.
                        Log.d("TAG", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("TAG", "onError " + exception.getLocalizedMessage());
                    }
                });
    }


    /**
     * Called from onActivityResult with the result decoded from the returned intent. A null or
     * unsuccessful result shows a toast, and only a successful one leads to bindThirdParty.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            Log.d("TAG_LOG", "handleSignInResult----" + result.isSuccess());
            if (result.isSuccess()) {
                final GoogleSignInAccount signInAccount = result.getSignInAccount();
                Log.d("TAG_LOG", "google--------" + signInAccount.toString());
                // The request carries the Google id, email and display name, which bindThirdParty
                // later copies into the cached user.
                bindThirdParty(new LoginGoogleRequest(signInAccount.getId(), signInAccount.getEmail(), signInAccount.getDisplayName()));
            } else {
                Toast.makeText(BindingActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(BindingActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes Object because both LoginFacebookRequest and LoginGoogleRequest arrive here. The
     * server's info text is always toasted, whatever the code.
     */
    private void bindThirdParty(final Object bindRequest) {
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/binding"), bindRequest, OkHttpClientManager.RequestType.JSON
                , new OkHttpClientManager.ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(BindingActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        // Codes 1 and 2 both count as success; for example, code 2 still updates
                        // the cached user and redraws. Any other code only shows the toast.
                        if (response.code == 1 || response.code == 2) {
                            // The cached user is updated from the values in the request that was
                            // sent, not from the reply, so the label shows the name sent to the
                            // server.
                            if (bindRequest instanceof LoginFacebookRequest) {
                                MyApplication.myApplication.userInfo.getUser().setFacebook_id(((LoginFacebookRequest) bindRequest).facebook_id);
                                MyApplication.myApplication.userInfo.getUser().setFacebook_name(((LoginFacebookRequest) bindRequest).facebook_name);
                            } else if (bindRequest instanceof LoginGoogleRequest) {
                                MyApplication.myApplication.userInfo.getUser().setGoogle_id(((LoginGoogleRequest) bindRequest).google_id);
                                MyApplication.myApplication.userInfo.getUser().setGoogle_display_name(((LoginGoogleRequest) bindRequest).google_display_name);
                            }
                            refreshInfo();
                        }
                        Toast.makeText(BindingActivity.this, response.info, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Dispatches by the id of the tapped view. Each unlink guard shows the unable_unbind dialog
     * and leaves without starting anything.
     */
    public void onClick(View view) {
        // The token tells which method the user logged in with; that one cannot be unbound
        String userToken = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        switch (view.getId()) {
            case R.id.arrow_finish:
                this.finish();
                break;
            case R.id.btn_bind_phone:
                String phone = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE);
                Log.d("TAG", "userPhone " + phone);
                // A non-empty stored phone means the phone row cannot be changed here, so only the
                // dialog is shown.
                if (!TextUtils.isEmpty(phone)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(BindingActivity.this)
                            .setMessage(R.string.unable_unbind)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {
                    // Opens the phone screen in unbind mode when the cached user already has a
                    // mobile number, and in bind mode otherwise.
                    if (MyApplication.myApplication.userInfo.getUser().getMobile() != null && !MyApplication.myApplication.userInfo.getUser().getMobile().isEmpty()) {
                        BindPhoneActivity.start(this, BindPhoneActivity.TYPE_UNBIND);
                    } else {
                        BindPhoneActivity.start(this, BindPhoneActivity.TYPE_BIND);
                    }
                }
                break;
            case R.id.layout_bind_email:
                String userPhone = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE);
                // The email row is locked only when the token has neither the Google nor the
                // Facebook tag and no phone is stored.
                if (!userToken.contains(SharePreferencesUtil.TAG_GOOGLE) && !userToken.contains(SharePreferencesUtil.TAG_FB) && TextUtils.isEmpty(userPhone)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage(R.string.unable_unbind)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    return;
                }
                // Passes 2 when the cached user has an email and 1 when it does not.
                if (MyApplication.myApplication.userInfo.getUser().getEmail() != null && !MyApplication.myApplication.userInfo.getUser().getEmail().isEmpty()) {
                    BindEmailActivity.start(this, 2);
                } else {
                    BindEmailActivity.start(this, 1);
                }
                break;
            case R.id.layout_bind_facebook:
                if (userToken.contains(SharePreferencesUtil.TAG_FB)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(BindingActivity.this)
                            .setMessage(R.string.unable_unbind)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    return;
                }
                // Must be set before the login starts, so that onActivityResult hands the result
                // to callbackManager.
                isFacebook = true;
                // With no current access token, logOut clears any leftover LoginManager session
                // before a new login.
                if (AccessToken.getCurrentAccessToken() == null) {
                    LoginManager.getInstance().logOut();
                }
                // An existing Facebook id means this tap offers an unbind; otherwise it starts a
                // Facebook login below.
                if (MyApplication.myApplication.userInfo.getUser().getFacebook_id() != null && !MyApplication.myApplication.userInfo.getUser().getFacebook_id().isEmpty()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(BindingActivity.this)
                            .setMessage(R.string.unbind_account_tip)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UnbindFacebookRequeset requeset = new UnbindFacebookRequeset(MyApplication.myApplication.userInfo.getUser().getFacebook_id());
                                    unbindThirdPary(requeset);
                                }
                            })
                            .setPositiveButton(R.string.lable_name_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    // Asks only for public_profile; the result returns through onActivityResult to
                    // the callback from initFaceBook.
                    LoginManager.getInstance().logInWithReadPermissions(BindingActivity.this, Collections.singletonList("public_profile"));
                }
                break;
            case R.id.layout_bind_google:
                if (userToken.contains(SharePreferencesUtil.TAG_GOOGLE)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(BindingActivity.this)
                            .setMessage(R.string.unable_unbind)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    return;
                }
                // Routes the coming sign-in result to handleSignInResult instead of the Facebook
                // callback manager.
                isFacebook = false;
                if (MyApplication.myApplication.userInfo.getUser().getGoogle_id() != null && !MyApplication.myApplication.userInfo.getUser().getGoogle_id().isEmpty()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(BindingActivity.this)
                            .setMessage(R.string.unbind_account_tip)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UnbindGoogleRequeset requeset = new UnbindGoogleRequeset(MyApplication.myApplication.userInfo.getUser().getGoogle_id());
                                    unbindThirdPary(requeset);
                                }
                            })
                            .setPositiveButton(R.string.lable_name_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    // Sign out first so the account picker is shown again
                    GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestEmail()
                                    .build());
                    // The sign-in intent is requested only after sign-out completes, and it comes
                    // from mGoogleApiClient with the fuller options built in initView.
                    signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                            // The result returns to onActivityResult, which uses isFacebook rather
                            // than this request code to pick the handler.
                            startActivityForResult(signInIntent, 1001);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Posts the unbind request and, on code 1 only, clears the provider's id and name to empty
     * strings, which refreshInfo then shows as unlinked.
     */
    private void unbindThirdPary(final BaseRequest unbindRequest) {
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/unbind"), unbindRequest, OkHttpClientManager.RequestType.JSON
                , new OkHttpClientManager.ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(BindingActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.code == 1) {
                            if (unbindRequest instanceof UnbindFacebookRequeset) {
                                MyApplication.myApplication.userInfo.getUser().setFacebook_name("");
                                MyApplication.myApplication.userInfo.getUser().setFacebook_id("");
                            } else {
                                MyApplication.myApplication.userInfo.getUser().setGoogle_display_name("");
                                MyApplication.myApplication.userInfo.getUser().setGoogle_id("");
                            }
                            refreshInfo();
                        }
                        Toast.makeText(BindingActivity.this, response.info, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routing uses only isFacebook, not requestCode, so every result goes to the provider
        // whose row was tapped last. Before any such tap, results go to the Google handler.
        if (isFacebook) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
