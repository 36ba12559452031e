/*
 * Robolectric tests cover logging in by phone or email, signing in through Google, Facebook, Kakao
 * and Naver, and the country picker on the phone-number screens. Static helpers type into fields,
 * log in, read the showing dialog's message, read the stored token, find a server account by any
 * of its social ids, and pick a country; other tests reuse several of them. The Kakao and Naver
 * flows take their profile from batterymon.* system properties, which the @After method clears so
 * one test's values never reach the next. Phone accounts are keyed by country code followed by the
 * number.
 */
package com.app.batterymon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.batterymon.activity.BindPhoneActivity;
import com.app.batterymon.activity.BindPhoneChangeActivity;
import com.app.batterymon.activity.FindPasswordActivity;
import com.app.batterymon.activity.MainActivity;
import com.app.batterymon.activity.MyApplication;
import com.app.batterymon.activity.PhoneLoginActivity;
import com.app.batterymon.activity.RegisterActivity;
import com.app.batterymon.activity.RegisterPhoneNumberActivity;
import com.app.batterymon.activity.UserCenterActivity;
import com.app.batterymon.stubserver.State;
import com.app.batterymon.util.SharePreferencesUtil;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.sahooz.library.CountryPicker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;

/** J12 log in, J15 social sign-in, J16 country picker. */
public class LoginTest extends AppTestBase {

