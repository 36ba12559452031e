/*
 * Robolectric tests of the register and find-password screens against the stub server. getCode
 * presses the get-code button, waits for the toast the request raises, then reads back from the
 * server the code sent to a phone or email key. click presses a view, and toastAfter does the same
 * and returns the toast that follows. The tests type into fields with LoginTest helpers and walk
 * the validation checks in order. They finish by logging in through LoginTest.login with the new
 * password, which shows the server account was made or changed.
 */
package com.app.batterymon;

import static com.app.batterymon.LoginTest.app;
import static com.app.batterymon.LoginTest.dialogText;
import static com.app.batterymon.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.app.batterymon.activity.FindPasswordActivity;
import com.app.batterymon.activity.PhoneLoginActivity;
import com.app.batterymon.activity.RegisterActivity;
import com.app.batterymon.activity.TermOfUseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J13 register, J14 find password. */
public class RegisterTest extends AppTestBase {

    /** Asks for a code for what the screen's field holds; returns the code the server sent there. */
    static String getCode(Activity screen, String key) {
        // Resetting first stops an older toast from satisfying the wait below.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_getsms).performClick();
        // A toast marks the reply to the code request. Only after it has the server recorded the
        // code.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The key is the server's account key. For phones it is the country code plus the number,
        // such as 1 + 1077778888 = 11077778888. For email it is the address as typed.
        return server.lastCode(key);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Returns the text of the first toast after the press. The reset keeps an earlier toast from
     * being read.
     */
    static String toastAfter(Activity screen, int id) {
        ShadowToast.reset();
        click(screen, id);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void phoneRegistrationWithTheSentCodeOpensLoginAndTheAccountLogsIn() {
        RegisterActivity register = launch(RegisterActivity.class, null);
        type(register, R.id.edt_phonenum, "1077778888");
        // The number was typed without a prefix, yet both the key and the toast carry country code
        // 1.
        String code = getCode(register, "11077778888");
        assertEquals("A code was sent to +1 1077778888", ShadowToast.getTextOfLatestToast());
        Button getSms = register.findViewById(R.id.btn_getsms);
        // Two one-second steps check that the countdown reads 60 second, then 59 second. The
        // button stays unclickable while it runs.
        for (int left = 60; left >= 59; left--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(left + " second", getSms.getText().toString());
        }
        assertFalse(getSms.isClickable());
        // Order 1 is the terms row and order 2 is the privacy row. Each opens TermOfUseActivity
        // with its number in the order extra.
        for (int order = 1; order <= 2; order++) {
            click(register, order == 1 ? R.id.ll_show_term_of_use : R.id.ll_show_privacy);
            Intent terms = shadowOf(register).getNextStartedActivity();
            assertEquals(TermOfUseActivity.class.getName(), terms.getComponent().getClassName());
            assertEquals(order, terms.getIntExtra("order", 0));
        }
        type(register, R.id.edt_sms_register, code);
        type(register, R.id.edt_new_pwd, "secret1");
        type(register, R.id.edt_new_pwd_again, "secret1");
        // Both boxes are ticked. The email test shows that register refuses while either box is
        // unticked.
        click(register, R.id.cb_term_of_use);
        click(register, R.id.cb_privacy);
        click(register, R.id.btn_register);
        // A successful registration moves to the login screen with a toast rather than logging in
        // directly.
        assertEquals(PhoneLoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertEquals("Registered, please log in", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password shows the account now exists on the server.
        PhoneLoginActivity login = LoginTest.login("1077778888", "secret1");
        waitUntil(login::isFinishing);
    }

    @Test
    public void emailRegistrationNamesEachMissingInputFirst() {
        RegisterActivity register = launch(RegisterActivity.class, null);
        // Switches the screen to email, after which the phone field takes the address.
        click(register, R.id.btn_login_email);
        // Each step fills one input and names the error the next press must show, which is the
        // next missing or wrong input in the screen's check order. For example, after 12345 the
        // press reports too short, and after secret1 it asks for the repeat.
        Object[][] steps = {
                {R.id.edt_phonenum, "bo@example.com", R.string.toast_login_password_empty},
                {R.id.edt_new_pwd, "12345", R.string.toast_login_password_too_short},
                {R.id.edt_new_pwd, "secret1", R.string.toast_input_password_again},
                {R.id.edt_new_pwd_again, "secret2", R.string.toast_input_password_again_different},
                {R.id.edt_new_pwd_again, "secret1", R.string.toast_input_sms_code_empty},
                {R.id.edt_sms_register, null, R.string.toast_input_term_of_use},
                {R.id.cb_term_of_use, null, R.string.toast_input_privacy}};
        // With nothing typed, the first check fails on the address.
        click(register, R.id.btn_register);
        assertEquals(app(R.string.toast_login_mobile_mistake), dialogText());
        for (Object[] step : steps) {
            // The term-of-use step ticks a box instead of typing.
            if (step[0].equals(R.id.cb_term_of_use)) {
                click(register, R.id.cb_term_of_use);
            } else {
                // A null value means the step needs the real code, fetched from the server for the
                // email.
                type(register, (Integer) step[0], step[1] != null ? (String) step[1] : getCode(register, "bo@example.com"));
            }
            click(register, R.id.btn_register);
            assertEquals(app((Integer) step[2]), dialogText());
        }
        // Ticking privacy clears the last check, so register succeeds.
        click(register, R.id.cb_privacy);
        click(register, R.id.btn_register);
        assertEquals(PhoneLoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertNotNull(server.state.account("bo@example.com"));
    }

    @Test
    public void registrationShowsTheReasonForAWrongCodeAndATakenPhone() {
        // The account made here gives 1033334444 its already-registered state for the second
        // attempt.
        server.createAccount("1", "1033334444", "secret1");
        RegisterActivity register = launch(RegisterActivity.class, null);
        type(register, R.id.edt_phonenum, "1022223333");
        getCode(register, "11022223333");
        // The test relies on 000000 not being the code sent, so the server answers Wrong
        // verification code.
        type(register, R.id.edt_sms_register, "000000");
        type(register, R.id.edt_new_pwd, "secret1");
        type(register, R.id.edt_new_pwd_again, "secret1");
        click(register, R.id.cb_term_of_use);
        click(register, R.id.cb_privacy);
        assertEquals("Wrong verification code", toastAfter(register, R.id.btn_register));
        // With the registered number typed, the same press now fails on the number, and the screen
        // stays open.
        type(register, R.id.edt_phonenum, "1033334444");
        assertEquals("This phone number is already registered", toastAfter(register, R.id.btn_register));
        assertFalse(register.isFinishing());
    }

    @Test
    public void emailCodeResetsThePasswordWhichThenLogsIn() {
        server.createEmailAccount("cy@example.com", "secret1");
        FindPasswordActivity find = launch(FindPasswordActivity.class, null);
        click(find, R.id.btn_login_email);
        type(find, R.id.edt_phonenum, "cy@example.com");
        String code = getCode(find, "cy@example.com");
        type(find, R.id.edt_setnewpwd, "secret9");
        type(find, R.id.edt_setnewpwd_again, "secret9");
        // A wrong code goes first, so the error dialog is seen before the right code is entered.
        type(find, R.id.edt_sms, "000000");
        click(find, R.id.btn_certain);
        waitUntil(() -> "Wrong verification code".equals(dialogText()));
        type(find, R.id.edt_sms, code);
        click(find, R.id.btn_certain);
        waitUntil(() -> "Password changed, please log in".equals(dialogText()));
        // The screen stays open until the success dialog is confirmed.
        assertFalse(find.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog button's work, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find.isFinishing());
        PhoneLoginActivity login = LoginTest.login("cy@example.com", "secret9");
        waitUntil(login::isFinishing);
    }
}
