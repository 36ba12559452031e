/*
 * Drives the account-binding screens under Robolectric against the server object shared through
 * AppTestBase. The flows are linking and unlinking an email, a phone, Google and Facebook,
 * changing the bound phone, and registering a phone for a social account. Helpers seed a logged-in
 * account into both preferences and server state, open a screen and follow the intent it starts.
 * code() asks for a verification code and reads it back from the server. Most steps fire a request
 * and then poll with waitUntil, because replies arrive on OkHttp threads and are delivered through
 * the main looper.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.batterymon.activity.*;
import com.app.batterymon.bean.UserInfo;
import com.app.batterymon.stubserver.State;
import com.app.batterymon.util.SharePreferencesUtil;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J18 binding, J19 phone change, J20 phone for a social account. */
public class BindingTest extends AppTestBase {

    /** A phone account (country code 1, the test locale's) stored as logged in; returns the phone. */
    private static String phoneUser() {
        // The suffix is 10000000 plus an int from 0 to 89999998, so it runs from 10000000 to
        // 99999998. Every number is therefore "20" plus eight digits, ten in all, and tests rarely
        // pick the same one.
        String phone = "20" + (10000000 + (int) (Math.random() * 89999999));
        // The account is created with prefix "1", so verification codes for this phone are looked
        // up as "1" plus the number, e.g. "12025550101".
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, server.createAccount("1", phone, "secret1"));
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, phone);
        return phone;
    }

    /** A Kakao account (no password, no phone) stored as logged in, as the Kakao sign-in does. */
    private static void kakaoUser(String id) {
        // The preference holds the id tagged with TAG_KAKAO, while the server account is created
        // with kind "K" and the bare id. TAG_PHONE stays unset, which is what makes this account
        // phone-less.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_SOCIAL_ID, SharePreferencesUtil.TAG_KAKAO + id);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, server.createSocialAccount("K", id));
    }

    /** The logged-in account in the server's state. */
    private static State.Account me() {
        // Matches on the token saved in preferences, so this only finds an account after phoneUser
        // or kakaoUser. It returns null when no server account holds that token.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        for (State.Account a : server.state.accounts) {
            if (token.equals(a.token)) return a;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Asserts the target class before building the activity, so a wrong navigation fails here
        // rather than at a later view lookup.
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** The binding screen once the user info has loaded. */
    private static ActivityController<BindingActivity> binding() {
        ActivityController<BindingActivity> c = Robolectric.buildActivity(BindingActivity.class).setup();
        // Both conditions are needed: userInfo is set by the shared application object, but
        // tv_phone is filled only once the screen has applied that reply.
        waitUntil(() -> MyApplication.myApplication.userInfo != null && !text(c.get(), R.id.tv_phone).isEmpty());
        return c;
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Asks for a code to the phone or email typed in, and types in the code sent. */
    private static void code(Activity a, int button, String to, int field) {
        // Records the previous code so that a resend to the same address waits for a new code
        // rather than accepting an older one.
        String before = server.lastCode(to);
        click(a, button);
        waitUntil(() -> server.lastCode(to) != null && !server.lastCode(to).equals(before));
        type(a, field, server.lastCode(to));
    }

    @Test
    public void showsLinksAndPhoneLoginCannotUnbindPhone() {
        // A phone-login account has nothing else linked, so every link row shows account_link, and
        // tapping the phone row only brings up the unable_unbind dialog.
        String phone = phoneUser();
        BindingActivity b = binding().get();
        String link = b.getString(R.string.account_link);
        assertEquals(phone, text(b, R.id.tv_phone));
        assertEquals(link, text(b, R.id.rightTextEmail));
        assertEquals(link, text(b, R.id.rightTextFacebook));
        assertEquals(link, text(b, R.id.rightTextGoogle));
        click(b, R.id.btn_bind_phone);
        assertEquals(b.getString(R.string.unable_unbind), dialogMessage());
    }

    @Test
    public void expiredTokenFetchesUserInfoOnce() {
        // A token the server does not know. After the first reply sets userInfo, the test watches
        // for a second reply replacing it.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, "expired-token");
        Robolectric.buildActivity(BindingActivity.class).setup();
        waitUntil(() -> MyApplication.myApplication.userInfo != null);
        UserInfo reply = MyApplication.myApplication.userInfo;
        // The second wait ends either when userInfo changes or after 1000 ms. assertSame fails in
        // the first case, which would mean a repeated fetch.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> MyApplication.myApplication.userInfo != reply || System.currentTimeMillis() > end);
        assertSame(reply, MyApplication.myApplication.userInfo);
    }

    @Test
    public void emailBindsWithItsCodeAndUnbinds() {
        phoneUser();
        State.Account me = me();
        ActivityController<BindingActivity> c = binding();
        click(c.get(), R.id.layout_bind_email);
        BindEmailActivity bind = follow(c.get(), BindEmailActivity.class);
        type(bind, R.id.edit_email, "me@mail.example");
        code(bind, R.id.btn_get_sms, "me@mail.example", R.id.edt_sms_register);
        String sent = text(bind, R.id.edt_sms_register);
        // Types a wrong code on purpose: 000000, or 111111 when the sent code happens to be
        // 000000.
        type(bind, R.id.edt_sms_register, "000000".equals(sent) ? "111111" : "000000");
        click(bind, R.id.btn_binding);
        waitUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.edt_sms_register, sent);
        click(bind, R.id.btn_binding);
        waitUntil(bind::isFinishing);
        assertEquals("me@mail.example", me.email);
        // Pausing and resuming makes the binding screen reload the user info, which is how it
        // shows the new email.
        c.pause().resume();
        assertEquals("me@mail.example", text(c.get(), R.id.rightTextEmail));

        click(c.get(), R.id.layout_bind_email);
        BindEmailActivity unbind = follow(c.get(), BindEmailActivity.class);
        assertEquals("me@mail.example", text(unbind, R.id.edit_email));
        // With an email already bound, the same form and button send an unbind request, again
        // verified by a fresh code.
        code(unbind, R.id.btn_get_sms, "me@mail.example", R.id.edt_sms_register);
        click(unbind, R.id.btn_binding);
        waitUntil(unbind::isFinishing);
        assertNull(me.email);
        c.pause().resume();
        assertEquals(c.get().getString(R.string.account_link), text(c.get(), R.id.rightTextEmail));
    }

    @Test
    public void googleAccountLinksAnEmail() {
        server.createSocialAccount("G", "g-601");
        // LoginTest.social returns the server account created on the line above.
        State.Account me = LoginTest.social("g-601");
        // As the Google sign-in leaves it: the tagged id as the token, no phone, no social id.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, SharePreferencesUtil.TAG_GOOGLE + "g-601");
        ActivityController<BindingActivity> c = binding();
        click(c.get(), R.id.layout_bind_email);
        BindEmailActivity bind = follow(c.get(), BindEmailActivity.class);
        type(bind, R.id.edit_email, "gina@mail.example");
        code(bind, R.id.btn_get_sms, "gina@mail.example", R.id.edt_sms_register);
        click(bind, R.id.btn_binding);
        waitUntil(bind::isFinishing);
        assertEquals("gina@mail.example", me.email);
        c.pause().resume();
        assertEquals("gina@mail.example", text(c.get(), R.id.rightTextEmail));
    }

    @Test
    public void phoneBindWithoutPasswordOpensPwdSetWhosePasswordLogsIn() {
        kakaoUser("k-501");
        BindingActivity b = binding().get();
        click(b, R.id.btn_bind_phone);
        BindPhoneActivity bind = follow(b, BindPhoneActivity.class);
        // The number is typed without a country code, and the code is addressed to "1" plus it:
        // 2025550101 becomes 12025550101.
        type(bind, R.id.edt_phonenum, "2025550101");
        code(bind, R.id.btn_getsms, "12025550101", R.id.edt_sms_register);
        click(bind, R.id.btn_binding);
        // A Kakao account has no password, so a successful bind continues to PwdSetActivity
        // instead of only finishing.
        PwdSetActivity pwd = follow(bind, PwdSetActivity.class);
        type(pwd, R.id.edit_pwd1, "newpass1");
        type(pwd, R.id.edit_pwd2, "newpass1");
        // The save control is reached by position as the third child of the form that holds
        // edit_pwd2.
        ViewGroup form = (ViewGroup) pwd.findViewById(R.id.edit_pwd2).getParent();
        form.getChildAt(2).performClick();
        waitUntil(pwd::isFinishing);

        // Logging in with the newly bound number and the new password shows that the server stored
        // both on the account.
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, null);
        type(login, R.id.edt_phonenum, "2025550101");
        type(login, R.id.edt_password, "newpass1");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals("2025550101", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE));
    }

    @Test
    public void boundPhoneOfSocialAccountUnbindsWithItsCode() {
        kakaoUser("k-503");
        // Sets a bound phone directly in server state before the screen loads, so it opens in the
        // unbind state.
        me().prefix = "1";
        me().mobile = "2025550177";
        ActivityController<BindingActivity> c = binding();
        assertEquals("2025550177", text(c.get(), R.id.tv_phone));
        click(c.get(), R.id.btn_bind_phone);
        BindPhoneActivity unbind = follow(c.get(), BindPhoneActivity.class);
        assertEquals("2025550177", text(unbind, R.id.edt_phonenum));
        code(unbind, R.id.btn_getsms, "12025550177", R.id.edt_sms_register);
        click(unbind, R.id.btn_binding);
        waitUntil(unbind::isFinishing);
        // After the unbind the server's account has no mobile, and once reloaded the screen shows
        // account_link in tv_phone.
        assertNull(me().mobile);
        c.pause().resume();
        assertEquals(c.get().getString(R.string.account_link), text(c.get(), R.id.tv_phone));
    }

    @Test
    public void googleBindsFromTheSignInResult() throws Exception {
        phoneUser();
        State.Account me = me();
        BindingActivity b = binding().get();
        click(b, R.id.layout_bind_google);
        ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
        // The Google row starts a sign-in activity for result, and the test waits until that
        // request is recorded so it can answer it.
        waitUntil(() -> (signIn[0] = shadowOf(b).getNextStartedActivityForResult()) != null);
        // The account built here carries id g-77 and display name Gina, which the server should
        // record as googleId and googleName.
        Intent result = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zab("{\"id\":\"g-77\",\"email\":\"gina@mail.example\","
                        + "\"displayName\":\"Gina\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g-77\",\"grantedScopes\":[]}"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivering the result to the same request intent routes it into the activity's result
        // handling as if sign-in returned.
        shadowOf(b).receiveResult(signIn[0].intent, Activity.RESULT_OK, result);
        // The server update comes first, then the toast, and the row finally shows the display
        // name.
        waitUntil(() -> "g-77".equals(me.googleId));
        assertEquals("Gina", me.googleName);
        waitUntil(() -> "Google linked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Gina", text(b, R.id.rightTextGoogle));
    }

    @Test
    public void facebookStartsTheSdkLoginAndAFailedProfileRequestIsReported() {
        phoneUser();
        BindingActivity b = binding().get();
        click(b, R.id.layout_bind_facebook);
        // Read without waiting, so the Facebook login activity must be started synchronously by
        // the click.
        Intent login = shadowOf(b).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // The SDK signs in; the profile request that follows fails (a reserved domain never resolves).
        FacebookSdk.setFacebookDomain("invalid");
        // The token is built from the SDK's own request and permissions, so the login fragment
        // accepts the result as a successful sign-in.
        LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-1", request.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadowOf(b).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        // The failed profile request is reported to the user with the toast_parse_data_fail text.
        waitUntil(() -> b.getString(R.string.toast_parse_data_fail).equals(ShadowToast.getTextOfLatestToast()));
        AccessToken.setCurrentAccessToken(null); // the SDK keeps it for the next tests
        // Restores the domain so that later tests in the same JVM use the default.
        FacebookSdk.setFacebookDomain("facebook.com");
    }

    @Test
    public void phoneChangesWithCodesToOldAndNewNumber() {
        String old = phoneUser();
        State.Account me = me();
        // The change screen reads the current number from TAG_BIND_PHONE, so that value is seeded
        // before launch.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, old);
        BindPhoneChangeActivity change = launch(BindPhoneChangeActivity.class, null);
        assertEquals(old, text(change, R.id.edt_phonenum_before));
        // Two codes are needed, one sent to the old number and one to the new, and both are
        // addressed with prefix 1.
        code(change, R.id.btn_getsms_before, "1" + old, R.id.edt_sms_register_before);
        type(change, R.id.edt_phonenum, "2025550199");
        code(change, R.id.btn_getsms, "12025550199", R.id.edt_sms_register);
        click(change, R.id.btn_binding);
        waitUntil(change::isFinishing);
        assertEquals("2025550199", me.mobile);
        // Besides the server change, the screen writes the new number back to TAG_BIND_PHONE.
        assertEquals("2025550199", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_BIND_PHONE));
    }

    @Test
    public void socialAccountRegistersItsPhone() {
        kakaoUser("k-502");
        State.Account me = me();
        // userInfo is loaded through the application object before the registration screen opens.
        MyApplication.myApplication.updateUserInfo();
        waitUntil(() -> MyApplication.myApplication.userInfo != null);
        RegisterPhoneNumberActivity reg = launch(RegisterPhoneNumberActivity.class, null);
        type(reg, R.id.edt_phonenum, "2025550133");
        // The button stays unclickable from the tap, and a reply later than a second still counts down.
        Button getSms = reg.findViewById(R.id.btn_getsms);
        click(reg, R.id.btn_getsms);
        // The button must be unclickable straight after the tap, before any reply exists.
        assertFalse(getSms.isClickable());
        // Advancing the looper by one second still leaves the button disabled, even if the reply
        // is slower than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(getSms.isClickable());
        // Each poll advances the clock by one second so the countdown can tick, and a digits-only
        // label means the countdown has started.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return getSms.getText().toString().matches("\\d+");
        });
        type(reg, R.id.edt_sms_register, server.lastCode("12025550133"));
        click(reg, R.id.btn_register);
        waitUntil(() -> "2025550133".equals(me.mobile));
        // The confirmation is read from the latest dialog and compared with the exact message
        // text.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().equals("핸드폰 번호가 등록되었습니다."));
    }
}