    @After
    public void clearSignIns() {
        // These properties are process-wide; clearing them after each test stops a set id from
        // carrying into later tests.
        for (String p : new String[]{"kakao.id", "kakao.nickname", "kakao.email", "naver.id", "naver.nickname"}) {
            System.clearProperty("batterymon." + p);
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static PhoneLoginActivity login(String account, String password) {
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, null);
        // An account containing @ switches the screen to email mode before the fields are filled.
        if (account.contains("@")) login.findViewById(R.id.btn_login_email).performClick();
        type(login, R.id.edt_phonenum, account);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    static String dialogText() {
        // Idling the main looper first lets a dialog posted by the login code be shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog was shown or the latest one is dismissed, otherwise the text
        // of its message view.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String token() {
        return SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
    }

    static State.Account social(String id) {
        // An account matches when the id equals its Google, Kakao or Naver id; null when none
        // does.
        return server.state.accounts.stream().filter(a -> id.equals(a.googleId) || id.equals(a.kakaoId) || id.equals(a.naverId))
                .findFirst().orElse(null);
    }

    @Test
    public void phoneLoginStoresTheTokenAndTheUserButtonThenOpensUserCenter() {
        // Country code 1 and this number make the server key 11012345678, used in the assertion
        // below.
        server.createAccount("1", "1012345678", "secret1");
        PhoneLoginActivity login = login("1012345678", "secret1");
        waitUntil(login::isFinishing);
        assertEquals(server.state.account("11012345678").token, token());
        assertEquals("1012345678", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_NAME));
        // After login, the main screen's user button opens the user center instead of the login
        // screen.
        MainActivity main = MainScreenTest.launchMain();
        main.findViewById(R.id.user).performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailLoginShowsTheServersReasonForAWrongPasswordAndChecksThePasswordFirst() {
        server.createEmailAccount("ann@example.com", "secret1");
        // A five-character password is rejected locally as too short, before any request is sent.
        login("ann@example.com", "12345");
        assertEquals(app(R.string.toast_login_password_too_short), dialogText());
        // An empty password gets its own message, checked before the length.
        login("ann@example.com", "");
        assertEquals(app(R.string.toast_login_password_empty), dialogText());
        PhoneLoginActivity wrong = login("ann@example.com", "secret2");
        // A wrong password reaches the server, and its reason text is shown in the dialog while
        // the screen stays open.
        waitUntil(() -> "Wrong password".equals(dialogText()));
        assertFalse(wrong.isFinishing());
        PhoneLoginActivity right = login("ann@example.com", "secret1");
        waitUntil(right::isFinishing);
        assertEquals(server.state.account("ann@example.com").token, token());
        // Without a phone the request carries the token as email; the log shows neither.
        ShadowLog.clear();
        // Refreshing the user info here sends the token in the request; no log line may contain
        // it.
        MyApplication.myApplication.updateUserInfo();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token()));
        }
    }

    @Test
    public void snsAccountIsKnownByItsIdWhenItsTokenIsNot() {
        server.createSocialAccount("S", "s-77");
        // The saved social id is the TAG_SNS prefix followed by the account's sns id.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_SOCIAL_ID, SharePreferencesUtil.TAG_SNS + "s-77");
        // A token the server has since renewed, as a sign-in on another device does.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, "renewed-elsewhere");
        // Clearing the user info makes the wait below end only on a fresh reply.
        MyApplication.myApplication.userInfo = null;
        MyApplication.myApplication.updateUserInfo();
        waitUntil(() -> MyApplication.myApplication.userInfo != null);
        assertNotNull(MyApplication.myApplication.userInfo.getUser());
        // The user is found by its sns id even though the stored token does not match the
        // server's.
        assertEquals("s-77", MyApplication.myApplication.userInfo.getUser().getSns_id());
    }

    static String app(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void googleSignInResultLogsInThroughTheServer() {
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, null);
        login.findViewById(R.id.ll_google).performClick();
        // The Google button starts the sign-in intent for a result rather than a plain activity.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // A signed-in account is built directly, with id g-42, email and display name, to hand
        // back as the result.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-42", null, "gina@example.com", "Gina", null, null,
                null, 0L, "g-42", new HashSet<>());
        // The account is delivered in the googleSignInAccount extra of an OK result.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitUntil(login::isFinishing);
        // The stored token is TAG_GOOGLE followed by the Google id, and the server account gets
        // the email.
        assertEquals(SharePreferencesUtil.TAG_GOOGLE + "g-42", token());
        assertEquals("Gina", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_NAME));
        assertEquals("gina@example.com", social("g-42").email);
    }

    @Test
    public void kakaoSignsInOnLoginAndRegisterScreens() {
        // These properties supply the Kakao profile the sign-in returns: id, nickname and email.
        System.setProperty("batterymon.kakao.id", "7001");
        System.setProperty("batterymon.kakao.nickname", "Kim");
        System.setProperty("batterymon.kakao.email", "kim@example.com");
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, null);
        login.findViewById(R.id.btn_kakao_login).performClick();
        waitUntil(login::isFinishing);
        assertEquals(social("7001").token, token());
        assertEquals("Kim", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_NAME));

        // The register screen's Kakao button signs in the same account, ends with KAKAO_REGIST_OK
        // as its result and keeps the same token.
        RegisterActivity register = launch(RegisterActivity.class, null);
        register.findViewById(R.id.btn_kakao_register).performClick();
        waitUntil(register::isFinishing);
        assertEquals(PhoneLoginActivity.KAKAO_REGIST_OK, shadowOf(register).getResultCode());
        assertEquals(social("7001").token, token());
    }

    @Test
    public void naverSignsInThroughItsProfileOnLoginAndRegisterScreens() {
        // The profile (GET v1/nid/me) comes from the stand-in server: AppTestBase sets batterymon.naver.
        System.setProperty("batterymon.naver.id", "n-9");
        System.setProperty("batterymon.naver.nickname", "Na");
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, null);
        login.findViewById(R.id.btn_naver_login).performClick();
        waitUntil(login::isFinishing);
        assertEquals(social("n-9").token, token());
        // The server account takes its name from the profile nickname.
        assertEquals("Na", social("n-9").name);

        // Registering through Naver with the same profile finishes the screen, stores that
        // account's token, and saves the nickname as the stored name.
        RegisterActivity register = launch(RegisterActivity.class, null);
        register.findViewById(R.id.btn_naver_register).performClick();
        waitUntil(register::isFinishing);
        assertEquals(social("n-9").token, token());
        assertEquals("Na", SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_NAME));
    }

    @Test
    public void facebookButtonStartsTheSdksLoginOnce() {
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, null);
        login.findViewById(R.id.ll_facebook).performClick();
        // The first started activity is the SDK's login screen; a second query is null, proving
        // one tap starts it only once.
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    static void pick(AppCompatActivity screen, String code) {
        // The country row opens the picker as a fragment tagged country, found after the main
        // looper idles.
        screen.findViewById(R.id.ll_country).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CountryPicker picker = (CountryPicker) screen.getSupportFragmentManager().findFragmentByTag("country");
        assertNotNull(screen.getClass().getSimpleName(), picker);
        ListView list = (ListView) picker.getView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched on the code plus a space, so +4 would not pick a +44 row; if no row
            // matches, the method returns without picking.
            if (list.getItemAtPosition(i).toString().startsWith(code + " ")) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    @Test
    public void countryPickerSetsThePrefixTheLoginSends() {
        // The loop covers five screens, each of which must show +44 after the pick.
        loggedIn();
        for (Class<? extends AppCompatActivity> type : new Class[]{RegisterActivity.class, FindPasswordActivity.class,
                BindPhoneActivity.class, BindPhoneChangeActivity.class, RegisterPhoneNumberActivity.class}) {
            AppCompatActivity screen = launch(type, null);
            pick(screen, "+44");
            assertEquals("+44", ((TextView) screen.findViewById(R.id.tv_country)).getText().toString());
        }
        // An empty token logs the user out before the login screen is used.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, "");
        server.createAccount("82", "1055556666", "secret1");
        PhoneLoginActivity login = launch(PhoneLoginActivity.class, null);
        // The login screen starts with +1 as the country code.
        assertEquals("+1", ((TextView) login.findViewById(R.id.tv_country)).getText().toString());
        pick(login, "+82");
        assertEquals("+82", ((TextView) login.findViewById(R.id.tv_country)).getText().toString());
        type(login, R.id.edt_phonenum, "1055556666");
        type(login, R.id.edt_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        // The picked code +82 is sent with the number, so the server key is 821055556666.
        assertEquals(server.state.account("821055556666").token, token());
    }
}
